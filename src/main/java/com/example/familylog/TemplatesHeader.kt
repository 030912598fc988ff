/*
 * Draws the templates section header, with the title on the left and an Add button on the right
 * that opens the template editor with no template loaded.
 */
package com.example.familylog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.familylog.data.UserTemplate
import androidx.compose.foundation.lazy.LazyItemScope

internal fun TemplatesHeader(editingTemplate: MutableState<UserTemplate?>, showTemplateEditor: MutableState<Boolean>): @Composable LazyItemScope.() -> Unit = {
      androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.fillMaxWidth(), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween, verticalAlignment = androidx.compose.ui.Alignment.Top) {
        androidx.compose.material3.Text(text = "Templates", style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
        // Setting editingTemplate to null before showing the editor means it opens with no
        // template to edit, unlike the Edit menu entry, which sets one.
        androidx.compose.material3.TextButton(onClick = {
            editingTemplate.value = null
            showTemplateEditor.value = true
          }, content = { androidx.compose.material3.Text(text = "Add") })
      }
    
  }
