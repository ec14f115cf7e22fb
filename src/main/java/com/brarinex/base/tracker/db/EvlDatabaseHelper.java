/*
 * Opens a single SQLite database file named evl.db under the bpcore cache directory, and keeps one
 * helper and one open database handle in static fields. Every event table shares one
 * fifteen-column schema. onCreate makes all four tables, while onUpgrade steps one version at a
 * time so each missing step's changes run in order. A one-permit semaphore lets callers serialize
 * their own database work by pairing acquireLock with releaseLock.
 */
package com.brarinex.base.tracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarinex.base.AppThread;
import com.brarinex.base.util.BpCoreDir;

import java.io.File;
import java.util.concurrent.Semaphore;

public class EvlDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Built lazily by getInstance and stays null until a main context is available.
     */
    private static EvlDatabaseHelper instance = null;
    /**
     * Writable handle cached by getDatabase; it is static, so it is shared across helper objects.
     */
    private static SQLiteDatabase database = null;
    /**
     * One permit, so only one caller at a time passes acquireLock until releaseLock returns it;
     * nothing in this class acquires it itself.
     */
    private final Semaphore semaphore = new Semaphore(1);

    private EvlDatabaseHelper(Context context) {
        // Version 4 is the schema this code creates; an existing file stored with a lower version
        // triggers onUpgrade from that number.
        super(context, BpCoreDir.getCacheDir() + File.separator + "evl.db", null, 4);
    }

    private void createTables(SQLiteDatabase db, String... tableNames) {
        for (String tableName : tableNames) {
            db.execSQL(createTableSql(tableName));
        }
    }

    public static EvlDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (EvlDatabaseHelper.class) {
                // Double-checked creation; if no main context exists yet, this returns null and a
                // later call can try again.
                if (instance == null && AppThread.getMainContext() != null) {
                    instance = new EvlDatabaseHelper(AppThread.getMainContext());
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                // On failure the exception is dropped and null is returned, so the next call tries
                // to open the database again.
                database = getWritableDatabase();
            } catch (Exception unused) {
            }
        }
        return database;
    }

    private String createTableSql(String tableName) {
        // The table name is concatenated unquoted, so it must be a plain identifier; if not exists
        // makes repeated creation harmless.
        return "CREATE TABLE if not exists " + tableName + "(id TEXT PRIMARY KEY,evtId TEXT,evtData TEXT,evtTs INTEGER,evtTrigger TEXT,evtCat TEXT,boomId INTEGER,curSubType INTEGER,curSubIsTrial INTEGER,postState INTEGER,evtNetworkStatus INTEGER,timezone TEXT,appVersioncode INTEGER,appChannel TEXT,evtExt TEXT)";
    }

    private String addColumnSql(String tableName, String columnName, String columnType) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
    }

    private void addColumns(SQLiteDatabase db, String tableName, String[] columnNames, String[] columnTypes) {
        // Null or mismatched arrays add no columns at all, rather than pairing names with the
        // wrong types.
        if (columnNames == null || columnTypes == null || columnNames.length != columnTypes.length) {
            return;
        }
        for (int i = 0; i < columnNames.length; i++) {
            db.execSQL(addColumnSql(tableName, columnNames[i], columnTypes[i]));
        }
    }

    /**
     * Applies only the changes needed to reach the given version from the one just below it.
     */
    private void upgradeToVersion(SQLiteDatabase db, int version) {
        try {
            if (version == 2) {
                db.execSQL("ALTER TABLE evl_events ADD COLUMN evtNetworkStatus INTEGER");
                db.execSQL("ALTER TABLE evl_events_play ADD COLUMN evtNetworkStatus INTEGER");
                return;
            }
            if (version == 3) {
                // createTableSql already has the later columns, so these two tables never get the
                // version 4 ALTERs.
                createTables(db, "evl_red_out", "evl_green_out");
                return;
            }
            if (version != 4) {
                return;
            }
        } catch (Exception unused) {
            return;
        }
        // Reached only for version 4; these ALTERs run outside the try above, so a failure here
        // propagates out of onUpgrade.
        String[] columnNames = {"timezone", "appVersioncode", "appChannel", "evtExt"};
        String[] columnTypes = {"TEXT", "INTEGER", "TEXT", "TEXT"};
        addColumns(db, "evl_events", columnNames, columnTypes);
        addColumns(db, "evl_events_play", columnNames, columnTypes);
    }

    public void acquireLock() {
        try {
            this.semaphore.acquire();
        } catch (InterruptedException e) {
            // The InterruptedException leaves unwrapped, even though acquireLock declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    public void releaseLock() {
        this.semaphore.release();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        createTables(db, "evl_events", "evl_events_play", "evl_red_out", "evl_green_out");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: stored version 1 and new version 4 run upgradeToVersion for 2, 3 and 4, in that
        // order.
        while (oldVersion < newVersion) {
            oldVersion++;
            upgradeToVersion(db, oldVersion);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
