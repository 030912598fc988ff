/*
 * Builds a lazy-list item holding an outlined button that only sets showDeleteKids to true when
 * pressed.
 */
package com.example.familylog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The label is built from selectedKidIds, so the shown count follows the list as kids are
 * selected.
 */
internal fun DeleteKidsButton(showDeleteKids: MutableState<Boolean>, selectedKidIds: SnapshotStateList<Long>): @Composable LazyItemScope.() -> Unit = {
      androidx.compose.material3.OutlinedButton(onClick = { showDeleteKids.value = true }, content = DeleteSelectedKidsLabel(selectedKidIds))
    
  }
