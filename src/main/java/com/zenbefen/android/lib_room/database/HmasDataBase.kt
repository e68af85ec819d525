/*
 * Room database for the scan history, built once per process and shared.
 */
package com.zenbefen.android.lib_room.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.ScanRecordDao

/** The app's database: the scan history. Room builds HmasDataBase_Impl for it. */
abstract class HmasDataBase : RoomDatabase() {
    abstract fun scanRecordDao(): ScanRecordDao

    companion object {
        @Volatile
        private var instance: HmasDataBase? = null

        fun get(context: Context): HmasDataBase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, HmasDataBase::class.java, "hmas.db")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}
