/*
 * Runs a background Looper thread that carries out device connection work through a ConnectWorker
 * and reports the results to a UI Handler. Callers post messages to getHandler() with one of the
 * codes below as their what value. ConnectHandler handles them one at a time on this thread: it
 * calls the worker to search, connect, send or disconnect, and it answers with MyApp.What codes on
 * uiHandler. The thread must be started, and run() must have built the handler and worker, before
 * getHandler() returns non-null or clear() can reach the worker. isRunning and MyApp.APP_STATE
 * decide which requests are acted on, and STOP ends the loop.
 */
package com.Galdarex.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.Galdarex.App.MyApp;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ConnectThread extends Thread {

	/**
	 * Message what codes accepted by ConnectHandler. ACTIVE and BOND have no case in
	 * handleMessage, so messages carrying them are dropped.
	 */
	public static final int ACTIVE			= 0x0000;
	public static final int START_SEARCH 	= 0x0001;
	public static final int STOP 			= 0x0003;
	public static final int CONNECT 		= 0x0004;
	public static final int SEND 			= 0x0005;
	public static final int DISCONNECT 		= 0x0006;
	public static final int STOP_SEARCH 	= 0x0007;
	public static final int RECEIVE 		= 0x0008;
	public static final int SLEEP 			= 0x0009;
	public static final int BOND 			= 0x000A;


	private ConnectHandler connectHandler;
	private Looper looper;
	private ConnectWorker worker;
	private Handler uiHandler;
	/**
	 * Controls whether SEND, RECEIVE and SLEEP act. clear() sets it false and the next CONNECT
	 * message sets it true again.
	 */
	private boolean isRunning;

	/**
	 * Only stores the UI handler. The Looper, handler and worker are created later in run(), on
	 * the new thread.
	 */
	public ConnectThread(Handler uiHandler) {
		super();
		this.uiHandler = uiHandler;
		isRunning = true;
	}


	/**
	 * Every reply sent after this call goes to the new handler, including replies to messages that
	 * were already queued.
	 */
	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}


	@Override
	public void run() {
		// The handler and worker are created after Looper.prepare() so that ConnectHandler binds
		// to this thread's Looper. Looper.loop() then blocks until STOP calls quit(); after that
		// the log line runs and the thread ends.
		Looper.prepare();
		looper = Looper.myLooper();
		connectHandler = new ConnectHandler();
		worker = new ConnectWorker(connectHandler);
		Looper.loop();
		Log.v(MyApp.TAG, "连接线程退出！  Looper.myLooper().quit();");
	}


	/**
	 * Returns this thread's Looper, whichever thread calls it; null until run() has prepared it.
	 */
	public Looper getLooper() {
		return looper;
	}

	public Handler getHandler() {
		return connectHandler;
	}
	
	/**
	 * Stops SEND, RECEIVE and SLEEP from acting and asks the worker to clear. It relies on run()
	 * having already created the worker.
	 */
	public synchronized void clear(){
		isRunning = false;
		worker.clear();
	}
	
	
	class ConnectHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case START_SEARCH: {
				if (MyApp.APP_STATE==MyApp.CONNECTED) {
					return;
				}else{
					worker.startSearch();
				}
				break;
			}
			case STOP:
				worker.disconnect();
				// Disconnecting before quit() leaves no open connection when the thread ends.
				// Messages still queued behind STOP are not handled.
				Looper.myLooper().quit();
				break;
			case CONNECT: {
				if (!isRunning) {
					isRunning = true;
				}
				// CONNECT and START_SEARCH do nothing while MyApp.APP_STATE is CONNECTED, but SEND
				// runs only then.
				if (MyApp.APP_STATE==MyApp.CONNECTED) {
					return;
				}else{

				Bundle args = msg.getData();
				String name = args.getString("name");
				String address = args.getString("address");
				boolean isListen = args.getBoolean("isListen");
				
				try {
					worker.connect(name, address,isListen);
					// Once connect returns, the UI gets CONNECT_SUCCESS carrying the same name,
					// address and isListen bundle.
					Message message = new Message();
					message.what = MyApp.What.CONNECT_SUCCESS;
					message.setData(args);
					uiHandler.sendMessage(message);
				} catch (TimeoutException e) {
					Log.d(MyApp.TAG, "连接超时");
					// On timeout the state becomes DISCONNECT before the UI is told with
					// CONNECT_TIME_OUT.
					MyApp.APP_STATE = MyApp.DISCONNECT;
					uiHandler.sendEmptyMessage(MyApp.What.CONNECT_TIME_OUT);
				}
				}
				break;
			}
			case SEND: {
				
				if (isRunning&&MyApp.APP_STATE==MyApp.CONNECTED){
					Log.v(MyApp.TAG, "Handler  - >  SEND");
					byte [] task=msg.getData().getByteArray("task");
					try {
						worker.send(task);
					} catch (IOException e) {
						Log.d(MyApp.TAG, "发送失败");
						uiHandler.sendEmptyMessage(MyApp.What.TASK_ERROR);
					}
				}
				break;
			}
			case DISCONNECT: {
				worker.disconnect();
				// The UI is told DISCONNECT once worker.disconnect() returns.
				uiHandler.sendEmptyMessage(MyApp.What.DISCONNECT);
				break;
			}
			case STOP_SEARCH:
				worker.stopSearch();
				break;
			case RECEIVE: {
				
				
				if (isRunning) {
					
					Bundle data=msg.getData();
					byte[] receiveTask=data.getByteArray("task");
					String addressString=data.getString("address");
					String name=data.getString("name");
					Log.v(MyApp.TAG, "接收到数据" + TaskBuilder.bytesToHexString(receiveTask));
					System.out.println("数据返回接收"+TaskBuilder.bytesToHexString(receiveTask));
					// A reply must start with HEAD0 and HEAD1 and hold SUCCESS_FLAG at index 4, or
					// the UI gets TASK_ERROR. It needs at least 5 bytes, and 9 for CHECK_STATE_CMD
					// replies.
					if (receiveTask[0]!=TaskBuilder.HEAD0||receiveTask[1]!=TaskBuilder.HEAD1) {
						uiHandler.sendEmptyMessage(MyApp.What.TASK_ERROR);
						return;
					}else {
						if (receiveTask[4]!=TaskBuilder.SUCCESS_FLAG) {
							uiHandler.sendEmptyMessage(MyApp.What.TASK_ERROR);
							return;
						}else
							if (receiveTask[3]== TaskBuilder.CHECK_STATE_CMD) {
								Message m = new Message();
								m.what = MyApp.What.STATE_CHANGE;
								Bundle b = new Bundle();
								b.putString("address", addressString);
								b.putString("name", name);
								// Each byte is widened as a signed value, so a status byte of 0xFF
								// reaches the UI as -1.
								b.putInt("switches", receiveTask[5]);
								b.putInt("is_open", receiveTask[6]);
								b.putInt("is_active", receiveTask[7]);
								b.putInt("power_warm", receiveTask[8]);
								m.setData(b);
								uiHandler.sendMessage(m);
							}else{
							// Any other successful reply is reported as TASK_RECEIVE carrying only
							// its command byte, for example 0x04 for SWITCH_ON_CMD.
							Message m = new Message();
												m.what = MyApp.What.TASK_RECEIVE;
												Bundle b = new Bundle();
												b.putString("address", addressString);
												b.putString("name", name);
												b.putInt("cmd", receiveTask[3]);
												 m.setData(b);
						                             System.out.println("--------------返回------------------");
												uiHandler.sendMessage(m);}
					}
				}
				break;
			}
			case SLEEP:
				if (isRunning) {
					// Sleeping here blocks this Looper, so every message queued behind SLEEP waits
					// out the delay in milliseconds. A missing delay reads as 0.
					int delay = msg.getData().getInt("delay");
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
}
