/*
 * Keeps a bundled word database on the device and answers word lookups from it.
 * copyDatabaseToLocal should run before the query methods, which open the local copy once and
 * share a single static handle for exact-match checks and letter-filtered searches.
 */
package com.ts.wordly.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ts.base.util.IOUtil;
import com.ts.wordly.App;
import com.ts.wordly.common.AppSetting;
import com.ts.wordly.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WordDatabase {
    private static final String DATABASE_FILE_NAME = "sdlkfj";
    private static final int DATABASE_CURRENT_VERSION = 5;
    public static final String TNAME_WORD = "word";
    public static final String TNAME_ID = "id";
    /**
     * Opened lazily by openDatabase, then reused by every query and never closed here.
     */
    private static SQLiteDatabase db;

    public static void copyDatabaseToLocal(Context context) throws Exception {
        File dbFile = context.getDatabasePath(DATABASE_FILE_NAME);
        // Raising DATABASE_CURRENT_VERSION above the stored version makes each install overwrite
        // its copy once.
        if (!dbFile.exists() || AppSetting.INSTANCE.getKV().decodeInt(Constant.KEY_WORD_DB_VERSION) < DATABASE_CURRENT_VERSION) {
            IOUtil.inputStream2OutputStream(context.getAssets().open(DATABASE_FILE_NAME), new FileOutputStream(dbFile));
            // Stored only after the copy returns, so a copy that throws is retried on the next
            // call.
            AppSetting.INSTANCE.getKV().encode(Constant.KEY_WORD_DB_VERSION, DATABASE_CURRENT_VERSION);
        }
    }

    private static SQLiteDatabase openDatabase(Context context) {
        File dbFile = context.getDatabasePath(DATABASE_FILE_NAME);
        // Only the first call's context chooses the file, and later calls return the cached
        // handle.
        if (null == db) {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }
        return db;
    }

    public static boolean contains(Context context, String tableName, String word) {
        SQLiteDatabase database = openDatabase(context);
        Cursor c = null;
        try {
            c = database.query(tableName, new String[]{TNAME_WORD}, TNAME_WORD + " = ? ", new String[]{word}, null, null, null);
            // True when at least one row equals the word exactly.
            return c.moveToNext();
        } finally {
            IOUtil.INSTANCE.closeCursor(c);
        }
    }

    public static List<String> findWordListByChar(App context, String tableName, List<String> chars, int length) {
        SQLiteDatabase db = openDatabase(context);
        List<String> result = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            // the characters are bound as arguments rather than written into the SQL text
            List<String> args = new ArrayList<>();
            // For chars [a, b] and length 5 this builds "length(word)==5 and word like ? and word
            // like ?" with args "%a%" and "%b%", so each letter must appear somewhere in the word.
            sb.append(" length(").append(TNAME_WORD).append(")==").append(length).append(" and ");
            for (int i = 0; i < chars.size(); i++) {
                String letter = chars.get(i);
                sb.append(TNAME_WORD).append(" like ? ");
                args.add("%" + letter + "%");
                if (i < chars.size() - 1) {
                    sb.append(" and ");
                }
            }
            c = db.query(tableName, new String[]{TNAME_WORD}, sb.toString(), args.toArray(new String[0]), null, null, null);
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        } finally {
            IOUtil.INSTANCE.closeCursor(c);
        }
        return result;
    }
}
