/*
 * Maps one row of the DeviceInfo table to an object and routes every read and write through a
 * static MyDBHelper, which initDBHelper must set first. KEYS and TYPE are parallel arrays with the
 * id column first, and every cursor read uses column positions in that same order. newDeviceInfo
 * builds a record and inserts it, and save inserts while id is 0 and otherwise rewrites each
 * non-id column. The static getters return single records, single columns or whole-table maps for
 * list screens, and most entry points return null or do nothing while the helper is unset.
 */
package com.Galdarex.DB;

import android.database.Cursor;
import android.util.Log;

import com.Galdarex.App.MyApp;
import com.Galdarex.Smart_Switch.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DeviceInfo
{
	/**
	 * An id of 0 marks a record that has not been stored yet; save relies on this to choose insert
	 * over update.
	 */
	private int id = 0;
	private String name;
	private String address;
	private int is_open;
	private String model;
	private int is_activated;
	private String first_use;
	static final String TABLE_NAME = "DeviceInfo";
	/**
	 * Order matters: index 0 is the id, and positions 1 to 10 match the values array in save and
	 * the column indexes read in get and getAll.
	 */
	static final String[] KEYS = new String[]{
		"id",
		"name",
		"address",
		"is_open",
		"model",
		"is_activated",
		"first_use",
		"state",
		"last_active",
		"switches",
		"power_warm",
	};
	/**
	 * The type text for the KEYS entry at the same index; both arrays must keep the same length.
	 */
	static final String[] TYPE = new String[]{
		"INTEGER PRIMARY KEY AUTOINCREMENT",
		"TEXT NOT NULL",
		"TEXT NOT NULL",
		"INTERGER",
		"TEXT",
		"INTERGER",
		"TEXT NOT NULL",
		"INTERGER",
		"INTERGER",
		"INTERGER",
		"INTERGER",
	};
	/**
	 * Shared by all instances and static methods; closeDBHelper sets it back to null, after which
	 * the guarded methods stop returning data.
	 */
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
	public static DeviceInfo newDeviceInfo(String name, String address, String model)
	{
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.id = 0;
		deviceInfo.name = name;
		deviceInfo.address = address;
		deviceInfo.is_open = 0;
		deviceInfo.model = model;
		deviceInfo.is_activated = 0;
		// The creation time is stored as text in yyyy-MM-dd HH:mm:ss form, using the default time
		// zone.
		deviceInfo.first_use = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		deviceInfo.state = 0;
		deviceInfo.lastActive = 0;
		deviceInfo.switches = 0;
		deviceInfo.power_warm = 0;
		// Because id is 0 here, save inserts the row and keeps the id that add returns.
		deviceInfo.save();
		return deviceInfo;
	}
	public void save()
	{
		ArrayList<String> a_keys = new ArrayList<String>();
		// Copies KEYS[1] through KEYS[10] and skips the id, so keys[i] names values[i]; with 11
		// KEYS the loop runs 10 times.
		for (int i = 0, len = KEYS.length - 1; i < len; ++i)
		{
			a_keys.add(KEYS[i + 1]);
		}
		Object[] values = new Object[]{
				name,
				address,
				is_open,
				model,
				is_activated,
				first_use,
				state,
				lastActive,
				switches,
				power_warm,
		};
		String[] keys  = new String[values.length];
		a_keys.toArray(keys);
		// An id of 0 inserts one row; any other id updates the ten columns through ten separate
		// alterByID calls.
		if (id == 0)
		{
			id = myDB.add(TABLE_NAME, keys, values);
		}
		else
		{
			for (int i = 0; i < keys.length; ++i)
			{
				myDB.alterByID(TABLE_NAME, id, keys[i], values[i]);
			}
		}
	}
	public void delete()
	{
		if (myDB == null)
			return;
		// A record with an id below 1 was never inserted, so nothing is deleted and an error is
		// logged.
		if (id < 1)
		{
			Log.e(MyApp.TAG, "id must larger than 0");
			return;
		}
		myDB.deleteById(TABLE_NAME, id);
	}
	public static void delete(int id)
	{
		if (myDB == null)
			return;
		if (id < 1)
		{
			Log.e(MyApp.TAG, "id must larger than 0");
			return;
		}
		myDB.deleteById(TABLE_NAME, id);
	}
	/**
	 * Looks up by address instead of id and uses only the first row the cursor returns; a missing
	 * row logs an error and yields null.
	 */
	public static synchronized DeviceInfo get(String address)
	{
		if (myDB == null)
			return null;
		DeviceInfo deviceInfo = new DeviceInfo();
		Cursor res = myDB.get(TABLE_NAME, address, KEYS);
		if (res.moveToFirst())
		{
			deviceInfo.id = res.getInt(0);
			deviceInfo.name = res.getString(1);
			deviceInfo.address = res.getString(2);
			deviceInfo.is_open = res.getInt(3);
			deviceInfo.model = res.getString(4);
			deviceInfo.is_activated = res.getInt(5);
			deviceInfo.first_use = res.getString(6);
			deviceInfo.state = res.getInt(7);
			deviceInfo.lastActive = res.getInt(8);
			deviceInfo.switches = res.getInt(9);
			deviceInfo.power_warm = res.getInt(10);
		}
		else
		{
			Log.e(MyApp.TAG, "no such deviceInfo, maybe id is too large.");
			deviceInfo = null;
		}
		res.close();
		return deviceInfo;
	}
	public static synchronized DeviceInfo get(int id)
	{
		if (myDB == null)
			return null;
		DeviceInfo deviceInfo = new DeviceInfo();
		Cursor res = myDB.get(TABLE_NAME, id, KEYS);
		if (res.moveToFirst())
		{
			deviceInfo.id = res.getInt(0);
			deviceInfo.name = res.getString(1);
			deviceInfo.address = res.getString(2);
			deviceInfo.is_open = res.getInt(3);
			deviceInfo.model = res.getString(4);
			deviceInfo.is_activated = res.getInt(5);
			deviceInfo.first_use = res.getString(6);
			deviceInfo.state = res.getInt(7);
			deviceInfo.lastActive = res.getInt(8);
			deviceInfo.switches = res.getInt(9);
			deviceInfo.power_warm = res.getInt(10);
		}
		else
		{
			Log.e(MyApp.TAG, "no such deviceInfo, maybe id is too large.");
			deviceInfo = null;
		}
		res.close();
		return deviceInfo;
	}
	/**
	 * Returns an empty list for an empty table and null only while the helper is unset;
	 * getAllMacAddress does the same for the address column.
	 */
	public static ArrayList<String> getAllName() 
	{
		if (myDB == null)
			return null;
		ArrayList<String> names_array = new ArrayList<String>();
		Cursor cur = myDB.getAll(TABLE_NAME, new String[] {
				"name"
		});
		if (cur.moveToFirst())
		{
			do
			{
				names_array.add(cur.getString(0));
			}while (cur.moveToNext());
		}
		cur.close();
		return names_array;
	}
	public static ArrayList<String> getAllMacAddress()
	{
		if (myDB == null)
			return null;
		ArrayList<String> names_array = new ArrayList<String>();
		Cursor cur = myDB.getAll(TABLE_NAME, new String[] {
				"address"
		});
		if (cur.moveToFirst())
		{
			do
			{
				names_array.add(cur.getString(0));
			}while (cur.moveToNext());
		}
		cur.close();
		return names_array;
	}
	public static boolean checkIfExist(String address)
	{
		return myDB.checkIfExist(TABLE_NAME, new String[]{"address"}, new String[]{address});
	}
	public static ArrayList<HashMap<String, Object>> getAll()
	{
		if (myDB == null)
			return null;
		ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
		Cursor c = myDB.getAll(TABLE_NAME, KEYS);
		if (c.moveToFirst())
		{
			do
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", c.getInt(0));
				map.put("name", c.getString(1));
				map.put("address", c.getString(2));
				map.put("is_open", c.getInt(3));
				map.put("model", c.getString(4));
				map.put("is_activated", c.getInt(5));
				map.put("first_use", c.getString(6));
				int nstate = c.getInt(7);
				map.put("state", nstate);
				map.put("last_active", c.getInt(8));
				map.put("switches", c.getInt(9));
				map.put("power_warm", c.getInt(10));
				// view_state picks the list icon: state 0 gets the off icon, while 1, 2 or any
				// other value gets the on icon.
				switch (nstate)
				{
				case 0:
					map.put("view_state", R.drawable.ic_off33);
					break;
				case 1:
					map.put("view_state", R.drawable.ic_on34);
					break;
				default:
					map.put("view_state", R.drawable.ic_on34);
					break;
				}
				res.add(map);
			} while (c.moveToNext());
		}
		c.close();
		return res;
	}
	@Override
	public boolean equals(Object o) {
		// Equality depends only on address, so two records with different ids but the same address
		// compare equal.
		return ((DeviceInfo)o).address.equals(this.address);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIs_open() {
		return is_open;
	}
	/**
	 * is_open drives state only while the device is not activated: with is_activated at 1,
	 * setIs_open(1) leaves state at 2.
	 */
	public void setIs_open(int is_open) {
		this.is_open = is_open;
		if (is_activated == 0)
			state = is_open;
	}
	public int getIs_activated() {
		return is_activated;
	}
	/**
	 * A value of 1 stamps lastActive and sets state to 2; any other value resets state to 0
	 * whatever is_open holds. No setter here writes to the database, so call save afterwards.
	 */
	public void setIs_activated(int is_activated) {
		this.is_activated = is_activated;
		if (is_activated == 1) {
			this.setLastActive();
			state = 2;
		} else {
			state = 0;
		}
	}
	public int getId() {
		return id;
	}
	public String getAddress() {
		return address;
	}
	public String getModel() {
		return model;
	}
	public String getFirst_use() {
		return first_use;
	}
	public void setLastActive() {
		// Unix time in seconds, narrowed to int to match the integer last_active column.
		this.lastActive = (int) (System.currentTimeMillis() / 1000);
	}
	public int getLastActive() {
		return lastActive;
	}
	public void setSwitches(int switches) {
		this.switches = switches;
	}
	public int getSwitches() {
		return switches;
	}
	public void setPower_warm(int power_warm) {
		this.power_warm = power_warm;
	}
	public int getPower_warm() {
		return power_warm;
	}
	/**
	 * Set only as a side effect of setIs_open and setIs_activated, and stored in column 7.
	 */
	private int state; // 0关 1开 2已激活
	private int lastActive;
	private int switches;
	private int power_warm;
}
