/*
 * Builds the three dropdown entries shown for one template: Edit, Duplicate and Delete. Edit puts
 * the template into editingTemplate and sets showTemplateEditor, Duplicate asks the view model to
 * add a copy to the given group, and Delete asks it to remove the template. Each entry then closes
 * the menu by setting menuOpen to false.
 */
package com.example.familylog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.familylog.data.UserTemplate

/**
 * Delete also clears selectedTemplate when its id matches, so the selection does not keep a
 * removed template. Duplicate keeps the body and default sentiment and appends " copy" to the
 * label, so a label Bedtime becomes Bedtime copy.
 */
internal fun TemplateMenuItems(template: UserTemplate, menuOpen: MutableState<Boolean>, vm: MainVm, groupId: Long, editingTemplate: MutableState<UserTemplate?>, showTemplateEditor: MutableState<Boolean>, selectedTemplate: MutableState<UserTemplate?>): @Composable ColumnScope.() -> Unit = {
      androidx.compose.material3.DropdownMenuItem(text = { Text(text = "Edit") }, onClick = {
            editingTemplate.value = template
            showTemplateEditor.value = true
            menuOpen.value = false
          }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
      androidx.compose.material3.DropdownMenuItem(text = { Text(text = "Duplicate") }, onClick = {
            vm.addTemplate(groupId,"${template.label} copy", template.body, template.defaultSentiment)
            menuOpen.value = false
          })
      androidx.compose.material3.DropdownMenuItem(text = { Text(text = "Delete") }, onClick = {
            vm.deleteTemplate(template)
            if (selectedTemplate.value?.id == template.id) selectedTemplate.value = null
            menuOpen.value = false
          }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }, colors = androidx.compose.material3.MenuDefaults.itemColors(textColor = androidx.compose.material3.MaterialTheme.colorScheme.error, leadingIconColor = androidx.compose.material3.MaterialTheme.colorScheme.error))
    
  }
