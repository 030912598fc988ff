/*
 * Adds one list item with a quote field that writes every edit into the caller's quoteText state
 * exactly as typed, with no filtering.
 */
package com.example.familylog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

internal fun LazyListScope.groupDetailQuoteItem(
    quoteText: MutableState<String>
) {
    item {
        // No singleLine flag is passed, so the field keeps its default of false and can wrap onto
        // several lines and accept line breaks.
        OutlinedTextField(
            value = quoteText.value,
            onValueChange = { quoteText.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.group_detail_field_quote)) }
        )
    }
}
