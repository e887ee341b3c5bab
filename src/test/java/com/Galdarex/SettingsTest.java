/*
 * Drives SettingActivity through Robolectric. The menu key on the main screen yields the intent
 * that each test uses to build the settings screen. Helpers then click preferences through their
 * listeners and confirm the latest AlertDialog to rename or delete the first stored light.
 * Assertions check both the DeviceInfo store and the preference titles the settings rebuild
 * afterwards. A language change must finish and reopen the settings, and the main screen, when
 * resumed, must finish and come back in the chosen language.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Galdarex.Activities.AboutActivity;
import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Activities.SettingActivity;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Smart_Switch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	/**
	 * Set by each test before find, rename or deleteFirst run; those helpers read it and throw
	 * NullPointerException if it is still null.
	 */
	private SettingActivity settings;

	/** The menu key on the main screen opens the settings. */
	private Intent menuKey() {
		MainActivity screen = startMain();
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		// The main screen's startActivity is only recorded here, so the intent is taken and handed
		// to buildActivity, giving SettingActivity the exact intent the menu key produced.
		Intent in = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), in.getComponent().getClassName());
		return in;
	}

	/** A preference of the settings fragment, or of the activity itself before API 11. */
	private Preference find(String key) {
		// Null when the activity holds its preferences itself, as on the SDK_VERSION 10 path;
		// otherwise the cast assumes the content fragment is a PreferenceFragment.
		Fragment f = settings.getFragmentManager().findFragmentById(android.R.id.content);
		return f == null ? settings.findPreference(key) : ((PreferenceFragment) f).findPreference(key);
	}

	/**
	 * Assumes the preference is a group with at least one child; otherwise the cast or
	 * getPreference(0) throws. After the last light is deleted the group still holds one entry
	 * titled empty_device.
	 */
	private static Preference first(Preference list) {
		return ((PreferenceGroup) list).getPreference(0);
	}

	/**
	 * Calls the listener directly instead of going through the list view, and throws
	 * NullPointerException if no click listener is set.
	 */
	private static void click(Preference p) {
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	private void rename(String name) {
		click(first(find("device")));
		// The cast below assumes the dialog's custom view is the EditText itself, not a layout
		// around it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void deleteFirst() {
		click(first(find("delete")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void settingsRenameAndDeleteLights() {
		Intent in = menuKey();
		store("Desk", 1, 0);
		settings = Robolectric.buildActivity(SettingActivity.class, in).setup().get();
		assertEquals("Desk", first(find("device")).getTitle());

		// "" gives the empty_name toast and "LivingRoom" (10 characters) the tolong_name toast,
		// and the stored name stays "Desk", so a rejected name changes nothing. "Lamp" (4
		// characters) is accepted.
		rename("");
		assertEquals(settings.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
		rename("LivingRoom");
		assertEquals(settings.getString(R.string.tolong_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Desk", DeviceInfo.get(ADDRESS).getName());
		rename("Lamp");
		assertEquals("Lamp", DeviceInfo.get(ADDRESS).getName());
		assertEquals("Lamp", first(find("device")).getTitle());

		// With the only light gone, both lists fall back to a single empty_device entry, which
		// first() reads.
		deleteFirst();
		assertTrue(DeviceInfo.getAll().isEmpty());
		assertEquals(settings.getString(R.string.empty_device), first(find("device")).getTitle());
		assertEquals(settings.getString(R.string.empty_device), first(find("delete")).getTitle());
	}

	@Test
	public void beforeApi11SettingsBuildTheirOwnLists() {
		Intent in = menuKey();
		store("Desk", 1, 0);
		// Set before buildActivity because setup() runs onCreate, which must already see version
		// 10 for the activity to build its own lists and leave find() with a null fragment.
		MyApp.SDK_VERSION = 10;
		settings = Robolectric.buildActivity(SettingActivity.class, in).setup().get();

		rename("Lamp");
		assertEquals("Lamp", DeviceInfo.get(ADDRESS).getName());
		deleteFirst();
		assertTrue(DeviceInfo.getAll().isEmpty());
		assertEquals(settings.getString(R.string.empty_device), first(find("device")).getTitle());
		click(find("about"));
		assertEquals(AboutActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void languageRestartsTheMainScreenInTheChosenLanguage() {
		settings = Robolectric.buildActivity(SettingActivity.class, menuKey()).setup().get();
		// The main screen is stopped as it would be behind the settings, so the later
		// restart().resume() runs its return path after the language change.
		main.pause().stop();
		ListPreference language = (ListPreference) find("language");
		// Returning true means the listener accepts the new value.
		assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "zh-cn"));
		assertTrue(settings.isFinishing());
		Intent reopened = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), reopened.getComponent().getClassName());

		main.restart().resume();
		// On resume after the change the main screen finishes itself; the intent it started builds
		// a fresh main screen, whose search button must show the zh-cn text.
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		assertEquals("搜索", ((Button) main.get().findViewById(R.id.btn_startSearch)).getText().toString());

		settings = Robolectric.buildActivity(SettingActivity.class, reopened).setup().get();
		language = (ListPreference) find("language");
		// A second change, now to zh-tw, must switch the settings' own resources at once.
		language.getOnPreferenceChangeListener().onPreferenceChange(language, "zh-tw");
		assertEquals("搜尋", settings.getString(R.string.search));
	}

	@Test
	public void aboutEntryOpensAboutActivity() {
		settings = Robolectric.buildActivity(SettingActivity.class, menuKey()).setup().get();
		Fragment f = settings.getFragmentManager().findFragmentById(android.R.id.content);
		// Clicking the ListView row exercises the fragment's real click path, unlike click(); rows
		// are matched by identity with the Preference object. If no row matches, nothing starts
		// and getNextStartedActivity gives null.
		ListView list = f.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == find("about"))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		Intent about = shadowOf(settings).getNextStartedActivity();
		// resolveActivity maps the intent to the activity that would handle it, so the check holds
		// whether the intent names the class or only an action.
		assertEquals(AboutActivity.class.getName(),
				settings.getPackageManager().resolveActivity(about, 0).activityInfo.name);

		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(screen.getString(R.string.about), screen.getTitle().toString());
		assertEquals(screen.getString(R.string.presentation),
				((TextView) screen.findViewById(R.id.txt_content)).getText().toString());
	}
}
