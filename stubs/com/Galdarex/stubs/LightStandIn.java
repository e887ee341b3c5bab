/*
 * STAND-IN, not the product: the SPP-CA smart-light controller is a device that cannot be had
 * here. This Robolectric shadow of BluetoothDevice puts a simulated controller at the other end
 * of the app's own RFCOMM socket. Each light keeps its own state (switch count, is_open bit mask,
 * is_active, power_warm), reads the 16-byte frames the phone writes and answers each one from
 * that state. A light that is unknown or out of range never accepts the connect.
 */
package com.Galdarex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class LightStandIn extends ShadowBluetoothDevice {

	private static final byte HEAD0 = (byte) 0xFA, HEAD1 = (byte) 0xAF;
	private static final byte OK = (byte) 0xED, HEAD_ERROR = (byte) 0xC1, CHECKSUM_ERROR = (byte) 0xC6;

	private static final Map<String, Light> lights = new ConcurrentHashMap<String, Light>();

	@RealObject
	private BluetoothDevice device;

	/** Puts a light in range at address, all switches off. */
	public static Light install(String address, int switches) {
		Light light = new Light();
		light.switches = switches;
		lights.put(address, light);
		return light;
	}

	/** Takes every light away. */
	public static void reset() {
		lights.clear();
	}

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// A new socket for every link: the plain shadow hands out one socket for good.
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		// The uuid argument is ignored and only the device address picks the light, while
		// Android's BluetoothDevice uses the uuid to look up the service record on the remote
		// device when the socket connects.
		Light light = lights.get(device.getAddress());
		if (light == null || !light.inRange)
			shadowOf(socket).blockConnect();
		else
			light.serve(socket);
		return socket;
	}

	public static class Light {
		public volatile int switches, isOpen, isActive, powerWarm;
		/** False: the light drops its link and accepts no new one. */
		public volatile boolean inRange = true;
		/** Every frame the light read, in order. */
		public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();

		private void serve(final BluetoothSocket socket) {
			Thread link = new Thread() {
				@Override
				public void run() {
					InputStream fromPhone = shadowOf(socket).getOutputStreamSink();
					OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
					try {
						for (int waited = 0; !socket.isConnected(); waited += 5) {
							if (waited > 10000)
								return;
							Thread.sleep(5);
						}
						while (socket.isConnected() && inRange) {
							if (fromPhone.available() < 16) {
								Thread.sleep(5);
								continue;
							}
							byte[] frame = new byte[16];
							fromPhone.read(frame, 0, 16);
							received.add(frame);
							toPhone.write(answer(frame));
							toPhone.flush();
						}
					} catch (IOException e) {
					} catch (InterruptedException e) {
					} finally {
						try {
							toPhone.close();
						} catch (IOException e) {
						}
					}
				}
			};
			link.setDaemon(true);
			link.start();
		}

		private byte[] answer(byte[] frame) {
			byte[] reply = new byte[16];
			reply[0] = HEAD0;
			reply[1] = HEAD1;
			reply[2] = 5;
			reply[3] = frame[3];
			if (frame[0] != HEAD0 || frame[1] != HEAD1) {
				reply[4] = HEAD_ERROR;
			} else if (frame[15] != checksum(frame)) {
				reply[4] = CHECKSUM_ERROR;
			} else {
				reply[4] = OK;
				int mask = frame[4] == 0 ? (1 << switches) - 1 : 1 << (frame[4] - 1);
				if (frame[3] == 4)
					isOpen |= mask;
				else if (frame[3] == 5)
					isOpen &= ~mask;
				else if (frame[3] == 0x31) {
					reply[5] = (byte) switches;
					reply[6] = (byte) isOpen;
					reply[7] = (byte) isActive;
					reply[8] = (byte) powerWarm;
				}
			}
			reply[15] = checksum(reply);
			return reply;
		}

		/** The low byte of the sum of bytes 0 to 13. */
		private static byte checksum(byte[] frame) {
			int sum = 0;
			for (int i = 0; i < 14; i++)
				sum += frame[i];
			return (byte) sum;
		}
	}
}
