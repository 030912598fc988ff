/*
 * Lists one group's kids by name as a live Flow and adds or removes kids one at a time or by id
 * list.
 */
package com.example.familylog.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface KidDao {
    @Query("SELECT * FROM kids WHERE groupId = :groupId ORDER BY name")
    fun kids(groupId: Long): Flow<List<Kid>>

    /**
     * Returns -1 when IGNORE drops a conflicting row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun add(kid: Kid): Long

    /**
     * Room matches the row by primary key only, so other fields of kid are not compared.
     */
    @Delete
    suspend fun delete(kid: Kid)

    /** Bulk delete; returns rows removed. */
    @Query("DELETE FROM kids WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>): Int
}
