/*
 * Stores LevelInfo objects as JSON in a SQLite table keyed by levelId, through a process-wide
 * singleton built on DataBaseHelper. Writes replace any existing row with the same id, reads parse
 * the JSON back into LevelInfo, and deletes remove by id. CREATE_TAB and DELETE_TAB supply the
 * table's create and drop SQL.
 */
package com.ts.wordly.common.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.ts.base.util.GsonUtil
import com.ts.base.util.IOUtil
import com.ts.wordly.common.model.game.LevelInfo

class LevelInfoDAO private constructor(context: Context) {
    private val dbHelper: DataBaseHelper = DataBaseHelper.getInstances(context)
    private val allColumns = arrayOf(KEY_LEVEL_ID, KEY_JSON)

    fun doCreateOrUpdate(info: LevelInfo) {
        val db = dbHelper.writableDatabase
        val values = ContentValues()
        values.put(KEY_LEVEL_ID, info.levelId)
        values.put(KEY_JSON, GsonUtil.toJson(info))
        // replace inserts, or deletes the conflicting row and inserts again, so saving the same
        // levelId twice keeps one row.
        db.replace(KEY_TAB_NAME, null, values)
    }

    fun findById(levelId: String): LevelInfo? {
        val db = dbHelper.writableDatabase
        var info: LevelInfo? = null
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                KEY_TAB_NAME,
                allColumns,
                "$KEY_LEVEL_ID = ? ",
                arrayOf(
                    levelId
                ),
                null,
                null,
                null
            )
            // Only the first matching row is read; with no match, info stays null, and query or
            // parse errors are printed and also yield null.
            if (cursor.moveToNext()) {
                info = GsonUtil.fromJson(
                    cursor.getString(cursor.getColumnIndex(KEY_JSON)),
                    LevelInfo::class.java
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closed in finally so the cursor is released on both success and failure.
            IOUtil.closeCursor(cursor)
        }
        return info
    }

    fun removeById(levelId: String) {
        val db = dbHelper.writableDatabase
        db.delete(
            KEY_TAB_NAME,
            "$KEY_LEVEL_ID = ? ",
            arrayOf(
                levelId
            )
        )
    }

    companion object {
        private const val KEY_TAB_NAME = "level"
        private const val KEY_LEVEL_ID = "levelId"
        private const val KEY_JSON = "json"
        private var instance: LevelInfoDAO? = null
        fun getInstance(context: Context): LevelInfoDAO {
            // Double-checked locking; the first caller's context builds the instance, and later
            // context arguments are ignored.
            if (instance == null) {
                synchronized(LevelInfoDAO::class.java) {
                    if (instance == null) {
                        instance = LevelInfoDAO(
                            context
                        )
                    }
                }
            }
            return instance!!
        }

        //create table SQL
        const val CREATE_TAB = "CREATE TABLE IF NOT EXISTS $KEY_TAB_NAME" +
                "($KEY_LEVEL_ID PRIMARY KEY , $KEY_JSON )"

        //delete table SQL
        const val DELETE_TAB = "DROP TABLE IF EXISTS $KEY_TAB_NAME"
    }
}
