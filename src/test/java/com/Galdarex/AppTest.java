/*
 * Base class for the Robolectric tests. Before each test Bluetooth is on, LightStandIn is reset
 * and the MyApp flags start at auto search on and not connected; after it, pending work settles
 * and the main screen is destroyed. Work crosses the main looper, the connect thread's looper and
 * plain background threads, so the helpers mix looper idling with real sleeps: settle runs a fixed
 * number of rounds, and await polls a condition until a deadline.
 */
package com.Galdarex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Smart_Switch.R;
import com.Galdarex.stubs.LightStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

/** The phone: Bluetooth on, the main screen started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String ADDRESS = "00:11:22:33:44:55";

	protected ActivityController<MainActivity> main;

	@Before
	public void phone() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		LightStandIn.reset();
		MyApp.Setting.isAutoSearch = true;
		MyApp.isconnect = false;
		MyApp.changeLanguage = false;
	}

	@After
	public void shutDown() {
		// Outstanding work runs first, so the destroy does not overlap a request still on the
		// connect thread.
		settle();
		if (main != null)
			main.destroy();
	}

	protected MainActivity startMain() {
		// setup() takes the activity through create, start and resume, and the ACTION_MAIN intent
		// matches a start from the launcher.
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		settle();
		return main.get();
	}

	/** Stores a light at ADDRESS; the main screen shows it when it resumes. */
	protected DeviceInfo store(String name, int switches, int isOpen) {
		DeviceInfo info = DeviceInfo.newDeviceInfo(name, ADDRESS, "Smart Light");
		info.setSwitches(switches);
		info.setIs_open(isOpen);
		info.save();
		main.pause().resume();
		settle();
		return info;
	}

	/** Long-presses the first light; returns the screen the main screen then asks for. */
	protected Intent longPress() {
		MainActivity screen = main.get();
		// Calls the long-click listener directly with the first laid-out child, so the grid must
		// already hold a light at position 0.
		screen.onItemLongClick(screen.findViewById(R.id.device_list), gridItem(0), 0, 0);
		await("SelectActivity", () -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	protected static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	protected static BluetoothDevice device(String name, int bondState) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	/** The scan reports device, as Bluetooth discovery does. */
	protected void found(BluetoothDevice device) {
		main.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	protected View gridItem(int position) {
		GridView grid = main.get().findViewById(R.id.device_list);
		// Grid children exist only after a layout pass, so without measure and layout getChildAt
		// returns null; a 1080 by 1920 pixel box gives room for the first cells.
		grid.measure(1080, 1920);
		grid.layout(0, 0, 1080, 1920);
		return grid.getChildAt(position);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the connect thread, the link and the main screen work for a while. */
	protected static void settle() {
		// Eight rounds with a 25 ms sleep each give background threads at least 200 ms of real
		// time, with every queue idled between sleeps.
		for (int i = 0; i < 8; i++) {
			idle();
			// Loopers whose threads have already ended are left alone.
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
					shadowOf(looper).idle();
			pause(25);
		}
	}

	protected static void await(String what, BooleanSupplier condition) {
		// The 15000 ms limit leaves room for ConnectWorker's 5000 ms connect timeout; each check
		// idles the main looper and then sleeps 10 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("waited for " + what);
			idle();
			pause(10);
		}
	}

	protected static AlertDialog awaitDialog() {
		await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, since sleep cleared it when it threw.
			Thread.currentThread().interrupt();
		}
	}
}
