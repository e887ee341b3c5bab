/*
 * Shows the stored Bluetooth switches in a grid and drives scanning, connecting and switching
 * through ConnectManager, which reports back as messages to uiHandler on the main thread. A tap
 * opens a short link that toggles the light; a long press opens a link and then SelectActivity,
 * placed at the tapped icon. BluetoothReceiver screens scan results and starts probes or automatic
 * connects. The lifecycle methods, the receiver and the handler share static flags in MyApp
 * (APP_STATE, iskeydown, isconnect, Setting). onCreate must build uiHandler and open the database
 * before onResume registers the receiver and starts the search.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.BlackList;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.DB.MyDBHelper;
import com.Galdarex.Smart_Switch.R;
import com.Galdarex.Task.ConnectManager;
import com.Galdarex.Task.ScreenListener;
import com.Galdarex.Task.TaskBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Activity that is also the grid's tap and long-press listener, so both gestures land in this
 * class.
 */
public class MainActivity extends Activity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Grid of stored devices, rebuilt from the database by getDeviceAdapter after each state
	 * change.
	 */
	private GridView deviceList;
	/**
	 * Button that both starts and stops the search; its current label decides which.
	 */
	private Button btn_startSearch;

	/**
	 * Status line written only through LOG messages; when it is null, log() posts nothing.
	 */
	private TextView task;
	private TextView btaddress;

	/**
	 * Helper opened in onCreate and shared with DeviceInfo and BlackList; onDestroy closes it.
	 */
	private MyDBHelper myDB;
	/**
	 * Stored record of the device on the current short link; set on CONNECT_SUCCESS and cleared on
	 * DISCONNECT.
	 */
	private DeviceInfo deviceInfo;

	/**
	 * Registered once in onResume when automatic search or automatic activation is on;
	 * unregistered in onDestroy.
	 */
	private BluetoothReceiver receiver;
	private ScreenListener screenListener;
	/**
	 * True when the link exists only to send one command and should be dropped after the reply;
	 * false after a long press, so SelectActivity opens instead.
	 */
	private boolean isShortConnect;
	/**
	 * When true, the receiver restarts discovery each time a scan finishes, so scanning runs
	 * without a break.
	 */
	public static boolean isSearch;
	/**
	 * Set when a language change finishes the activity, so onDestroy relaunches it and keeps
	 * ConnectManager running.
	 */
	private boolean isRestarting;

	/**
	 * Centre of the long-pressed icon in window coordinates, passed to SelectActivity.
	 */
	private int centerY;
	private int centerX;
	/**
	 * Top of the visible window frame, subtracted from centerY to turn it into content
	 * coordinates.
	 */
	private int topHeight;

	public static int connectTime = 0;
	public static int successTime = 0;
	public static long connectTimeInMS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getSDKVersion();// 获取安卓版本号

		getSetting();

		MyApp.Log("onCreate  ~~~~~~~~~~~~~~~~~~");
		// Overwrites the value just stored by getSDKVersion by parsing the older string field.
		MyApp.SDK_VERSION = Integer.valueOf(android.os.Build.VERSION.SDK);
		super.onCreate(savedInstanceState);
		

		if (myDB == null)// 唤醒数据库管理
			myDB = new MyDBHelper(this, MyApp.DBName, null, MyApp.DBVersion);
		// Both table wrappers must get the helper before getDeviceAdapter or any handler message
		// reads the database.
		DeviceInfo.initDBHelper(myDB);
		BlackList.initDBHelper(myDB);
		// DISCONNECT: no link yet. The scan receiver acts only in this state, and the tap handlers
		// clear any other first.
		MyApp.APP_STATE = MyApp.DISCONNECT;// 设置当前主画面初始状态
		setContentView(R.layout.activity_main);// 设置画面联结的xml文件
		btn_startSearch = (Button) findViewById(R.id.btn_startSearch);
		btn_startSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label shows the search text only while stopped, so this branch starts the
				// search and the other stops it.
				if (btn_startSearch.getText().equals(getText(R.string.search))) {
					System.out.println("按钮的值为： "
							+ getText(R.string.search));
					MyApp.Setting.isAutoSearch = true;// 设置自动搜索
					ConnectManager.startSearch();// 开始搜索
					isSearch = true;// 设置可以搜索
					// Calling onResume directly repeats its steps now that isAutoSearch is true:
					// the receiver gets registered if it is missing, and the search restarts.
					onResume();// 随后执行onResume()方法
					System.out.println("当前自动搜索的值为："
							+ MyApp.Setting.isAutoSearch + "      isSreach:"
							+ isSearch);
					btn_startSearch.setText(getText(R.string.stop_search));// 改变按钮内容
				} else {// 当成暂停搜索键
					MyApp.Setting.isAutoSearch = false;
					isSearch = false;// 设置不能搜索
					System.out.println("当前自动搜索的值为："
							+ MyApp.Setting.isAutoSearch + "        isSreach:"
							+ isSearch);
					btn_startSearch.setText(getText(R.string.search));// 改变按钮内容
				}
			}
		});

		deviceList = (GridView) findViewById(R.id.device_list);// 扫描出来的设备显示在上面
		deviceList.setOnItemLongClickListener(this);
		deviceList.setOnItemClickListener(this);

		/* ********************建立Handler 来解决子线程 与 UI线程间的数据交互********************* */
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;// 在向Handler发出一个新消息时，可以为其指定一个唯一的what标识值
				Bundle data = msg.getData();// 消息获取
				String address = data.getString("address");// 获取消息里面暂存蓝牙？的地址
				String name = data.getString("name");
				switch (what) {
				// A reply to a switch command updates only deviceInfo, which is null unless the
				// link was a short one, and then a short link is closed.
				case MyApp.What.TASK_RECEIVE:
					switch (data.getInt("cmd")) {
					case TaskBuilder.SWITCH_ON_CMD:
						if (deviceInfo != null) {
							deviceInfo.setIs_open(1);
							deviceInfo.save();
						}
						break;
					case TaskBuilder.SWITCH_OFF_CMD:
						if (deviceInfo != null) {
							deviceInfo.setIs_open(0);
							deviceInfo.save();
						}
						break;
					default:
						break;
					}
					if (isShortConnect)
						ConnectManager.disconnect();
					break;
				// A device already stored is refreshed with its reported flags and the grid is
				// rebuilt; an unknown one must first be named by the user.
				case MyApp.What.STATE_CHANGE:
					int isOpen = data.getInt("is_open");
					int isActive = data.getInt("is_active");
					int switches = data.getInt("switches");
					int power_warm = data.getInt("power_warm");
					if (DeviceInfo.checkIfExist(address)) {
						DeviceInfo info = DeviceInfo.get(address);
						info.setIs_activated(isActive);
						info.setIs_open(isOpen);
						info.setLastActive();
						info.setSwitches(switches);
						info.setPower_warm(power_warm);
						info.save();
						deviceList.setAdapter(getDeviceAdapter());
					} else {
						final EditText editText = new EditText(
								MainActivity.this);
						editText.setLines(1);
						editText.setSingleLine(true);
						editText.setText(name);
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(
										getString(R.string.setting_name_title)
												+ " \"" + name + "\"")
								.setMessage(
										getString(R.string.setting_name_content))
								.setView(editText)
								.setNegativeButton(R.string.negative,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setPositiveButton(R.string.positive,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String n_name = editText
														.getText().toString();
												// The record is created only when checkName accepts
												// the name; cancelling the dialog runs onCancel,
												// which rebuilds the grid and resumes the manager.
												if (checkName(n_name)) {
													DeviceInfo info = DeviceInfo
															.newDeviceInfo(
																	n_name,
																	address,
																	"Smart Light");
													info.setIs_activated(isActive);
													info.setIs_open(isOpen);
													info.setSwitches(switches);
													info.setPower_warm(power_warm);
													info.save();
													dialog.cancel();
												}
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												deviceList
														.setAdapter(getDeviceAdapter());
												deviceList.invalidate();
												ConnectManager.resume();
											}
										})
								.setOnKeyListener(
										new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												// Back resumes the manager and cancels; the cancel
												// runs onCancel, so resume is called a second time.
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													ConnectManager.resume();
													dialog.cancel();
													return true;
												}
												return false;
											}
										}).show();
						// Called right after show(), so the manager is paused while the naming
						// dialog is open.
						ConnectManager.pause();

					}
					break;
				case MyApp.What.TASK_ERROR:
					if (isShortConnect)
						ConnectManager.disconnect();
					break;
				// The toast appears only in the foreground; iskeydown is false after onResume and
				// comes from the preference after onStop.
				case MyApp.What.CONNECT_TIME_OUT:
					deviceList.setAdapter(getDeviceAdapter());
					if (!MyApp.iskeydown)
						Toast.makeText(MainActivity.this,
								getString(R.string.connect_timeout),
								Toast.LENGTH_SHORT).show();
					MyApp.isconnect = false;
					log(R.string.search);
					ConnectManager.startSearch();
					deviceList.setAdapter(getDeviceAdapter());
					break;
				case MyApp.What.CONNECT_SUCCESS:
					// Example of the adjustment below: with connectTime 5 and successTime 3 before
					// this line, the increment gives 4, which still differs from 5, so it is set
					// to 4.
					MainActivity.successTime++;
					connectTimeInMS = System.currentTimeMillis()
							- connectTimeInMS;
					 if(successTime != connectTime) successTime = connectTime - 1;
					log("连接次数 ：" + connectTime + "，成功次数：" + successTime);
					if (MyApp.iskeydown) {
						MyApp.isconnect = true;
					}
					System.out.println("后台状态为iskeydown：" + MyApp.iskeydown);
					// A short link only records the device for TASK_RECEIVE and the unlock
					// listener; a long press opens SelectActivity at the icon centre, with centerY
					// moved from window to content coordinates.
					if (isShortConnect) {
						deviceInfo = DeviceInfo.get(address);
						break;
					} else {
						DeviceInfo info = DeviceInfo.get(address);
						if (info != null) {
							Intent in = new Intent(MainActivity.this,
									SelectActivity.class);
							in.putExtra("centerX", centerX);
							in.putExtra("centerY", centerY - topHeight);
							in.putExtra("address", address);
							in.putExtra("is_open", info.getIs_open());
							in.putExtra("switche", info.getSwitches());
							in.putExtra("is_active", info.getIs_activated());
							startActivity(in);
							deviceList.setAdapter(getDeviceAdapter());
						}
					}
					break;
				// Errors while rebuilding the grid are swallowed, so the search still restarts and
				// deviceInfo is still cleared.
				case MyApp.What.DISCONNECT:
					try {
						ListAdapter la = getDeviceAdapter();
						if (la != null)
							deviceList.setAdapter(la);
					} catch (Exception e) {
					}
					deviceInfo = null;
					isSearch = true;
					ConnectManager.startSearch();
					break;
				case MyApp.What.LOG:
					if (task != null) {
						String text = data.getString("log");
						task.setText(text);
						task.invalidate();
					}
					break;
				default:
					break;
				}
			}
		};// handler方法建立

		// ConnectManager posts all later connection events to this handler.
		ConnectManager.onCreate(uiHandler);

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {

		}
	}

	@Override
	protected void onDestroy() {
		MyApp.Log("onDestroy  ~~~~~~~~~~~~~~~~~~~");
		super.onDestroy();

		if (receiver != null)
			unregisterReceiver(receiver);
		receiver = null;
		if (screenListener != null)
			screenListener.end();
		screenListener = null;

		// During a language restart the manager stays alive, so the new instance can reuse it.
		if (!isRestarting) {
			ConnectManager.onDestroy();
		}

		if (myDB != null)
			myDB.close();
		myDB = null;
		DeviceInfo.closeDBHelper();
		BlackList.closeDBHelper();

		// The relaunch happens after the database is closed; the new onCreate opens it again.
		if (isRestarting) {
			restartAcitivity();
		}
	}

	@Override
	protected void onStart() {
		MyApp.Log("onStart  ~~~~~~~~~~~~~~~~~~~");
		super.onStart();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onStop() {
		MyApp.Log("onStop  ~~~~~~~~~~~~~~~~~~~");
		super.onStop();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The autosearch preference turns on background mode: when it is true, scanning goes on
		// after the activity is stopped, and the receiver may connect stored lights.
		MyApp.iskeydown = sp.getBoolean("autosearch", true);
		System.out.println("智能开灯状态："
				+ sp.getBoolean("autosearch",
						true));

		if (MyApp.iskeydown) {
			MyApp.Setting.isAutoSearch = true;
			btn_startSearch.setText(getText(R.string.stop_search));
			ConnectManager.startSearch();
			isSearch = true;
			deviceList.setAdapter(getDeviceAdapter());
		} else {
			MyApp.Setting.isAutoSearch = false;
		}
		System.out.println("后台时iskeydown的值是：" + MyApp.iskeydown
				+ ",  isAutoSearch：" + MyApp.Setting.isAutoSearch);

		// A new listener is started on every stop; the one of the last stop is ended first.
		if (screenListener != null)
			screenListener.end();
		screenListener = new ScreenListener(this);
		screenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {

				Log.e("onUserPresent", "onUserPresent");
				System.out.println("解锁");
				// isconnect is set only by message 6 while iskeydown is true. deviceInfo is the
				// stored device of that same short connect; it is null for a light not yet stored.
				if (MyApp.isconnect && deviceInfo != null) {
					ConnectManager.send(TaskBuilder
							.buildTask(TaskBuilder.SWITCH_ON_CMD));
					deviceInfo.setIs_open(1);
					deviceInfo.save();
					// The 500 ms wait gives the ON command time to go out before the link is
					// closed.
					ConnectManager.sleep(500);
					ConnectManager.disconnect();
					MyApp.isconnect = false;
					System.out.println("后台连接状态为成功1:" + MyApp.isconnect);
				}

			}

			@Override
			public void onScreenOn() {
				Log.e("onScreenOn", "onScreenOn");
				System.out.println("屏幕亮");
			}

			@Override
			public void onScreenOff() {
				Log.e("onScreenOff", "onScreenOff");
				System.out.println("锁屏");
			}
		});
	}

	@Override
	protected void onRestart() {
		MyApp.Log("onRestart  ~~~~~~~~~~~~~~~~~~~");
		// Settings are read again before the restart, so a preference changed on another screen
		// applies.
		getSetting();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		MyApp.Log("onResume  ~~~~~~~~~~~~~~~~~~~");
		super.onResume();
		// In the foreground the background automatic connect is off; onStop turns it on again from
		// the preference.
		MyApp.iskeydown = false;// 点击进来置false。后台执行后会检测

		System.out.println("重载时 isAtutoSearch的值是："
				+ MyApp.Setting.isAutoSearch + "，  iskeydown："
				+ MyApp.iskeydown);
		// Drops any link left over from the background or from SelectActivity before the search
		// starts.
		ConnectManager.disconnect();

		isRestarting = false;

		if ((MyApp.Setting.isAutoActive || MyApp.Setting.isAutoSearch)// 如果设置了自动搜索、 自动连接的话
				&& receiver == null) {
			receiver = new BluetoothReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(receiver, intentFilter);
		}

		ConnectManager.startSearch();
		deviceList.setAdapter(getDeviceAdapter());
		ConnectManager.resume();
		// Points the manager's messages back at this handler, between two startSearch calls.
		ConnectManager.setUiHandler(uiHandler);// 可以理解为在界面显示出来的时候，开启监听
		ConnectManager.startSearch();// 从新开启搜索

		// The default is short mode, so taps and automatic connects made after resume drop their
		// link after the reply.
		isShortConnect = true;
		log(R.string.waiting);

		// A language change set elsewhere makes this instance finish; onDestroy then relaunches it
		// because isRestarting is true.
		if (MyApp.changeLanguage) {
			MyApp.changeLanguage = false;
			isRestarting = true;
			finish();
		}
	}

	@Override
	protected void onPause() {
		MyApp.Log("onPause  ~~~~~~~~~~~~~~~~~~~");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home screen is looked up for every key, but it is used only for Back.
		PackageManager pm = this.getPackageManager();
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME), 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back opens the home launcher instead of finishing, so the activity stays alive,
			// onStop runs, and the background mode can start.
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent
					.setComponent(new ComponentName(ai.packageName, ai.name));// 进入到后台
			startActivitySafely(startIntent);
			System.out.println("退出程序，进入后台模式");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * A missing or forbidden target only shows a toast; nothing is thrown to the caller.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		getWindow().findViewById(android.R.id.content);
		// The visible frame's top is the status bar height, used later to shift centerY.
		topHeight = rect.top;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isSearch = false;
		// Any state but DISCONNECT means a link is still open or opening, so pending work is
		// cleared and the manager gets a short pause.
		if (MyApp.APP_STATE != MyApp.DISCONNECT) {
			ConnectManager.clear();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Each row is the map built by DeviceInfo.getAll, read here for its address and open flag.
		HashMap<String, Object> data = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		ConnectManager.connect(null, data.get("address").toString(), true);
		isShortConnect = true;
		// Sends ON when the stored state is 0 and OFF otherwise, so a tap toggles the light.
		if (data.get("is_open") == (Integer) 0) {
			ConnectManager.send(TaskBuilder
					.buildTask(TaskBuilder.SWITCH_ON_CMD));
		} else {
			ConnectManager.send(TaskBuilder
					.buildTask(TaskBuilder.SWITCH_OFF_CMD));
		}
		// The spinner replaces the icon until the grid is rebuilt by a later message.
		ProgressBar waiting = (ProgressBar) view
				.findViewById(R.id.connect_waiting);
		ImageView icon = (ImageView) view.findViewById(R.id.device_icon);
		waiting.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		log(R.string.connecting);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		isSearch = false;
		// Same clearing as on a tap, but with a longer 50 ms pause.
		if (MyApp.APP_STATE != MyApp.DISCONNECT) {
			ConnectManager.clear();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		HashMap<String, Object> data = (HashMap<String, Object>) parent
				.getAdapter().getItem(position);
		ConnectManager
				.connect(null, data.get("address").toString(), true);
		// Long mode makes CONNECT_SUCCESS open SelectActivity instead of only recording the
		// device.
		isShortConnect = false;

		RelativeLayout item = (RelativeLayout) view;
		int location[] = new int[2];
		// Expects the icon to be the first child of the row layout.
		ImageView icon = (ImageView) item.getChildAt(0);
		icon.getLocationInWindow(location);

		// Example: an icon at (40, 300) that is 80 px wide gives r = 40 and a centre of (80, 340).
		int r = icon.getWidth() / 2;
		centerX = location[0] + r;
		centerY = location[1] + r;

		ProgressBar waiting = (ProgressBar) view
				.findViewById(R.id.connect_waiting);
		waiting.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		log(R.string.connecting);

		// Returning true consumes the gesture, so onItemClick does not also fire.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key opens the settings screen instead of a menu, with the manager paused.
		ConnectManager.pause();
		Intent in = new Intent(MainActivity.this, SettingActivity.class);
		startActivity(in);
		return true;
	}

	private void restartAcitivity() {
		MyApp.Log("restartAcitivity()");
		isRestarting = false;
		// Relaunches with the same intent, so the new instance starts the way this one did.
		Intent in = getIntent();
		startActivity(in);
	}

	private ListAdapter getDeviceAdapter() {
		// Rows come from the database; the empty-content view shows only when there are none.
		ArrayList<HashMap<String, Object>> mList = DeviceInfo.getAll();
		if (mList.isEmpty()) {
			findViewById(R.id.empty_content).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.empty_content).setVisibility(View.GONE);
		}

		// Maps each row's view_state to the icon and its name to the label.
		SimpleAdapter adapter = new SimpleAdapter(this, mList,
				R.layout.device_item, new String[] { "view_state", "name" },
				new int[] { R.id.device_icon, R.id.device_text });
		return adapter;
	}

	class BluetoothReceiver extends BroadcastReceiver {
		/**
		 * Accepts only names that start with SPP-CA; the anchors together with find() require the
		 * start to match.
		 */
		private Pattern namePattern = Pattern.compile("^SPP-CA.*$");

		@Override
		public void onReceive(Context context, Intent intent) {
			// Scan events are ignored while a link is open or opening.
			if (MyApp.APP_STATE != MyApp.DISCONNECT)
				return;
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (MyApp.APP_STATE != MyApp.DISCONNECT)
					return;
				BluetoothDevice bd = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = bd.getName();
				final String address = bd.getAddress();
				MyApp.Log("找到了 ： " + name);
				System.out.println("找到了 ： " + name);

				try {
					// A device with no name makes matcher throw; the exception is caught and the
					// device is skipped.
					if (!namePattern.matcher(name).find()) {
						return;
					}
				} catch (Exception e) {
					return;
				}
				// Addresses the user chose to hide in the pairing dialog are ignored.
				if (BlackList.checkIfExist(address))
					return;
				int bondstate = bd.getBondState();
				// A device that is still pairing is left alone until a later scan.
				if (bondstate == BluetoothDevice.BOND_BONDING) {
				} else if (bondstate == BluetoothDevice.BOND_BONDED) {
					// A bonded device that is not stored yet is probed for its state; the reply
					// comes back as STATE_CHANGE and opens the naming dialog.
					DeviceInfo info = DeviceInfo.get(address);
					boolean isExist = DeviceInfo.checkIfExist(address);
					if (!isExist && MyApp.Setting.isAutoSearch) {
						isShortConnect = true;
						isSearch = false;
						ConnectManager.connect(name, address, true);
						ConnectManager.send(TaskBuilder
								.buildTask(TaskBuilder.CHECK_STATE_CMD));
						ConnectManager.sleep(500);
						ConnectManager.disconnect();

					} else if (isExist && info != null && MyApp.iskeydown) {// 智能开灯
						if (info.getIs_activated() != 1
								&& info.getIs_open() == 0) {
							isSearch = false;
							ConnectManager.clear();
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ConnectManager.connect(name, address, true);
							isShortConnect = true;
						}
					}
				}

				else if (bondstate == BluetoothDevice.BOND_NONE) {
					// An unpaired device pauses the manager and asks the user to pair it in the
					// system Bluetooth settings.
					ConnectManager.pause();
					MyApp.Log("发现未配对。。");
					final CheckBox cb = new CheckBox(MainActivity.this);
					cb.setText(R.string.never_show);

					new AlertDialog.Builder(MainActivity.this)
							.setTitle(
									getString(R.string.find_notbond_device_title)
											+ name + "\"")
							.setMessage(
									getString(R.string.find_notbond_device_content))
							.setView(cb)
							.setNegativeButton(R.string.negative,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Ticking the box blacklists the address, so later
											// scans skip it.
											if (cb.isChecked()) {
												BlackList.newBlackList(address,
														null, null, 1);
											}
											ConnectManager.resume();
											dialog.cancel();
										}
									})
							.setPositiveButton(R.string.positive1,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											dialog.cancel();
											startActivity(new Intent(
													Settings.ACTION_BLUETOOTH_SETTINGS));
										}
									}).show();
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equals(action)) {
				if (MyApp.APP_STATE != MyApp.DISCONNECT)
					return;

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				if (isSearch) {
					log(R.string.search);
					ConnectManager.startSearch();
					deviceList.setAdapter(getDeviceAdapter());
				}
			}
		}
	}

	// ///////////////////////////////////// Others ////////////////

	private boolean checkName(String name) {
		// Null fails with no message; empty or longer than 9 characters fails with a toast, so
		// "Kitchen" (7) passes and "LivingRoom1" (11) fails.
		boolean result = false;
		if (name != null) {
			if (name.equals("")) {
				Toast.makeText(this, getString(R.string.empty_name),
						Toast.LENGTH_LONG).show();
			} else if (name.length() > 9) {
				Toast.makeText(this, getString(R.string.tolong_name),
						Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private void log(String text) {
		// Posts through the handler so it can be called from any thread; nothing is sent while
		// task is null.
		if (task != null) {
			Message m = new Message();
			m.what = MyApp.What.LOG;
			Bundle b = new Bundle();
			b.putString("log", text);
			m.setData(b);
			uiHandler.sendMessage(m);
		}
	}

	@SuppressWarnings("unused")
	private void btaddr(String text) {
		if (btaddress != null) {
			Message m = new Message();
			m.what = MyApp.What.LOG;
			Bundle b = new Bundle();
			b.putString("btaddr", text);
			m.setData(b);
			uiHandler.sendMessage(m);
		}
	}

	@SuppressWarnings("unused")
	private void log(int r) {
		log(getString(r));
	}

	// /////////////////////////////// Handler /////////////////////////
	private Handler uiHandler;

	/* ************************* Setting ********************** */

	private void getSetting() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default is true, so background mode is on until the user turns the preference off.
		MyApp.iskeydown = sp.getBoolean("autosearch", true);
		System.out.println("isAutoSearch的值为："
				+ MyApp.Setting.isAutoSearch + ",  iskeydown的值为："
				+ MyApp.iskeydown);
		// The language defaults to "en" when it was never set.
		MyApp.Setting.language = sp.getString("language", "en");
	}

	// /////////////////////////////////////// SYS Compatible All
	// ////////////////////////////////
	@SuppressWarnings("deprecation")
	private void getSDKVersion() {
		// Stores the numeric API level of the running system.
		MyApp.SDK_VERSION = android.os.Build.VERSION.SDK_INT;
		MyApp.Log("" + MyApp.SDK_VERSION);
	}

}
