/*
 * Keeps one ConnectThread in a static field and turns every call into a Message for that thread's
 * handler, with arguments in a Bundle under keys such as "address", "isListen" or "task". onCreate
 * must complete before any other call, because request needs the handler that the thread's run()
 * creates. After onDestroy the field is null and request drops everything. isPause gates only
 * startSearch, so pause and resume bracket the times a scan may restart.
 */
package com.Galdarex.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Galdarex.Activities.MainActivity;

/**
 * The screens' front to the connection layer: each request becomes a message of the one
 * ConnectThread, so requests run one at a time in the order they were made.
 */
public class ConnectManager {

	private static ConnectThread connectThread;
	/** While true, startSearch() does nothing. */
	private static boolean isPause;

	/** Starts the connect thread, or keeps the running one and hands it the new screen. */
	public static void onCreate(Handler ui) {
		// A second screen reuses the living thread, so queued requests and any open link survive
		// and only the UI handler changes.
		if (connectThread != null && connectThread.isAlive()) {
			connectThread.setUiHandler(ui);
			return;
		}
		connectThread = new ConnectThread(ui);
		connectThread.start();
		// Requests need the thread's handler, which run() builds.
		while (connectThread.getHandler() == null)
			Thread.yield();
	}

	public static void onDestroy() {
		// STOP waits behind requests already queued, so those still run before the thread stops.
		request(ConnectThread.STOP, null);
		connectThread = null;
	}

	public static void setUiHandler(Handler ui) {
		connectThread.setUiHandler(ui);
	}

	public static void startSearch() {
		if (!isPause)
			request(ConnectThread.START_SEARCH, null);
	}

	public static void connect(String name, String address, boolean isListen) {
		// Counts the attempt and records its start time for MainActivity before the request is
		// even queued.
		MainActivity.connectTime++;
		MainActivity.connectTimeInMS = System.currentTimeMillis();
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("address", address);
		b.putBoolean("isListen", isListen);
		request(ConnectThread.CONNECT, b);
	}

	public static void send(byte[] task) {
		Bundle b = new Bundle();
		b.putByteArray("task", task);
		request(ConnectThread.SEND, b);
	}

	public static void sleep(int ms) {
		Bundle b = new Bundle();
		b.putInt("delay", ms);
		request(ConnectThread.SLEEP, b);
	}

	public static void disconnect() {
		request(ConnectThread.DISCONNECT, null);
	}

	/** Stops the scan; startSearch() does nothing until resume(). */
	public static void pause() {
		isPause = true;
		request(ConnectThread.STOP_SEARCH, null);
	}

	public static void resume() {
		isPause = false;
		startSearch();
	}

	/** Drops the requests still queued and any link. */
	public static void clear() {
		// Emptying the queue first keeps requests made before clear from running after the worker
		// has dropped its link.
		connectThread.getHandler().removeCallbacksAndMessages(null);
		connectThread.clear();
	}

	/** Requests made after onDestroy() go nowhere. */
	private static void request(int what, Bundle data) {
		if (connectThread == null)
			return;
		Message m = connectThread.getHandler().obtainMessage(what);
		if (data != null)
			m.setData(data);
		m.sendToTarget();
	}
}
