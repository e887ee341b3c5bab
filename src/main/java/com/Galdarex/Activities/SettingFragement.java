/*
 * Builds the settings screen from R.xml.preference. It keeps two preference groups, one for
 * renaming stored devices and one for deleting them, and rebuilds both from DeviceInfo.getAll() on
 * every resume. Picking a language entry changes the resource locale, raises MyApp.changeLanguage
 * and restarts the host activity with its own intent, so strings reload in the new language. The
 * host must be handed in through setSettingActivity before onResume or any language change runs,
 * because list items, dialogs, toasts and the restart all go through that reference. Renames and
 * deletions are written straight to the database through DeviceInfo.
 */
package com.Galdarex.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.Toast;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Smart_Switch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 设置
 */
@SuppressLint("NewApi")
public class SettingFragement extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	public static final String About_Activity="Activity.intent.action.AboutActivity";
	private PreferenceScreen deviceList;
	private PreferenceScreen deleteList;
	private PreferenceScreen auto;
	private ListPreference languageBox;
	/**
	 * Supplied only through setSettingActivity and never taken from getActivity(), so it stays
	 * null until that setter is called.
	 */
	private Activity settingActivity;
	private PreferenceScreen blackList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.title);
		addPreferencesFromResource(R.xml.preference);
		// The keys "device", "delete", "language" and "auto" must exist in the XML with these
		// preference types, otherwise the casts or the listener calls fail during creation.
		deviceList = (PreferenceScreen) this.findPreference("device");
		// onPreferenceClick returns false, so the click counts as unhandled and the nested screens
		// still open by default.
		deviceList.setOnPreferenceClickListener(this);
		deleteList = (PreferenceScreen) this.findPreference("delete");
		deleteList.setOnPreferenceClickListener(this);

		languageBox = (ListPreference) this.findPreference("language");

		auto = (PreferenceScreen) this.findPreference("auto");

		this.languageBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Only "zh-cn", "zh-tw" and "en" change the locale; any other value skips
						// the switch but still sets the flag and restarts the activity.
						String lan = newValue.toString();
						if (lan.equals("zh-cn")) {
							switchLanguage(Locale.SIMPLIFIED_CHINESE);
						} else if (lan.equals("zh-tw")) {
							switchLanguage(Locale.TAIWAN);
						} else if (lan.equals("en")) {
							switchLanguage(Locale.ENGLISH);
						}
						MyApp.changeLanguage = true;

						// Finishing the host and starting it with the same intent recreates its
						// views under the new configuration; returning true lets the
						// ListPreference keep the chosen value.
						Intent in = settingActivity.getIntent();
						settingActivity.finish();
						startActivity(in);
						return true;
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume keeps both lists matched to the database, including right
		// after a deletion, which calls this method directly.
		refresh();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		return false;
	}

	public void setSettingActivity(Activity settingActivity) {
		this.settingActivity = settingActivity;
	}

	/**
	 * Writes the locale into the shared resource configuration and applies it with
	 * updateConfiguration; only resources loaded afterwards use it, which is why the caller
	 * restarts the activity.
	 */
	public void switchLanguage(Locale locale) {
		// 将获得的locale设置为当前设备的Locale
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * 获取设备列表的每一项，并且为每一项设置属性及响应
	 */
	private void getDeviceList() {
		// Clearing first is needed because refresh runs on every resume and adds a new preference
		// per row, which would otherwise duplicate entries.
		deviceList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo
				.getAll();
		// With no rows, a single placeholder with no key and no listener is shown.
		if (ds.isEmpty()) {
			Preference p = new Preference(settingActivity);
			p.setTitle(R.string.empty_device);
			deviceList.addPreference(p);
		} else
		for (HashMap<String, Object> d  : ds) {
			final Preference p = new Preference(settingActivity);
			// The row id is stored as the key so the click handler can reload the record: id 7
			// becomes key "7", and Integer.valueOf turns it back into 7.
			p.setKey(d.get("id").toString());
			p.setTitle((String)d.get("name"));
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					final EditText et = new EditText(settingActivity);
					et.setSingleLine();
					// The edit box is seeded from the shown title, not from a fresh database read.
					et.setText(p.getTitle());

					new AlertDialog.Builder(settingActivity)
							.setTitle(R.string.alter_name_title)
							.setMessage(R.string.alter_name_content)
							.setView(et)
							.setCancelable(false)
							.setPositiveButton(R.string.positive,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String n_name = et.getText().toString();
											// An invalid name saves nothing and leaves the title
											// as it was; only a toast is shown.
											if (checkName(n_name)) {
												// Reloads the record by id, renames it, saves it and
												// updates this title in place; the matching entry in
												// the delete list keeps its old title until the next
												// refresh.
												int id = Integer.valueOf(p.getKey());
												DeviceInfo n_device = DeviceInfo.get(id);
												n_device.setName(n_name);
												n_device.save();
												p.setTitle(n_name);
												dialog.cancel();
											}
										}
									})
							.setNegativeButton(R.string.negative,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
					return false;
				}
			});
			deviceList.addPreference(p);
		}
	}

	/**
	 * 获取删除列表的每一项，并对每一项进行配置，一起绑定响应信息
	 */
	private void getDeleteList() {
		deleteList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo
				.getAll();
		if (ds.isEmpty()) {
			Preference p = new Preference(settingActivity);
			p.setTitle(R.string.empty_device);
			deleteList.addPreference(p);
		} else
		for (HashMap<String, Object> d  : ds) {
			final Preference p = new Preference(settingActivity);
			p.setKey(d.get("id").toString());
			p.setTitle((String)d.get("name"));
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					new AlertDialog.Builder(settingActivity)
							.setTitle(R.string.delete_device_title)
							.setMessage(R.string.delete_device_content)
							.setCancelable(false)
							.setPositiveButton(R.string.positive,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The record is loaded by the id in the key, removed,
											// and then onResume rebuilds both lists so the device
											// disappears from each.
											int id = Integer.valueOf(p.getKey());
											DeviceInfo n_device = DeviceInfo.get(id);
											n_device.delete();
											n_device.save();
											dialog.cancel();
											onResume();
										}
									})
							.setNegativeButton(R.string.negative,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
					return false;
				}
			});
			deleteList.addPreference(p);
		}
	}

	/**
	 * 刷新界面
	 */
	private void refresh()
	{
		getDeviceList();
		getDeleteList();
	}

	/**
	 * Accepts names of 1 to 9 characters: "" shows the empty-name toast, a 10-character name shows
	 * the too-long toast, and null is rejected with no toast.
	 */
	private boolean checkName(String name)
	{
		if (name != null) {
			if (name.equals(""))
				Toast.makeText(settingActivity, getString(R.string.empty_name), Toast.LENGTH_LONG).show();
			else if (name.length() > 9)
				Toast.makeText(settingActivity, getString(R.string.tolong_name), Toast.LENGTH_LONG).show();
			else return true;
		}
		return false;
	}
}
