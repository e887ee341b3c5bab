/*
 * Stores and looks up refused device addresses in the BlackList table through the one MyDBHelper
 * it is given, so initDBHelper must run before newBlackList or checkIfExist, and closeDBHelper
 * both closes that helper and clears the field.
 */
package com.Galdarex.DB;

/**
 * Addresses that the scan receiver skips: the "never show" choice of the unpaired-device dialog.
 */
public class BlackList
{
	static final String TABLE_NAME = "BlackList";
	/**
	 * KEYS and TYPE pair by index, and MyDBHelper.onCreate joins them into the column list, so
	 * both arrays must keep the same length and order.
	 */
	static final String[] KEYS = new String[]{
		"id",
		"address",
		"name",
		"model",
		"state",
	};
	static final String[] TYPE = new String[]{
		"INTEGER PRIMARY KEY AUTOINCREMENT",
		"TEXT NOT NULL",
		"TEXT",
		"TEXT",
		"INTEGER",
	};
	private static MyDBHelper myDB = null;
	public static void initDBHelper(MyDBHelper mdb)
	{
		myDB = mdb;
	}
	public static void closeDBHelper()
	{
		myDB.close();
		myDB = null;
	}
	public static void newBlackList(String address, String name, String model, int state)
	{
		myDB.add(TABLE_NAME, new String[]{KEYS[1], KEYS[2], KEYS[3], KEYS[4]},
				new Object[]{address, name, model, state});
	}
	public static boolean checkIfExist(String address)
	{
		return myDB.checkIfExist(TABLE_NAME, new String[]{"address"}, new String[]{address});
	}
}
