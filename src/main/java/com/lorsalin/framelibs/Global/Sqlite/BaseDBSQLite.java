/*
 * Gives the app one shared access point to the cache database, with table-agnostic insert,
 * replace, update, delete, count and query helpers. Each operation opens the database through the
 * inherited helper and stores the handle in the shared db field. It then runs one statement or one
 * transaction and closes the handle before returning, so no connection stays open between calls.
 * The methods are synchronized so that calls on the same instance do not interleave over that
 * field. Query results come back either as a JSON array string built by toJson or as a cursor that
 * the caller reads.
 */
package com.lorsalin.framelibs.Global.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorsalin.framelibs.Global.AbstractClass.AbstractGson;

import java.util.List;

public class BaseDBSQLite extends DBSQLiteHelper {

    /**
     * Handle for the current operation: each method reassigns it and DBClose closes whatever it
     * points to, so it is only valid inside one synchronized call.
     */
    private SQLiteDatabase db;
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade, which in
     * DBSQLiteHelper runs no statements.
     */
    private final static int VERSION = 1;
    private final static String DBNAME = "Cache.db";
    /**
     * Lazily created singleton built from the context of the first getInstance call; contexts
     * passed later are ignored.
     */
    private static BaseDBSQLite baseDBSQLite;

    public BaseDBSQLite(Context context) {
        super(context, DBNAME, VERSION);
    }


    public static BaseDBSQLite getInstance(Context context) {
        if (baseDBSQLite == null) {
            baseDBSQLite = new BaseDBSQLite(context);
        }
        return baseDBSQLite;
    }


    /**
     * 删除表所有数据
     *
     * @param tableName
     * @return
     */
    public synchronized boolean deleteAll(String tableName) {
        db = this.getWritableDatabase();
        // A null where clause removes every row; delete returns the number of rows removed.
        int conf = db.delete(tableName, null, null);
        DBClose();
        return (conf != -1);
    }

    /**
     * 依据主键删除表中数据
     *
     * @param tableName
     * @param deleteAttr
     * @param id
     * @return
     */
    public synchronized boolean deleteById(String tableName, String deleteAttr, String id) {
        db = this.getWritableDatabase();
        // The column name is spliced into the clause text while id is bound to the ? placeholder,
        // so deleteAttr must be a real column name.
        int conf = db.delete(tableName, " " + deleteAttr + " = ? ", new String[]{id});
        DBClose();
        // True when at least one row matched the id and was deleted.
        return (conf != 0);
    }

    /**
     * 插入数据
     *
     * @param values
     * @return
     */
    public synchronized boolean insertData(String tableName, ContentValues values) {
        db = this.getWritableDatabase();
        long conf = db.insert(tableName, null, values);
        DBClose();
        return (conf != -1);
    }

