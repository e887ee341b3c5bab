/*
 * Checks the byte frames TaskBuilder writes and how ConnectThread sorts replies. By the asserts a
 * frame is 16 bytes: FA AF head, byte 2 set to 5, byte 3 the command, bytes 4 to 14 up to 11
 * zero-padded data bytes, byte 15 the low byte of the sum of the earlier bytes. The reply test
 * runs ConnectThread on its own thread, sends it four RECEIVE messages and collects what it posts
 * to a main-looper handler.
 */
package com.Galdarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Galdarex.App.MyApp;
import com.Galdarex.Task.ConnectThread;
import com.Galdarex.Task.TaskBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	@Test
	public void framesHaveHeadLengthCommandDataAndChecksum() {
		byte[] on = TaskBuilder.buildTask((byte) 4);
		// Checksum: 0xFA + 0xAF + 5 + 4 = 434 = 0x1B2, and its low byte is 0xB2.
		assertArrayEquals(new byte[] { (byte) 0xFA, (byte) 0xAF, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xB2 }, on);
		byte[] two = TaskBuilder.buildTask((byte) 5, new byte[] { 2 });
		assertEquals(2, two[4]);
		// 250 + 175 + 5 + 5 + 2 = 437; the byte cast keeps the low byte, 0xB5.
		assertEquals((byte) (0xFA + 0xAF + 5 + 5 + 2), two[15]);
		// Eleven data bytes fill bytes 4 to 14 exactly; a twelfth has no room, so buildTask gives
		// null.
		assertNotNull(TaskBuilder.buildTask((byte) 4, new byte[11]));
		assertNull(TaskBuilder.buildTask((byte) 4, new byte[12]));
		// Each byte becomes two lower-case hex digits and a space; an empty array gives null, not
		// "".
		assertEquals("fa af 05 ", TaskBuilder.bytesToHexString(new byte[] { (byte) 0xFA, (byte) 0xAF, 5 }));
		assertNull(TaskBuilder.bytesToHexString(new byte[0]));
	}

	@Test
	public void buildAddressTaskWritesThePhonesAddress() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("12:34:56:78:9A:bc");
		byte[] task = TaskBuilder.buildAddressTask((byte) 0x31);
		// Byte 4 stays 0 and the six address bytes follow in bytes 5 to 10; upper- and lower-case
		// hex digits both parse, so "bc" becomes 0xBC.
		assertArrayEquals(new byte[] { 0, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, 0, 0, 0, 0 },
				java.util.Arrays.copyOfRange(task, 4, 15));
	}

	@Test
	public void repliesAreCheckedForHeadAndSuccessFlag() throws InterruptedException {
		final List<Message> ui = new ArrayList<Message>();
		ConnectThread thread = new ConnectThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles msg once handleMessage returns.
				ui.add(Message.obtain(msg));
			}
		});
		thread.start();
		// The handler is null until the thread has set up its looper, so messages are sent only
		// after this wait.
		while (thread.getHandler() == null)
			Thread.sleep(1);
		// Expected outcomes in send order: a broken head gives TASK_ERROR; a well-formed frame
		// whose byte 4 is 0 rather than the 0xED success flag also gives TASK_ERROR; command 0x31
		// with 0xED then 3, 5, 1, 1 gives STATE_CHANGE carrying those four values; command 5 with
		// 0xED gives TASK_RECEIVE with cmd 5.
		byte[] badHead = TaskBuilder.buildTask((byte) 4);
		badHead[0] = 0;
		byte[] failed = TaskBuilder.buildTask((byte) 4);
		byte[] state = TaskBuilder.buildTask((byte) 0x31, new byte[] { (byte) 0xED, 3, 5, 1, 1 });
		byte[] done = TaskBuilder.buildTask((byte) 5, new byte[] { (byte) 0xED });
		for (byte[] reply : new byte[][] { badHead, failed, state, done }) {
			Message m = thread.getHandler().obtainMessage(ConnectThread.RECEIVE);
			Bundle b = new Bundle();
			b.putByteArray("task", reply);
			b.putString("address", "00:11:22:33:44:55");
			m.setData(b);
			m.sendToTarget();
		}
		while (ui.size() < 4) {
			Thread.sleep(5);
			// Idling the main looper runs the messages ConnectThread posted there; without it ui
			// would never fill and the loop would not end.
			shadowOf(Looper.getMainLooper()).idle();
		}
		thread.getHandler().sendEmptyMessage(ConnectThread.STOP);

		assertEquals(MyApp.What.TASK_ERROR, ui.get(0).what);
		assertEquals(MyApp.What.TASK_ERROR, ui.get(1).what);
		assertEquals(MyApp.What.STATE_CHANGE, ui.get(2).what);
		assertEquals(3, ui.get(2).getData().getInt("switches"));
		assertEquals(5, ui.get(2).getData().getInt("is_open"));
		assertEquals(1, ui.get(2).getData().getInt("is_active"));
		assertEquals(1, ui.get(2).getData().getInt("power_warm"));
		assertEquals("00:11:22:33:44:55", ui.get(2).getData().getString("address"));
		assertEquals(MyApp.What.TASK_RECEIVE, ui.get(3).what);
		assertEquals(5, ui.get(3).getData().getInt("cmd"));
	}
}
