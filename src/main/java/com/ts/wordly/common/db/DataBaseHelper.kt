package com.ts.wordly.common.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own database (the level table of LevelInfoDAO). An upgrade drops the table and
 * creates it again, so saved levels are lost then.
 */
class DataBaseHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(LevelInfoDAO.CREATE_TAB)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(LevelInfoDAO.DELETE_TAB)
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "wordly.db"
        private const val DB_VERSION = 1
        private var instance: DataBaseHelper? = null

        /**
         * Created once, on the application context. Later calls ignore their context argument.
         */
        fun getInstances(context: Context): DataBaseHelper {
            if (instance == null) {
                synchronized(DataBaseHelper::class.java) {
                    if (instance == null) {
                        instance = DataBaseHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
