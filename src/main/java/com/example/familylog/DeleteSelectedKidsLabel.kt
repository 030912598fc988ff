/*
 * Supplies the delete button's row content, a text showing how many kid ids are selected.
 */
package com.example.familylog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Reading size makes two selected ids show "(2)".
 */
internal fun DeleteSelectedKidsLabel(selectedKidIds: SnapshotStateList<Long>): @Composable RowScope.() -> Unit = {
      androidx.compose.material3.Text(text = "Delete selected kids (${selectedKidIds.size})")
    
  }
