/*
 * Opens one SQLite file whose tables are created once, in onCreate, from each table class's KEYS
 * and TYPE arrays. The static table classes pass their table name, column names and values to the
 * add, change, delete, query and existence methods here, and each of these opens the database on
 * its own call. put decides the storage type of every written value, and ids and addresses always
 * reach SQL as bound "?" arguments.
 */
package com.Galdarex.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database file: the DeviceInfo and BlackList tables, built from their KEYS and TYPE.
 * Rows are found by their "id" column; values always go in as parameters.
 */
public class MyDBHelper extends SQLiteOpenHelper
{
	public MyDBHelper(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(createTable(DeviceInfo.TABLE_NAME, DeviceInfo.KEYS, DeviceInfo.TYPE));
		db.execSQL(createTable(BlackList.TABLE_NAME, BlackList.KEYS, BlackList.TYPE));
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	/**
	 * Pairs keys[i] with types[i], so types needs at least as many entries as keys; for BlackList
	 * the result begins "CREATE TABLE BlackList (id INTEGER PRIMARY KEY AUTOINCREMENT, address
	 * TEXT NOT NULL, name TEXT".
	 */
	private static String createTable(String table, String[] keys, String[] types)
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
		for (int i = 0; i < keys.length; ++i)
		{
			sql.append(i == 0 ? "" : ", ").append(keys[i]).append(' ').append(types[i]);
		}
		return sql.append(')').toString();
	}
	/** Returns the new row's id. */
	public int add(String table, String[] keys, Object[] values)
	{
		ContentValues cv = new ContentValues();
		for (int i = 0; i < keys.length; ++i)
		{
			put(cv, keys[i], values[i]);
		}
		// keys and values pair by index; SQLiteDatabase.insert returns the new row id, or -1 when
		// the insert fails, and that long is narrowed to int.
		return (int) getWritableDatabase().insert(table, null, cv);
	}
	public void alterByID(String table, int id, String key, Object value)
	{
		ContentValues cv = new ContentValues();
		put(cv, key, value);
		getWritableDatabase().update(table, cv, "id = ?", new String[]{String.valueOf(id)});
	}
	public void deleteById(String table, int id)
	{
		getWritableDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
	}
	/** The cursor's columns come in the order of keys. */
	public Cursor get(String table, String address, String[] keys)
	{
		// Matches every row holding that address, so the cursor can have zero, one or several
		// rows.
		return getReadableDatabase().query(table, keys, "address = ?", new String[]{address}, null, null, null);
	}
	public Cursor get(String table, int id, String[] keys)
	{
		return getReadableDatabase().query(table, keys, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
	}
	public Cursor getAll(String table, String[] keys)
	{
		// Ordered by id, and AUTOINCREMENT ids only grow, so rows come back in the order they were
		// inserted.
		return getReadableDatabase().query(table, keys, null, null, null, null, "id");
	}
	/** True when a row holds every value in its column. */
	public boolean checkIfExist(String table, String[] columns, String[] values)
	{
		// Builds "col1 = ? AND col2 = ?" with one placeholder per column, so values needs one
		// entry per column in the same order; for BlackList it is just "address = ?".
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < columns.length; ++i)
		{
			where.append(i == 0 ? "" : " AND ").append(columns[i]).append(" = ?");
		}
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where.toString(), values) > 0;
	}
	/**
	 * Integers are stored as numbers and every other non-null value as its toString() text, so a
	 * Long 5 becomes the text "5" and a Boolean true the text "true".
	 */
	private static void put(ContentValues cv, String key, Object value)
	{
		if (value == null)
			cv.putNull(key);
		else if (value instanceof Integer)
			cv.put(key, (Integer) value);
		else
			cv.put(key, value.toString());
	}
}
