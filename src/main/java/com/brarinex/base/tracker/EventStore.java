/*
 * Persists tracked events in a SQLite table chosen by the caller and moves them through post
 * states. Events are inserted with a fresh UUID id and read back in batches of up to 50 with
 * postState 0. They are then marked or deleted by id, and rows in state 1 can be reset to 0. Each
 * write runs in its own transaction and swallows exceptions; methods that return a count report -1
 * when one is thrown. The database comes from the EvlDatabaseHelper singleton, and only
 * queryPending also takes its lock.
 */
package com.brarinex.base.tracker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brarinex.base.model.Event;
import com.brarinex.base.tracker.db.EvlDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {

    public static long insert(String tableName, Event event) {
        ContentValues cv = new ContentValues();
        // A random UUID is the row key that updatePostState and deleteEvents later match through
        // Event.getId.
        cv.put("id", UUID.randomUUID().toString());
        cv.put("evtId", event.getEventId());
        // Null event data is stored as an empty string, which parseEventData reads back as null; a
        // failed conversion stores null.
        cv.put("evtData", event.getEventData() != null ? toJsonString(event.getEventData()) : "");
        cv.put("evtTs", event.getTimestamp());
        cv.put("evtTrigger", event.getTrigger());
        cv.put("evtCat", event.getCategory());
        cv.put("postState", event.getPostState());
        cv.put("evtNetworkStatus", event.getNetworkStatus());
        cv.put("timezone", event.getTimezone());
        cv.put("appVersioncode", event.getAppVersionCode());
        cv.put("appChannel", event.getAppChannel());
        cv.put("evtExt", event.getExtra());
        // Stays -1 when the insert throws; SQLiteDatabase.insert itself also returns -1 when the
        // row cannot be inserted.
        long result = -1;
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            result = db.insert(tableName, null, cv);
            // Without this mark, endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                // Failures of endTransaction are swallowed too, so the result is returned instead
                // of an exception.
                db.endTransaction();

            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * All rows go into one transaction, so an exception escaping any insert rolls back the whole
     * batch. The result is the row id from the last insert, or -1 for an empty list.
     */
    public static long insertBatch(String tableName, List<Event> events) {
        List<ContentValues> cvs = new ArrayList<>();
        for (Event event : events) {
            ContentValues cv = new ContentValues();
            cv.put("id", UUID.randomUUID().toString());
            cv.put("evtId", event.getEventId());
            cv.put("evtData", event.getEventData() != null ? toJsonString(event.getEventData()) : "");
            cv.put("evtTs", event.getTimestamp());
            cv.put("evtTrigger", event.getTrigger());
            cv.put("evtCat", event.getCategory());
            cv.put("postState", event.getPostState());
            cv.put("evtNetworkStatus", event.getNetworkStatus());
            cv.put("timezone", event.getTimezone());
            cv.put("appVersioncode", event.getAppVersionCode());
            cv.put("appChannel", event.getAppChannel());
            cv.put("evtExt", event.getExtra());
            cvs.add(cv);
        }

        long result = -1;
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (ContentValues cv : cvs) {
                result = db.insert(tableName, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();

            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Returns null for empty or invalid JSON. Keys with JSON null values are skipped, so
     * {"a":1,"b":null} gives a map holding only a.
     */
    private static HashMap<String, Object> parseEventData(String strData) {

        if (TextUtils.isEmpty(strData)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strData);
        } catch (JSONException e) {
        }

        if (jsonObject == null) {
            return null;
        }

        HashMap<String, Object> eventData = new HashMap<>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();

            if (key != null && !jsonObject.isNull(key)) {
                Object value = jsonObject.opt(key);
                eventData.put(key, value);
            }
        }

        return eventData;
    }



    /**
     * Moves every row in postState 1 back to 0 so queryPending picks it up again; returns the
     * number of rows changed, or -1 on an exception.
     */
    public static int resetPostState(String tableName){
        ContentValues cv = new ContentValues();
        cv.put("postState", 0);
        final String updateSql = "postState = 1";
        int result = -1;
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            result = db.update(tableName, cv, updateSql, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();

            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Sets the given state only on rows whose ids match the given events; returns the rows
     * changed, or -1 on an exception.
     */
    public static int updatePostState(String tableName, List<Event> events, int postState) {
        WhereClause wc = buildWhereClause(events);
        ContentValues cv = new ContentValues();
        cv.put("postState", postState);
        int result = -1;
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            result = db.update(tableName, cv, wc.selection, wc.args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();

            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads up to 50 rows in postState 0, oldest evtTs first, while holding the helper's lock.
     * Their state is not changed here, so callers mark them themselves.
     */
    public static List<Event> queryPending(String tableName) {
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        List<Event> dataCache = new ArrayList<>();

        try {
            EvlDatabaseHelper.getInstance().acquireLock();
            db.beginTransaction();

            // The table name is concatenated into the SQL, so it must be a plain table name
            // supplied by the code.
            String sql = "select * from " + tableName + " WHERE postState = 0 order by evtTs limit 50";
            Cursor cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                while (cursor.moveToNext()){
                    Event event = new Event();
                    event.setId(cursor.getString(cursor.getColumnIndex("id")));
                    event.setEventId(cursor.getString(cursor.getColumnIndex("evtId")));
                    // The stored JSON string is parsed back into a map; empty or invalid text
                    // gives null.
                    HashMap<String, Object> data = parseEventData(cursor.getString(cursor.getColumnIndex("evtData")));
                    event.setEventData(data);
                    event.setTimestamp(cursor.getLong(cursor.getColumnIndex("evtTs")));
                    event.setTrigger(cursor.getString(cursor.getColumnIndex("evtTrigger")));
                    event.setCategory(cursor.getString(cursor.getColumnIndex("evtCat")));
                    event.setPostState(cursor.getInt(cursor.getColumnIndex("postState")));
                    event.setNetworkStatus(cursor.getInt(cursor.getColumnIndex("evtNetworkStatus")));
                    event.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
                    event.setVersionCode(cursor.getLong(cursor.getColumnIndex("appVersioncode")));
                    event.setChannel(cursor.getString(cursor.getColumnIndex("appChannel")));
                    event.setExtra(cursor.getString(cursor.getColumnIndex("evtExt")));
                    dataCache.add(event);
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            try {
                db.endTransaction();
                // Released in the finally block, so an exception thrown while reading still frees
                // the lock.
                EvlDatabaseHelper.getInstance().releaseLock();
            } catch (Exception e) {

            }
        }


        // If an exception stops the loop, the events read before it are still returned.
        return dataCache;
    }

    /**
     * Deletes rows by the events' ids; returns the number deleted, or -1 on an exception.
     */
    public static int deleteEvents(String tableName, List<Event> events) {
        WhereClause wc = buildWhereClause(events);
        int result = -1;
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            result = db.delete(tableName, wc.selection, wc.args);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();

            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Keeps rows whose evtTs is among the 2000 newest timestamps. Matching is by timestamp, not by
     * row, so rows that share a kept timestamp all survive. Example: if the 2000th newest
     * timestamp is shared by three rows, all three stay and the table holds 2002.
     */
    public static void trimOldEvents(String tableName) {
        SQLiteDatabase db = EvlDatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            final String sqlTrim = "delete from " + tableName + " where evtTs not in ("
                    + "select evtTs from " + tableName
                    + " order by evtTs desc LIMIT 2000)";
            db.execSQL(sqlTrim);
            db.setTransactionSuccessful();

        } catch (Exception e) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Returns null for a null map or when the conversion throws.
     */
    private static String toJsonString(HashMap<String, Object> data) {
        if (data == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.toString();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Example: three events give "id in (?,?,?)" with their ids as the args, in list order; a null
     * id becomes the string "null".
     */
    private static WhereClause buildWhereClause(List<Event> events) {
        String[] args = new String[events.size()];
        StringBuffer selection = new StringBuffer();
        selection.append("id");
        selection.append(" in (");
        for(int i = 0; i < events.size(); i++){
            args[i] = events.get(i).getId() + "";
            selection.append("?");
            if(i < events.size() - 1){
                selection.append(",");
            }
        }
        selection.append(")");
        return new WhereClause(selection.toString(), args);
    }

    /**
     * A selection string and its positional arguments, held in matching order.
     */
    static class WhereClause {
        String selection;
        String[] args;

        public WhereClause(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }
    }
}
