package com.example.familylog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.math.RoundingMode

/**
 * FlowRow needs the experimental layout opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
internal fun LazyListScope.groupDetailAmountItem(
    amountCents: MutableState<Int?>
) {
    item {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The typed text lives in this item's state; picking a preset writes it too.
            val amountText = remember { mutableStateOf("") }
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Presets write amountCents and the field's text; the current value is passed in as
                // currentValue.
                AmountPresets(currentValue = amountCents.value) { cents ->
                    amountCents.value = cents
                    amountText.value = cents.toBigDecimal().movePointLeft(2).toPlainString()
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Only digits, '.' and ',' are kept; a ',' is read as '.', so "12,50" gives 1250.
            // amountCents is recomputed from the filtered text on every change.
            OutlinedTextField(
                value = amountText.value,
                onValueChange = { raw ->
                    val filtered = raw.filter { it.isDigit() || it == '.' || it == ',' }
                    amountText.value = filtered
                    amountCents.value = toMoneyCentsOrNull(filtered.replace(',', '.'))
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = stringResource(id = R.string.group_detail_field_amount)) },
                placeholder = { Text(text = stringResource(id = R.string.placeholder_money)) },
                singleLine = true,
            )
        }
    }
}

/**
 * One chip a preset amount in cents; the chip equal to currentValue shows as selected.
 */
@Composable
internal fun AmountPresets(currentValue: Int?, onPick: (Int) -> Unit) {
    listOf(100, 500, 1000, 2000).forEach { cents ->
        FilterChip(selected = currentValue == cents, onClick = { onPick(cents) }, label = { Text(text = formatMoney(cents)) })
    }
}

/**
 * "12.5" gives 1250; an empty text, or one that is no number, gives null.
 */
internal fun toMoneyCentsOrNull(text: String): Int? =
    text.toBigDecimalOrNull()?.movePointRight(2)?.setScale(0, RoundingMode.HALF_UP)?.toInt()

/** 1250 cents gives "$12.50". */
internal fun formatMoney(cents: Int): String = "$%d.%02d".format(cents / 100, cents % 100)
