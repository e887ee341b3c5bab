/*
 * Carries out ConnectThread's requests: connect opens an RFCOMM socket to MyApp.MyUUID on a helper
 * thread with a bounded wait, keeps the open socket in a volatile field that send and disconnect
 * read, and may start a reader thread. MyApp.APP_STATE follows each step from CONNECTING to
 * CONNECTED or DISCONNECT. The reader posts back to connectHandler, and only a link that ends
 * without disconnect() produces a DISCONNECT message there.
 */
package com.Galdarex.Task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Galdarex.App.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Does the Bluetooth work of ConnectThread: discovery, one RFCOMM link at a time, and a reader
 * that hands each 16-byte frame of the light to connectHandler as RECEIVE.
 */
public class ConnectWorker {

	/** A link that is not open after this many milliseconds counts as a timeout. */
	public static final int CONNECT_TIMEOUT = 5000;

	/** The phone's own Bluetooth address, AA:BB:CC:DD:EE:FF, once getAddress has read it. */
	public static String btAddress;

	private Handler connectHandler;
	private BluetoothAdapter adapter;
	private volatile BluetoothSocket socket;

	public ConnectWorker(Handler connectHandler) {
		this.connectHandler = connectHandler;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void startSearch() {
		adapter.startDiscovery();
	}

	public void stopSearch() {
		adapter.cancelDiscovery();
	}

	public void connect(String name, String address, boolean isListen)
			throws TimeoutException {
		MyApp.APP_STATE = MyApp.CONNECTING;
		// A running scan slows a socket connect, so discovery is stopped first.
		adapter.cancelDiscovery();
		BluetoothSocket s = null;
		try {
			s = adapter.getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(MyApp.MyUUID);
			final BluetoothSocket opening = s;
			FutureTask<Void> open = new FutureTask<Void>(new Callable<Void>() {
				@Override
				public Void call() throws IOException {
					opening.connect();
					return null;
				}
			});
			// BluetoothSocket.connect() blocks, so it runs on its own thread and get() bounds the
			// wait; a refused link comes back as ExecutionException and a slow one as
			// TimeoutException.
			new Thread(open).start();
			open.get(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// Every failure, late or refused, ends as a TimeoutException naming the address;
			// closing the socket here also ends a connect() still pending on the helper thread.
			close(s);
			MyApp.APP_STATE = MyApp.DISCONNECT;
			throw new TimeoutException(address + ": " + e);
		}
		// The field is set only after the open succeeded, so send never writes to a socket that is
		// still opening.
		socket = s;
		MyApp.APP_STATE = MyApp.CONNECTED;
		if (isListen)
			listen(s, name, address);
	}

	private void listen(final BluetoothSocket s, final String name,
			final String address) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = s.getInputStream();
					while (true) {
						// A new array for every frame, because the Bundle hands this array to
						// another thread.
						byte[] task = new byte[16];
						// read may return fewer bytes than asked, so the loop fills all 16 before
						// posting; reads of 10 and then 6 bytes make one frame.
						for (int n = 0; n < task.length;) {
							int read = in.read(task, n, task.length - n);
							if (read < 0)
								throw new IOException("link closed");
							n += read;
						}
						Message m = connectHandler.obtainMessage(ConnectThread.RECEIVE);
						Bundle b = new Bundle();
						b.putByteArray("task", task);
						b.putString("address", address);
						b.putString("name", name);
						m.setData(b);
						m.sendToTarget();
					}
				} catch (IOException e) {
					// Only a link that nobody closed here was dropped by the light.
					if (socket == s)
						connectHandler.sendEmptyMessage(ConnectThread.DISCONNECT);
				}
			}
		}.start();
	}

	public void send(byte[] task) throws IOException {
		BluetoothSocket s = socket;
		if (s == null)
			throw new IOException("no link");
		s.getOutputStream().write(task);
	}

	public synchronized void disconnect() {
		// Clearing the field before closing makes the reader's catch see socket != s, so a chosen
		// disconnect posts no DISCONNECT message.
		BluetoothSocket s = socket;
		socket = null;
		close(s);
		MyApp.APP_STATE = MyApp.DISCONNECT;
	}

	/** Drops any link without a message to anyone. */
	public void clear() {
		disconnect();
	}

	private static void close(BluetoothSocket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	/** address, or the adapter's own address while none is known. */
	public static String getAddress(String address) {
		// Only a null argument reads the adapter and caches the result in btAddress; a given
		// address passes through and leaves btAddress unchanged.
		if (address == null)
			btAddress = address = BluetoothAdapter.getDefaultAdapter().getAddress();
		return address;
	}

	public static char[] getChars(String text) {
		return text.toCharArray();
	}
}
