package com.example.familylog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DeleteKidsButton(private val showDeleteKids: MutableState<Boolean>, private val selectedKidIds: SnapshotStateList<Long>): Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer?, p3: Int): Unit {
      // Clicking only sets showDeleteKids to true; this button never removes any kid itself.
      androidx.compose.material3.OutlinedButton(onClick = { setShowDeleteKids(showDeleteKids,true) }, content = DeleteSelectedKidsLabel(selectedKidIds))
    }
    
  }
