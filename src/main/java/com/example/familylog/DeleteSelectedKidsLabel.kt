package com.example.familylog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DeleteSelectedKidsLabel(private val selectedKidIds: SnapshotStateList<Long>): Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer?, p3: Int): Unit {
      // Reading the size here redraws the label whenever the selection changes; an empty selection
      // shows (0).
      androidx.compose.material3.Text(text = "Delete selected kids (${selectedKidIds.size})")
    }
    
  }
