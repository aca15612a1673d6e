/*
 * Opens the app's SQLite database and, when the database is first created, builds a LOGIN_INFO
 * table of seven text columns. insert, delete and findAll work on whatever table name they are
 * given, concatenated into the SQL. insert binds its values as parameters, findAll turns every row
 * into a JSONObject of strings, and each closes the database after its statement.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库工具类
 */
public class DBUtil extends SQLiteOpenHelper {
    private SQLiteDatabase writableDB;
    private SQLiteDatabase readDB;

    public DBUtil(Context context, int version) {
        // The file name is fixed, so every instance opens the same database whatever context is
        // passed.
        super(context, "RTMASTER.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StringBuffer sql = new StringBuffer();
        sql.append("create TABLE ").append("LOGIN_INFO");    // 登录信息表
        sql.append(" (");
        sql.append("id varchar(50), ");
        sql.append("token varchar(50),");
        sql.append("user_type varchar(2),");
        sql.append("username varchar(100),");
        sql.append("work_number varchar(50),");
        sql.append("mobile varchar(20),");
        sql.append("avatar_url varchar(200)");
        sql.append(")");
        sqLiteDatabase.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    protected SQLiteDatabase getWritableDB() {
        return writableDB == null ? this.getWritableDatabase() : writableDB;
    }

    protected SQLiteDatabase getReadDB() {
        return readDB == null ? this.getReadableDatabase() : readDB;
    }

    /**
     * 插入单条数据
     *
     * @param tableData JSONObject(Key:column,Value:value)
     */
    public void insert(String tableName, JSONObject tableData) throws JSONException {
        // A null object is ignored, and no statement runs.
        if (tableData == null) {
            return;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("insert into " + tableName);
        StringBuffer column = new StringBuffer();
        column.append("(");
        StringBuffer values = new StringBuffer();
        values.append("(");
        List<Object> args = new ArrayList<>();
        Iterator<String> keys = tableData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Columns and placeholders come from the same key loop, so they stay paired whatever
            // order the keys arrive in.
            column.append("'").append(key).append("',");
            // 值作为参数绑定，避免引号破坏SQL
            values.append("?,");
            // Each value is stored as text, and a JSON null becomes the string "null". Example:
            // {"id":"1","token":"t"} builds insert into LOGIN_INFO('id','token')values(?,?) bound
            // to "1" and "t".
            args.add(String.valueOf(tableData.get(key)));
        }
        // Drops the trailing comma the loop left on each list.
        column.deleteCharAt(column.length() - 1);
        values.deleteCharAt(values.length() - 1);
        column.append(")");
        values.append(")");
        sql.append(column);
        sql.append("values");
        sql.append(values);
        this.getWritableDB().execSQL(sql.toString(), args.toArray());
        // Because the database is closed after each statement, the next call reopens it.
        this.getWritableDB().close();
    }

    /**
     * 删除所有数据
     */
    public void delete(String tableName) {
        StringBuffer sql = new StringBuffer();
        // Removes every row but keeps the table.
        sql.append("delete from " + tableName);
        this.getWritableDB().execSQL(sql.toString());
        this.getWritableDB().close();
    }

    /**
     * 查询所有数据
     */
    public JSONArray findAll(String tableName) throws JSONException {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from " + tableName);
        Cursor cursor = this.getReadDB().rawQuery(sql.toString(), new String[]{});
        JSONArray jsonArray = new JSONArray();
        while (cursor.moveToNext()) {
            int count = cursor.getColumnCount();
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < count; i++) {
                String columnName = cursor.getColumnName(i);
                // Each column is read as a string. A NULL column gives null, and JSONObject.put
                // with null leaves that key out of the row object.
                String value = cursor.getString(i);
                jsonObject.put(columnName, value);
            }
            jsonArray.put(jsonObject);
        }
        cursor.close();
        this.getReadDB().close();
        return jsonArray;
    }
}
