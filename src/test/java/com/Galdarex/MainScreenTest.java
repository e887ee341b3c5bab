/*
 * Drives MainActivity through found devices, naming and pairing dialogs, taps, long presses, the
 * search button and unlocks in the background, with LightStandIn answering for the light at
 * ADDRESS. Each test checks the frames the light received and its isOpen value, what the database
 * row holds, which dialogs and toasts appear, and whether discovery runs.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Activities.SelectActivity;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Smart_Switch.R;
import com.Galdarex.stubs.LightStandIn;
import com.Galdarex.Task.ConnectManager;
import com.Galdarex.Task.TaskBuilder;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	@Test
	public void startShowsTheStoredLightsAndScans() {
		MainActivity screen = startMain();
		// With no stored rows the empty view shows, and auto search starts discovery without any
		// tap.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_content).getVisibility());
		await("discovery", () -> adapter().isDiscovering());

		DeviceInfo.newDeviceInfo("Kitchen", ADDRESS, "Smart Light");
		// A fresh activity reads the stored row; each grid item is a Map whose "name" key holds
		// the stored name.
		main.destroy();
		screen = startMain();
		GridView grid = screen.findViewById(R.id.device_list);
		assertEquals(View.GONE, screen.findViewById(R.id.empty_content).getVisibility());
		assertEquals("Kitchen", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
	}

	@Test
	public void foundLightIsQueriedNamedAndStored() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 3);
		light.isOpen = 5;
		light.powerWarm = 1;
		startMain();
		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));

		AlertDialog dialog = awaitDialog();
		// The dialog opens only after a frame went out, and index 3 of that first frame is 0x31.
		assertEquals(0x31, light.received.get(0)[3]);
		((EditText) shadowOf(dialog).getView()).setText("Kitchen");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// switches, is_open and power_warm come from the light's reply (3, 5 and 1), the name from
		// the dialog.
		DeviceInfo info = DeviceInfo.get(ADDRESS);
		assertEquals("Kitchen", info.getName());
		assertEquals(3, info.getSwitches());
		assertEquals(5, info.getIs_open());
		assertEquals(1, info.getPower_warm());
		GridView grid = main.get().findViewById(R.id.device_list);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void badNamesAndCancelStoreNothing() {
		LightStandIn.install(ADDRESS, 1);
		MainActivity screen = startMain();
		// An empty name and "LivingRoom" are each refused with their own toast, and no row is
		// stored.
		String[][] rejected = { { "", screen.getString(R.string.empty_name) },
				{ "LivingRoom", screen.getString(R.string.tolong_name) } };
		for (String[] name : rejected) {
			found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
			AlertDialog dialog = awaitDialog();
			((EditText) shadowOf(dialog).getView()).setText(name[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(name[1], ShadowToast.getTextOfLatestToast());
			assertFalse(DeviceInfo.checkIfExist(ADDRESS));
			// reset() makes awaitDialog wait for the next dialog instead of finding the one just
			// closed.
			ShadowAlertDialog.reset();
		}

		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		AlertDialog dialog = awaitDialog();
		// With isSearch true a finished scan would start a new one, but the open dialog holds
		// scanning off until Negative is pressed.
		MainActivity.isSearch = true;
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		settle();
		assertFalse("paused while the dialog is open", adapter().isDiscovering());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("scanning again", () -> adapter().isDiscovering());
		assertFalse(DeviceInfo.checkIfExist(ADDRESS));

		ShadowAlertDialog.reset();
		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		dialog = awaitDialog();
		settle();
		// Back closes the dialog the same way as Negative: no row, and scanning resumes.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(dialog.isShowing());
		await("scanning after Back", () -> adapter().isDiscovering());
		assertFalse(DeviceInfo.checkIfExist(ADDRESS));
	}

	@Test
	public void stateReplyOfAStoredLightUpdatesItsRow() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 2);
		light.isOpen = 3;
		light.isActive = 1;
		startMain();
		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		// stored while the query is on its way, as when an earlier reply was just named
		DeviceInfo.newDeviceInfo("Hall", ADDRESS, "Smart Light");

		// The reply fills in is_open 3, switches 2 and is_activated 1 on the row stored meanwhile,
		// keeps its name, and adds neither a second row nor a dialog.
		await("row updated", () -> DeviceInfo.get(ADDRESS).getIs_open() == 3);
		DeviceInfo info = DeviceInfo.get(ADDRESS);
		assertEquals(2, info.getSwitches());
		assertEquals(1, info.getIs_activated());
		assertEquals("Hall", info.getName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, DeviceInfo.getAll().size());
	}

	@Test
	public void unpairedLightOffersSettingsOrTheBlackList() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 1);
		MainActivity screen = startMain();
		found(device("SPP-CA01", BluetoothDevice.BOND_NONE));
		// For a device that is not paired, Positive opens the system Bluetooth settings.
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
				shadowOf(screen).getNextStartedActivity().getAction());

		ShadowAlertDialog.reset();
		found(device("SPP-CA01", BluetoothDevice.BOND_NONE));
		AlertDialog dialog = awaitDialog();
		((android.widget.CheckBox) shadowOf(dialog).getView()).setChecked(true);
		// Ticking the box before Negative puts ADDRESS on the BlackList, so the later bonded find
		// gets neither a dialog nor a frame.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		ShadowAlertDialog.reset();
		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(light.received.isEmpty());
	}

	@Test
	public void searchButtonStartsAndStopsAutoSearch() {
		MainActivity screen = startMain();
		Button search = screen.findViewById(R.id.btn_startSearch);
		// After one tap the label reads stop_search and a finished scan is followed by a new one;
		// after the second tap it reads search and no new scan starts.
		search.performClick();
		assertEquals(screen.getString(R.string.stop_search), search.getText().toString());
		settle();
		// The scan is ended by hand and its finish broadcast sent, so the restart decision can be
		// observed.
		adapter().cancelDiscovery();
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		await("discovery restarted", () -> adapter().isDiscovering());

		search.performClick();
		assertEquals(screen.getString(R.string.search), search.getText().toString());
		settle();
		adapter().cancelDiscovery();
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		settle();
		assertFalse(adapter().isDiscovering());
	}

	@Test
	public void tapSwitchesALightOnAndOff() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 1);
		startMain();
		store("Desk", 1, 0);
		GridView grid = main.get().findViewById(R.id.device_list);

		// A tap on a light that is off sends a frame with 4 at index 3 over a short link: light
		// and row turn to 1, the link closes by itself, and the grid image becomes ic_on34.
		grid.performItemClick(gridItem(0), 0, 0);
		await("light on", () -> DeviceInfo.get(ADDRESS).getIs_open() == 1);
		assertEquals(4, light.received.get(0)[3]);
		assertEquals(1, light.isOpen);
		await("link dropped", () -> MyApp.APP_STATE == MyApp.DISCONNECT);
		settle();
		assertEquals(R.drawable.ic_on34, ((Map<?, ?>) grid.getAdapter().getItem(0)).get("view_state"));

		// The second tap sends 5 at index 3 and brings light, row and image back to off.
		grid.performItemClick(gridItem(0), 0, 0);
		await("light off", () -> DeviceInfo.get(ADDRESS).getIs_open() == 0);
		assertEquals(5, light.received.get(1)[3]);
		assertEquals(0, light.isOpen);
		settle();
		assertEquals(R.drawable.ic_off33, ((Map<?, ?>) grid.getAdapter().getItem(0)).get("view_state"));
	}

	@Test
	public void longPressOpensTheLightsSwitches() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 3);
		startMain();
		store("Desk", 3, 5);
		// The intent carries the stored address, is_open 5 and 3 switches, plus is_active 0 from
		// the row; unlike a tap, the link stays open.
		Intent select = longPress();
		assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(ADDRESS, select.getStringExtra("address"));
		assertEquals(5, select.getIntExtra("is_open", -1));
		assertEquals(3, select.getIntExtra("switche", -1));
		assertEquals(0, select.getIntExtra("is_active", -1));
		assertEquals("the long link stays", MyApp.CONNECTED, MyApp.APP_STATE);

		// Once the light leaves range the reader's read fails while its socket is still the
		// current one, so DISCONNECT is posted and scanning resumes.
		light.inRange = false;
		await("link dropped by the light", () -> MyApp.APP_STATE == MyApp.DISCONNECT);
		await("scanning again", () -> adapter().isDiscovering());
	}

	@Test
	public void lightThatDoesNotAnswerTimesOut() {
		// Nothing is installed at ADDRESS, so the connect fails within ConnectWorker's 5000 ms
		// limit and the timeout toast appears.
		MainActivity screen = startMain();
		store("Desk", 1, 0);
		GridView grid = screen.findViewById(R.id.device_list);
		grid.performItemClick(gridItem(0), 0, 0);

		await("timeout toast", () -> screen.getString(R.string.connect_timeout)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MyApp.DISCONNECT, MyApp.APP_STATE);
		// A failed connect leaves the row off and lets scanning start again.
		assertEquals(0, DeviceInfo.get(ADDRESS).getIs_open());
		await("scanning again", () -> adapter().isDiscovering());
	}

	@Test
	public void replyWithAnErrorFlagDropsTheShortLink() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 1);
		startMain();
		// Incrementing the last byte of the frame that switches a light on gives one the light
		// receives but does not act on.
		byte[] broken = TaskBuilder.buildTask((byte) 4);
		broken[15]++;
		// isListen true starts the reader thread, so the light's answer reaches the connect
		// thread.
		ConnectManager.connect(null, ADDRESS, true);
		ConnectManager.send(broken);

		await("the broken frame", () -> light.received.size() == 1);
		await("link dropped", () -> MyApp.APP_STATE == MyApp.DISCONNECT);
		assertEquals("a bad frame switches nothing", 0, light.isOpen);
	}

	@Test
	public void inTheBackgroundAFoundLightGoesOnAtUnlock() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 1);
		MainActivity screen = startMain();
		store("Porch", 1, 0);
		// pause and stop put the app in the background while discovery keeps running.
		main.pause().stop();
		settle();
		assertTrue(adapter().isDiscovering());

		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		// The find connects in the background, and the unlock broadcast then sends 4 and saves
		// is_open 1.
		await("connected in the background", () -> MyApp.isconnect);
		screen.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		await("light on", () -> light.isOpen == 1);
		assertEquals(4, light.received.get(0)[3]);
		assertEquals(1, DeviceInfo.get(ADDRESS).getIs_open());
		await("link dropped", () -> MyApp.APP_STATE == MyApp.DISCONNECT);
	}

	@Test
	public void unlockAfterABackgroundQueryOfAnUnstoredLightSendsNothing() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 1);
		MainActivity screen = startMain();
		main.pause().stop();
		settle();

		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		// An unstored light gets only the one frame sent on discovery; the unlock adds none and
		// stores nothing.
		await("queried in the background", () -> MyApp.isconnect && light.received.size() == 1);
		settle();
		screen.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		assertEquals(1, light.received.size());
		assertEquals(0, light.isOpen);
		assertFalse(DeviceInfo.checkIfExist(ADDRESS));
	}

	@Test
	public void withSmartOnOffTheBackgroundDoesNothing() {
		LightStandIn.Light light = LightStandIn.install(ADDRESS, 1);
		MainActivity screen = startMain();
		store("Porch", 1, 0);
		// With the "autosearch" preference off before the screen stops, a background find and an
		// unlock send no frame and change no row.
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("autosearch", false).commit();
		main.pause().stop();
		found(device("SPP-CA01", BluetoothDevice.BOND_BONDED));
		screen.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		assertTrue(light.received.isEmpty());
		assertEquals(0, DeviceInfo.get(ADDRESS).getIs_open());
	}

	@Test
	public void backKeyGoesHomeAndKeepsTheAppRunning() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.home";
		launcher.activityInfo.name = "com.example.home.Home";
		// Registers a home activity so the home intent resolves; Back then starts it, and the
		// screen is not finished.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
		MainActivity screen = startMain();

		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.example.home.Home", started.getComponent().getClassName());
		assertFalse(screen.isFinishing());
	}
}
