/*
 * Keeps a per-user permission table in aldelinDB and answers whether the current user holds a
 * named permission. The table name comes from the current user, or else from the cached account,
 * when the instance is built. createTable must have run for that name before addPermission or
 * hasPermission is used.
 */
package com.aldelin.sgcp.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.UserCache;

public final class PermissionDao {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private String tableName = "";

	public PermissionDao(Context context) {
		if(CommonVariable.currentUser != null && !TextUtils.isEmpty(CommonVariable.currentUser.getUserName())){
			// For the user name a"b, the name becomes "a""b_permission", because quoteIdentifier
			// doubles embedded quotes so the name stays one identifier. If neither source has a
			// user name, tableName stays empty.
			tableName = quoteIdentifier(CommonVariable.currentUser.getUserName() + "_permission");
		} else if(UserCache.getAccount() != null && !TextUtils.isEmpty(UserCache.getAccount().getUserName())){
			tableName = quoteIdentifier(UserCache.getAccount().getUserName() + "_permission");
		}
        this.dbHelper = new DatabaseHelper(context, "aldelinDB", null, 2);
        database = dbHelper.getWritableDatabase();
		
	}

	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	public  void close() {
		if (null != dbHelper) {
			dbHelper.close();
        	dbHelper = null;
		}
		if (null != database) {
			database.close();
			database = null;
		}
	}

	public final void addPermission(String permission) {
		// Inserts only when ToastUtil.isValid accepts the string; permission_tree_id is always 1.
		if(ToastUtil.isValid(permission)){
	        ContentValues values = new ContentValues();
	        values.put("permission_ename", permission);
	        values.put("permission_tree_id", 1);
	        database.insert(tableName, null, values);
		}
	}

	public final void dropTable() {
		// Removes only the current user's table; other users' permission tables in aldelinDB
		// remain.
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

    public final void createTable() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName);
        sql.append(" (");
        sql.append("_id").append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT");
        sql.append(", ").append("permission_ename").append(" ").append("VARCHAR(255)");
        sql.append(", ").append("permission_tree_id").append(" ").append("INTEGER");
        sql.append(")");
        database.execSQL(sql.toString());
    }

	public boolean hasPermission(String permission) {
		// Admins, and the name "access", get true without reading the table; any other name needs
		// a row with a matching permission_ename.
		if (CommonVariable.currentUser != null && CommonVariable.currentUser.isAdmin()) {
			return true;
		}
		if(permission.equals("access")){
			return true;
		}
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ").append(tableName);
        sb.append(" WHERE permission_ename=?");
        Cursor cursor = database.rawQuery(sb.toString(), new String[] { permission });
		if(cursor.moveToNext()){
			cursor.close();
			return true;
		}else{
			cursor.close();
			return false;
		}
	}


}
