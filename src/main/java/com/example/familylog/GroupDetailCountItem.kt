/*
 * Adds one list item with a single-line count field whose text lives in the caller's countInput
 * state, which is read for display and written on each edit.
 */
package com.example.familylog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

internal fun LazyListScope.groupDetailCountItem(
    countInput: MutableState<String>
) {
    item {
        // Every character that is not a digit is dropped before storing, so "1 2a" is stored as
        // "12"; the value stays a string, and clearing the field leaves it empty.
        OutlinedTextField(
            value = countInput.value,
            onValueChange = { raw ->
                val filtered = raw.filter { it.isDigit() }
                countInput.value = filtered
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.group_detail_field_count)) },
            singleLine = true
        )
    }
}
