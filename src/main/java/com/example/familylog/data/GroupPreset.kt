package com.example.familylog.data

/**
 * Preset choices for a group, where toString returns the label, so EMPTY prints "No Template".
 */
enum class GroupPreset(val label: String) {
    FAMILY("Family"),
    TEACHERS("Teachers"),
    COACHES("Coaches"),
    EMPTY("No Template");

    override fun toString(): String = label
}
