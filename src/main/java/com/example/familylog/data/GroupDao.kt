/*
 * Lists all groups by name as a live Flow and adds or deletes one group at a time.
 */
package com.example.familylog.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupDao {
    @Query("SELECT * FROM groups ORDER BY name")
    fun groups(): Flow<List<Group>>

    /**
     * With IGNORE, a conflicting insert is skipped and returns -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun add(group: Group): Long

    @Delete
    suspend fun delete(group: Group)
}
