/*
 * Unit tests for the two pure helpers that logging relies on: money text read as cents, and
 * template bodies read into text and token parts.
 */
package com.example.familylog

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that logging an event rests on. */
class RulesTest {
    @Test fun moneyTextBecomesCents() {
        // Missing decimals are padded and a leading dot is accepted. Empty text, a lone dot or
        // more than one dot gives null.
        assertEquals(1250, toMoneyCentsOrNull("12.5"))
        assertEquals(1250, toMoneyCentsOrNull("12.50"))
        assertEquals(700, toMoneyCentsOrNull("7"))
        assertEquals(5, toMoneyCentsOrNull(".05"))
        assertEquals(null, toMoneyCentsOrNull(""))
        assertEquals(null, toMoneyCentsOrNull("1.2.3"))
        assertEquals(null, toMoneyCentsOrNull("."))
    }

    @Test fun templateBodyIsReadIntoParts() {
        assertEquals(
            listOf(TemplatePart.Token.Kid, TemplatePart.Text(" got "), TemplatePart.Token.Amount, TemplatePart.Token.Distance,
                TemplatePart.Token.Quote, TemplatePart.Token.Count, TemplatePart.Token.Until, TemplatePart.Token.Text, TemplatePart.Text(".")),
            parseTemplate("{KID} got {AMOUNT}{DISTANCE}{QUOTE}{COUNT}{UNTIL}{TEXT}."))
        assertEquals(
            listOf(TemplatePart.Text("did "), TemplatePart.Token.Choice(listOf("push-ups", "squats", "jumping jacks"))),
            parseTemplate("did {CHOICE:push-ups|squats|jumping jacks}"))
        // Only known upper-case tokens are read. Anything else stays literal and merges with the
        // text around it into one Text part.
        assertEquals(listOf(TemplatePart.Text("{kid} and {NAME} {CHOICE} stay")), parseTemplate("{kid} and {NAME} {CHOICE} stay"))
        assertEquals(emptyList<TemplatePart>(), parseTemplate(""))
    }
}
