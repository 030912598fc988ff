/*
 * Room row for a named group, where id 0 lets Room assign the key.
 */
package com.example.familylog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "groups")
data class Group(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String
)
