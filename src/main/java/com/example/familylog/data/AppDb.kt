/*
 * Room database for groups, kids, events and templates, with one DAO accessor per table. get
 * builds a single process-wide instance on first call and returns it afterward.
 */
package com.example.familylog.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Group::class, Kid::class, KidEvent::class, UserTemplate::class], version = 4, exportSchema = false)
abstract class AppDb : RoomDatabase() {
    abstract fun groupDao(): GroupDao
    abstract fun kidDao(): KidDao
    abstract fun eventDao(): EventDao
    abstract fun templateDao(): TemplateDao

    companion object {
        @Volatile private var INSTANCE: AppDb? = null
        /**
         * The second null check inside synchronized stops two threads that both saw null from
         * building two databases. A schema version change with no matching migration drops and
         * recreates all tables.
         */
        fun get(context: Context): AppDb = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context, AppDb::class.java, "family-log.db")
                .fallbackToDestructiveMigration()
                .build().also { INSTANCE = it }
        }
    }
}
