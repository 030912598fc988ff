/*
 * Room row for one logged event about a kid, with dates kept as ISO text.
 */
package com.example.familylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "events")
data class KidEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kidId: Long,
    val createdAtIso: String,
    val sentiment: String,
    val sentence: String,
    /** Optional ISO end date. */
    val untilDateIso: String? = null
)
