/*
 * Splits a template body into an ordered list of literal text and typed tokens. One regex scan
 * emits the text between matches, maps each token name to a Token object, and gives Choice its
 * option list.
 */
package com.example.familylog

internal sealed class TemplatePart {
  data class Text(val value:String): TemplatePart()
  sealed class Token: TemplatePart() {
    data object Kid: Token()
    data object Amount: Token()
    data object Distance: Token()
    data object Quote: Token()
    data object Count: Token()
    data object Until: Token()
    data object Text: Token()
    data class Choice(val options:List<String>): Token()
  }
}

/**
 * Group 2 only matches for CHOICE and runs to the first closing brace, so options cannot contain
 * '}'; names are case-sensitive.
 */
private val tokenPattern = Regex("""\{(KID|AMOUNT|DISTANCE|QUOTE|COUNT|UNTIL|TEXT|CHOICE:([^}]*))}""")

/**
 * Reads a template body into literal text and the tokens it holds. CHOICE's options are split on
 * "|"; braces around anything else stay literal text.
 */
internal fun parseTemplate(body: String): List<TemplatePart> {
  val parts = mutableListOf<TemplatePart>()
  var last = 0
  for (m in tokenPattern.findAll(body)) {
    // Only non-empty gaps become Text, so adjacent tokens yield no empty parts; "Hi {KID}!" gives
    // Text("Hi "), Kid, Text("!").
    if (m.range.first > last) parts += TemplatePart.Text(body.substring(last, m.range.first))
    parts += when (m.groupValues[1]) {
      "KID" -> TemplatePart.Token.Kid
      "AMOUNT" -> TemplatePart.Token.Amount
      "DISTANCE" -> TemplatePart.Token.Distance
      "QUOTE" -> TemplatePart.Token.Quote
      "COUNT" -> TemplatePart.Token.Count
      "UNTIL" -> TemplatePart.Token.Until
      "TEXT" -> TemplatePart.Token.Text
      else -> TemplatePart.Token.Choice(m.groupValues[2].split("|"))
    }
    last = m.range.last + 1
  }
  if (last < body.length) parts += TemplatePart.Text(body.substring(last))
  return parts
}
