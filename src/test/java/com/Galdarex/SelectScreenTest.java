/*
 * Opens SelectActivity as MainActivity asks for it, from a long press on a stored light with three
 * switches. The tests check which switch controls show, which frames each control sends, what the
 * replies save, and how Back and the settings button leave the screen.
 */
package com.Galdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.Galdarex.Activities.MainActivity;
import com.Galdarex.Activities.SelectActivity;
import com.Galdarex.Activities.SettingActivity;
import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Gui.SwitchView;
import com.Galdarex.Smart_Switch.R;
import com.Galdarex.stubs.LightStandIn;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SelectScreenTest extends AppTest {

	private LightStandIn.Light light;

	/** Long-presses the stored light and opens the screen that the main screen asks for. */
	private SelectActivity openSelect() {
		light = LightStandIn.install(ADDRESS, 3);
		light.isActive = 1;
		startMain();
		store("Desk", 3, 0);
		Intent in = longPress();
		// The main screen is paused by hand, as it would be when the new screen comes forward.
		main.pause();
		ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class, in).setup();
		// The screen's own first frame asks the light for its state, and the wait ends once the
		// reply has saved is_activated 1.
		await("state query answered", () -> DeviceInfo.get(ADDRESS).getIs_activated() == 1);
		return select.get();
	}

	@Test
	public void eachSwitchSendsItsCommandAndTheReplyIsSaved() {
		SelectActivity select = openSelect();
		assertEquals(0x31, light.received.get(0)[3]);
		// With three switches, btn_switch2 to btn_switch4 and txt_switch4 show and btn_switch5
		// stays invisible.
		for (int id : new int[] { R.id.btn_switch2, R.id.btn_switch3, R.id.btn_switch4, R.id.txt_switch4 })
			assertEquals(View.VISIBLE, select.findViewById(id).getVisibility());
		assertEquals(View.INVISIBLE, select.findViewById(R.id.btn_switch5).getVisibility());

		// btn_switch3 sends 4 with 2 at index 4, and the light and the row then both hold 2.
		select.findViewById(R.id.btn_switch3).performClick();
		await("switch 2 on", () -> DeviceInfo.get(ADDRESS).getIs_open() == 2);
		assertEquals(4, light.received.get(1)[3]);
		assertEquals(2, light.received.get(1)[4]);
		assertEquals(2, light.isOpen);

		select.findViewById(R.id.btn_switch3).performClick();
		await("switch 2 off", () -> light.isOpen == 0);
		assertEquals(5, light.received.get(2)[3]);
		await("mask saved", () -> DeviceInfo.get(ADDRESS).getIs_open() == 0);

		// btn_switch1 sends with 0 at index 4 and turns all three on: the light reads 7 while the
		// row is saved as 0x0f.
		select.findViewById(R.id.btn_switch1).performClick();
		await("all on", () -> light.isOpen == 7);
		assertEquals(0, light.received.get(3)[4]);
		await("all saved", () -> DeviceInfo.get(ADDRESS).getIs_open() == 0x0f);
		settle();
		SwitchView four = select.findViewById(R.id.btn_switch5);
		assertEquals(R.drawable.ic_on, shadowOf(four.getDrawable()).getCreatedFromResId());
		// btn_switch5's image follows the saved reply, and only the four frames above went out.
		assertEquals("the others follow without commands", 4, light.received.size());
		select.findViewById(R.id.btn_switch1).performClick();
		await("all off", () -> light.isOpen == 0);
		assertEquals(5, light.received.get(4)[3]);
		assertEquals(0, light.received.get(4)[4]);
		assertEquals(5, light.received.size());
		assertEquals(R.drawable.ic_off, shadowOf(four.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backHidesTheScreenAndMainScanningResumes() {
		SelectActivity select = openSelect();
		MainActivity.isSearch = false;
		// idleFor moves the main looper 600 ms ahead, so delayed posts due by then run; afterwards
		// the screen is finishing and MainActivity.isSearch is true again.
		select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(select.isFinishing());
		assertTrue(MainActivity.isSearch);

		// Resuming the main screen restarts scanning and ends the long link.
		main.resume();
		await("main scanning", () -> adapter().isDiscovering());
		await("link dropped", () -> MyApp.APP_STATE == MyApp.DISCONNECT);
	}

	@Test
	public void settingsButtonOpensSettings() {
		SelectActivity select = openSelect();
		select.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}
}
