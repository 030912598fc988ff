/*
 * Stores quick-log templates for each group or for no group, sorted by label, where add replaces
 * rows and update and delete change single rows.
 */
package com.example.familylog.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * The query uses IS rather than =, so a null groupId matches ungrouped rows.
 */
@Dao
interface TemplateDao {
    /** groupId = null returns the templates that belong to no group. */
    @Query("SELECT * FROM templates WHERE groupId IS :groupId ORDER BY label")
    fun templates(groupId: Long?): Flow<List<UserTemplate>>

    /**
     * REPLACE swaps out any row with the same id, and id 0 gets a new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(t: UserTemplate): Long

    @Update suspend fun update(t: UserTemplate)
    @Delete suspend fun delete(t: UserTemplate)
}
