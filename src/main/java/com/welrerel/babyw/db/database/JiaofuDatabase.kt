/*
 * Room database with the single RequestPictureEntity table at schema version 1, reached through
 * one lazily built process-wide instance.
 */
package com.welrerel.babyw.db.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.welrerel.babyw.db.dao.JsonDataDao
import com.welrerel.babyw.db.entity.RequestPictureEntity

@Database(entities = [RequestPictureEntity::class], version = 1, exportSchema = false)
abstract class JiaofuDatabase : RoomDatabase() {
    abstract fun JsonDao(): JsonDataDao

    companion object {
        @Volatile
        private var sDatabase: JiaofuDatabase? = null

        /**
         * Double-checked creation: the second check inside the lock stops two racing threads from
         * each building a database, and applicationContext keeps any passed activity from being
         * held.
         */
        fun getDatabase(context: Context): JiaofuDatabase =
            sDatabase ?: synchronized(JiaofuDatabase::class.java) {
                sDatabase ?: Room.databaseBuilder(context.applicationContext, JiaofuDatabase::class.java, "database-name")
                    .build().also { sDatabase = it }
            }
    }
}
