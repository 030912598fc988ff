/*
 * Reads, inserts, updates and deletes logged events, and events returns a Flow that emits again
 * whenever the events table changes.
 */
package com.example.familylog.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDao {
    /**
     * A null kidId matches every kid, and an empty query skips the text filter. Otherwise sentence
     * must contain query ignoring case, so "nap" matches "Long NAP today".
     */
    @Query("""
        SELECT * FROM events
        WHERE (:kidId IS NULL OR kidId = :kidId)
          AND (:query = '' OR sentence LIKE '%' || :query || '%' COLLATE NOCASE)
        ORDER BY createdAtIso DESC
    """)
    fun events(kidId: Long?, query: String): Flow<List<KidEvent>>

    @Insert suspend fun add(event: KidEvent)

    @Update suspend fun update(event: KidEvent)

    @Query("DELETE FROM events WHERE id = :id")
    suspend fun deleteById(id: Long)
}
