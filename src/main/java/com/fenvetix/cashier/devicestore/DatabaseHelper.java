/*
 * Opens the SQLite file that stores paired swiper devices and a table of tc_content text rows,
 * naming the file after the configured database prefix.
 */
package com.fenvetix.cashier.devicestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvetix.cashier.config.AppConfig;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run, and it drops both tables, so every stored device and text
     * row is lost.
     */
    private static final int DATABASE_VERSION = 2;
    
    private static final String CREATE_DEVICE_TABLE = "CREATE TABLE device (_id INTEGER PRIMARY KEY,device_name TEXT, address TEXT,type TEXT,isDefault TEXT)";
    private static final String CREATE_TC_TABLE = "CREATE TABLE tc_table (_id INTEGER PRIMARY KEY,tc_content TEXT)";
    private static final String DROP_DEVICE_TABLE = "DROP TABLE IF EXISTS device";
    private static final String DROP_TC_TABLE = "DROP TABLE IF EXISTS tc_table";

    public DatabaseHelper(Context context) {
        // The file name is the configured prefix followed by "_sdk_database.db", so apps with
        // different prefixes use separate files.
        super(context, new StringBuffer().append(AppConfig.settings.databasePrefix).append("_sdk_database.db").toString(), null, 
              DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_DEVICE_TABLE);
        database.execSQL(CREATE_TC_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and rebuilds the tables instead of migrating them, whatever the old and new
        // versions are.
        db.execSQL(DROP_DEVICE_TABLE);
        db.execSQL(DROP_TC_TABLE);
        onCreate(db);
    }
}
