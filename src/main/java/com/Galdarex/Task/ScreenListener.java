/*
 * Wraps one BroadcastReceiver, registered on the given Context, that maps three screen actions to
 * ScreenStateListener callbacks. begin must come before end, and each begin replaces the receiver
 * field, so end unregisters only the latest one.
 */
package com.Galdarex.Task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Passes the screen-on, screen-off and unlock broadcasts to a ScreenStateListener.
 */
public class ScreenListener {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private Context context;
	private BroadcastReceiver receiver;

	public ScreenListener(Context context) {
		this.context = context;
	}

	public void begin(final ScreenStateListener listener) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Callbacks run on the main thread, where a receiver registered without a Handler
				// is called.
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action))
					listener.onScreenOn();
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
					listener.onScreenOff();
				else if (Intent.ACTION_USER_PRESENT.equals(action))
					listener.onUserPresent();
			}
		};
		context.registerReceiver(receiver, filter);
	}

	/** Unregisters what begin registered. */
	public void end() {
		context.unregisterReceiver(receiver);
	}
}
