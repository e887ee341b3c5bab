/*
 * The app's start on this machine: Robolectric stands in for the phone and its Bluetooth stack,
 * and stubs/LightStandIn for the light controllers. Launches MainActivity the way Android
 * launches it and prints what its screen shows. Run: see README.md.
 */
package com.Galdarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Smart_Switch.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// The adapter is turned on before launch so MainActivity starts with Bluetooth enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The launch intent comes from the manifest's launcher entry, so MainActivity gets the
		// intent a home-screen tap delivers.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// visible() attaches the window, which isShown() needs before it can report true.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher)
				.create().start().resume().visible();
		// Runs main-looper work queued during startup so the screen is read after it has filled
		// in.
		shadowOf(Looper.getMainLooper()).idle();
		Activity screen = main.get();

		StringBuilder out = new StringBuilder("\n===== main screen =====\n");
		out.append(((TextView) screen.findViewById(R.id.title)).getText()).append('\n');
		GridView grid = screen.findViewById(R.id.device_list);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.append("[light] ").append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name")).append('\n');
		TextView empty = screen.findViewById(R.id.empty_content);
		// The empty-list text is printed only while it is actually visible.
		if (empty.isShown())
			out.append(empty.getText()).append('\n');
		out.append("[button] ").append(((Button) screen.findViewById(R.id.btn_startSearch)).getText()).append('\n');
		System.out.println(out.append("=======================\n"));
		main.pause().stop().destroy();
	}
}