    /**
     * 插入数据
     *
     * @param tableName
     * @param valueList
     * @return
     */
    public synchronized boolean insertData(String tableName, List<ContentValues> valueList) {
        // All rows go in one transaction; any exception is swallowed and reported as false.
        try {
            db = this.getWritableDatabase();
            // Only the last insert's row id is kept, so the result reports whether the final row
            // went in; with an empty list it stays -1 and the method returns false.
            long result = -1;
            db.beginTransaction();
            for (ContentValues contentValues : valueList) {
                result = db.insert(tableName, null, contentValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            DBClose();
            // The caller's list is emptied only after a successful commit.
            valueList.clear();
            return (result != -1);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 插入数据
     *
     * @param values
     * @return
     */
    public synchronized boolean replaceData(String tableName, String nullColumnHack, ContentValues values) {
        db = this.getWritableDatabase();
        // replace inserts the row or, when it conflicts with an existing key, deletes the old row
        // and inserts this one; nullColumnHack names a column set to NULL if values is empty.
        long conf = db.replace(tableName, nullColumnHack, values);
        DBClose();
        return (conf != -1);
    }

    /**
     * 插入数据
     *
     * @param tableName
     * @param valueList
     * @return
     */
    public synchronized boolean replaceData(String tableName, String nullColumnHack, List<ContentValues> valueList) {
        try {
            db = this.getWritableDatabase();
            long result = -1;
            db.beginTransaction();
            for (ContentValues contentValues : valueList) {
                result = db.replace(tableName, nullColumnHack, contentValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            DBClose();
            valueList.clear();
            return (result != -1);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 更新数据
     *
     * @param values
     * @return
     */
    public synchronized boolean updateData(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        db = this.getWritableDatabase();
        long conf = db.update(tableName, values, whereClause, whereArgs);
        DBClose();
        return (conf != -1);
    }

    /**
     * 更新数据
     *
     * @param valueList
     * @param tableName
     * @param whereClause
     * @param whereSplit
     * @return
     */
    public synchronized boolean updateData(String tableName, List<ContentValues> valueList, String whereClause, String whereSplit) {
        // Unlike the other batch writes, an exception here escapes to the caller, after the
        // transaction is rolled back and the database closed.
        long conf = -1;
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : valueList) {
                // Each row supplies its own where argument, the value it holds under whereSplit:
                // with whereClause "id = ?" and whereSplit "id", a row {id=7, name=x} updates the
                // row whose id is 7.
                conf = db.update(tableName, values, whereClause, new String[]{values.getAsString(whereSplit)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DBClose();
        }
        // Reached only when no exception was thrown; an empty list leaves conf at -1 and returns
        // false.
        valueList.clear();
        return (conf != -1);
    }

    /**
     * 查询表中数据量
     *
     * @param tableName
     * @param where
     * @return
     */
    public synchronized int getTableDataCount(String tableName, String where) {
        int count = 0;
        try {
            db = this.getReadableDatabase();
            // tableName and where are pasted into the SQL text, so where must be a complete
            // condition; every matching row is loaded just to be counted, and any error leaves
            // count at 0.
            Cursor cursor = db.rawQuery("select * from " + tableName + " where " + where, null);
            count = cursor.getCount();
            cursor.close();
            DBClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 返回Table的Json对象
     *
     * @param tableName
     * @return
     */
    public synchronized String getTableJsonData(String tableName) {
        // The overloads fill the remaining query arguments with null: all columns, no filter, no
        // grouping, default order, no limit.
        return getTableJsonData(tableName, null);
    }

    /**
     * 返回Table的Json对象
     *
     * @param tableName
     * @param columns
     * @return
     */
    public synchronized String getTableJsonData(String tableName, String[] columns) {
        return getTableJsonData(tableName, columns, null, null);
    }

    /**
     * 返回Table的Json对象
     *
     * @param tableName
     * @param columns
     * @param selection
     * @param selectionArgs
     * @return
     */
    public synchronized String getTableJsonData(String tableName, String[] columns, String selection, String[] selectionArgs) {
        return getTableJsonData(tableName, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * 返回Table的Json对象
     *
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     */
    public synchronized String getTableJsonData(String table, String[] columns, String selection, String[] selectionArgs
            , String groupBy, String having, String orderBy, String limit) {
        String json = null;
        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // Yields null for an empty result, and also when opening or querying throws.
            json = BaseDBSQLite.toJson(cursor);
            DBClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 返回游标
     *
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     */
    public synchronized Cursor getCursor(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // The caller owns the returned cursor and must close it; if the query throws, null is
        // returned.
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // The rows are read into the cursor's window before the database is closed.
            cursor.getCount();
            DBClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Turns every row into a JSON object keyed by column name, inside one JSON array; each value
     * is written as a JSON string, and a SQL NULL becomes the text "null" through String.valueOf.
     * Columns id and name over two rows give [{"id":"1","name":"a"},{"id":"2","name":"null"}].
     */
    public static String toJson(Cursor cursor) {
        String json = "";
        if (cursor.getCount() == 0) {
            json = null;
        } else {
            json += "[";
            if (cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                Gson gson = new Gson();
                do {
                    String row = "{";
                    for (String name : columnNames) {
                        // Values are escaped as JSON strings; names are the table's column names.
                        row += "\"" + name + "\":" + gson.toJson(String.valueOf(cursor.getString(cursor.getColumnIndex(name))));
                        if (!name.equals(columnNames[columnNames.length - 1])) {
                            row += ",";
                        }
                    }
                    row += "}";
                    if (!cursor.isLast()) {
                        row += ",";
                    }
                    json += row;
                } while (cursor.moveToNext());
            }
            json += "]";
            cursor.close();
            new AbstractGson<Object>() {
            }.fromJson(json);
        }
        return json;
    }

    /**
     * 创建数据库
     */
    public void DBCreate() {
        // Opening for writing makes SQLiteOpenHelper create the file and run onCreate if the
        // database does not exist yet; this local handle is closed at once and the db field is
        // untouched.
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    /**
     * 关闭数据库
     */
    private void DBClose() {
        // Closes the handle stored by the calling method; every public operation relies on this to
        // release the connection before returning.
        db.close();
    }

}
