/*
 * Adds one list item with a single-line distance field bound to the caller's distanceInput state,
 * which receives the filtered text on each edit and is what the field then shows.
 */
package com.example.familylog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/**
 * As a LazyListScope extension it must be called from a lazy list's builder, and each call adds
 * one more item sharing the same state.
 */
internal fun LazyListScope.groupDetailDistanceItem(
    distanceInput: MutableState<String>
) {
    item {
        // Digits, '.' and ',' are kept, so "1,5 km" becomes "1,5". More than one '.' passes through,
        // and the string is stored without conversion.
        OutlinedTextField(
            value = distanceInput.value,
            onValueChange = { raw ->
                val filtered = raw.filter { it.isDigit() || it == '.' || it == ',' }
                distanceInput.value = filtered
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.group_detail_field_distance)) },
            placeholder = { Text(text = stringResource(id = R.string.placeholder_distance)) },
            singleLine = true
        )
    }
}
