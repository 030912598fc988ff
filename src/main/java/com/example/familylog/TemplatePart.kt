package com.example.familylog

private sealed class TemplatePart {
  data class Text(val value:String): TemplatePart()
  sealed class Token: TemplatePart() {
    data object Kid: Token()
    data object Amount: Token()
    data object Distance: Token()
    data object Quote: Token()
    data object Count: Token()
    data object Until: Token()
    /**
     * A separate type from the outer literal TemplatePart.Text, despite the shared name.
     */
    data object Text: Token()
    data class Choice(val options:List<String>): Token()
  }
}
