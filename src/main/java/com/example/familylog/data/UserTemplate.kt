package com.example.familylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved quick-log phrase. groupId == null means it belongs to no group;
 * otherwise it belongs to that group.
 */
@Entity(tableName = "templates")
data class UserTemplate(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val groupId: Long?,
    val label: String,
    val body: String,
    val defaultSentiment: String
)
