/*
 * Preference screen for language, device renaming, device deletion and the about page. On API 11
 * and above it hands the whole screen to SettingFragement, passing itself in. Below that it loads
 * R.xml.preference and wires the entries itself. onResume rebuilds both device lists from
 * DeviceInfo.getAll() on the older path. onPause finishes the activity each time.
 */
package com.Galdarex.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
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

public class SettingActivity extends PreferenceActivity{

	private ListPreference languageBox;
	/**
	 * Filled only on the pre-API-11 path; on the fragment path they stay null.
	 */
	private PreferenceScreen about, deviceList, deleteList, settings, blackList;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 11 is the first Android level with fragments and PreferenceFragment.
		if (MyApp.SDK_VERSION >= 11) {
			SettingFragement sf = new SettingFragement();
			sf.setSettingActivity(SettingActivity.this);
			getFragmentManager().beginTransaction().replace(android.R.id.content, sf).commit();
		} else {
			addPreferencesFromResource(R.xml.preference);
			settings = 	(PreferenceScreen) findPreference("setting");
			deviceList = (PreferenceScreen) findPreference("device");
			deleteList = (PreferenceScreen) findPreference("delete");
			languageBox = (ListPreference) findPreference("language");
			about = (PreferenceScreen) findPreference("about");

			// about点击事件
			about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					Intent intent = new Intent(SettingActivity.this,
							AboutActivity.class);
					startActivity(intent);
					// Returning false leaves the click unconsumed, so default preference handling
					// still runs.
					return false;
				}
			});
			
			languageBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// "zh-cn" maps to Simplified Chinese, "zh-tw" to Taiwan and "en" to
					// English. Any other value leaves the configuration alone but still flags a
					// language change.
					String lan = newValue.toString();
					if(lan.equals("zh-cn")){
						switchLanguage(Locale.SIMPLIFIED_CHINESE);
					}else if(lan.equals("zh-tw")){
						switchLanguage(Locale.TAIWAN);
					}else if(lan.equals("en")){
						switchLanguage(Locale.ENGLISH);
					}
					MyApp.changeLanguage = true;
					MyApp.languageType = lan;

					// Finishing and restarting with the same intent rebuilds the screen, so its
					// text loads again under the new locale.
					Intent in = getIntent();
					SettingActivity.this.finish();
					startActivity(in);
					
					return true;
				}
			});
		}
	};
	
	@Override
	protected void onResume() {
		MyApp.Log("SettingActivity.onResume()~~~~~~~~~");
		super.onResume();
			if (MyApp.SDK_VERSION < 11) {
				getDeviceList();
				getDeleteList();
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		SettingActivity.this.finish();
	}

	/**
	 * Changes the shared Configuration's locale and applies it with updateConfiguration. Only
	 * resources loaded afterwards use the new language; views already inflated keep their old text
	 * until recreated.
	 */
	public void switchLanguage(Locale locale) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	@SuppressWarnings("deprecation")
	private void getDeviceList() {
			// Emptying the list first stops repeated onResume calls from adding duplicate entries.
			deviceList.removeAll();
			ArrayList<HashMap<String, Object>> ds = DeviceInfo.getAll();
			if (ds.isEmpty()) {
				// Placeholder entry with no key and no listener, so tapping it does nothing.
				final Preference p = new Preference(this);
				p.setTitle(R.string.empty_device);
				deviceList.addPreference(p);
			}else {			
				for(HashMap<String, Object> d : ds) {
					final Preference p = new Preference(this);
					// The key holds the database id as text; the dialog's Integer.valueOf turns it
					// back into a number for DeviceInfo.get.
					p.setKey(d.get("id").toString());
					p.setTitle((String) d.get("name"));			
					p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							final EditText et = new EditText(SettingActivity.this);
							et.setSingleLine();
							et.setText(p.getTitle());
							new AlertDialog.Builder(SettingActivity.this)
								.setTitle(R.string.alter_name_title)
								.setMessage(R.string.alter_name_content)
								.setView(et)
								.setCancelable(false)
								.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										String n_name = et.getText()
												.toString();
										// On an invalid name, checkName shows a toast and nothing
										// is saved.
										if(checkName(n_name)) {
											int id = Integer.valueOf(p.getKey());
											DeviceInfo info = DeviceInfo.get(id);
											info.setName(n_name);
											info.save();
											// Updates the visible entry in place instead of
											// rebuilding the list.
											p.setTitle(n_name);
											
											dialog.cancel();
										}
									}
								})
								.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {			
									@Override
									public void onClick(DialogInterface dialog,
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
	}
	
	@SuppressWarnings("deprecation")
	private void getDeleteList() {
		deleteList.removeAll();
		ArrayList<HashMap<String, Object>> ds = DeviceInfo.getAll();
		if (ds.isEmpty()) {
			Preference p = new Preference(this);
			p.setTitle(R.string.empty_device);
			deleteList.addPreference(p);
		}else {			
			for(HashMap<String, Object> d : ds) {
				final Preference p = new Preference(this);
				p.setKey(d.get("id").toString());
				p.setTitle((String) d.get("name"));			
				p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						new AlertDialog.Builder(SettingActivity.this)
							.setTitle(R.string.delete_device_title)
							.setMessage(R.string.delete_device_content)
							.setCancelable(false)
							.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										
										int id = Integer.valueOf(p.getKey());
										DeviceInfo info = DeviceInfo.get(id);
										// The entry is deleted, then saved.
										info.delete();
										info.save();
										
									dialog.cancel();
									// Calling onResume rebuilds both the rename and delete lists,
									// so the removed device disappears from each.
									onResume();
								}
							})
							.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {			
								@Override
								public void onClick(DialogInterface dialog,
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
	}

	/**
	 * Null returns false with no message. An empty string or one longer than 9 characters shows a
	 * toast and returns false. For example, "Kitchen01" (9 characters) passes and "LivingRoom"
	 * (10) fails.
	 */
	private boolean checkName(String name) {
		boolean valid = false ;
		if(name != null) {
			if(name.equals("")) {
				Toast.makeText(SettingActivity.this, 
						getString(R.string.empty_name), 
						Toast.LENGTH_LONG).show();
			}else if(name.length()>9){
				Toast.makeText(SettingActivity.this, 
						getString(R.string.tolong_name), 
						Toast.LENGTH_LONG).show();
			}else {
				valid = true;
			}
		}
		return valid;
	}
	
}
