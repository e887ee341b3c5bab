/*
 * Screen for switching one device's lights, with up to four single-light switches and one
 * all-lights switch. The launching intent supplies a bitmask of lit lights, the number of light
 * rows to show, and the device address. onCreate checks switches from that mask, installs this
 * activity's handler in ConnectManager and queries the device state. Switch changes send on/off
 * commands and adjust the mask; acknowledgements arriving through SelectUiHandler persist it to
 * DeviceInfo. onResume reveals the rows and arms an inactivity timer that leads to exit(); onPause
 * saves, disconnects and finishes the activity.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Galdarex.App.MyApp;
import com.Galdarex.DB.DeviceInfo;
import com.Galdarex.Gui.SwitchView;
import com.Galdarex.Smart_Switch.R;
import com.Galdarex.Task.ConnectManager;
import com.Galdarex.Task.TaskBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class SelectActivity extends Activity implements SwitchView.OnChangedListener {

	private Button btn_setting;
	private Timer exitTimer;
	private RelativeLayout selectItems;
	private DeviceInfo deviceInfo;

	private Handler uiHandler;
	private TextView txt_swi1, txt_swi2, txt_swi3, txt_swi4;
	private SwitchView  swi_all, swi_one, swi_two,
			swi_three,
			swi_four;
	private byte isActive;
	/**
	 * Bitmask of lit lights: 1 is the first light, 2 the second, 4 the third and 8 the fourth, so
	 * 0x0f means all four are lit.
	 */
	private byte is_open;
	/**
	 * Number of light rows to reveal on start; values 1 to 4 each add one row.
	 */
	private byte switche;
	

	private GameThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApp.Log("SelectActivity.onCreate(Bundle savedInstanceState)  ~~~~~~~~~~~");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select);

		Intent in = getIntent();

		// Missing extras fall back to nothing lit and one visible row. The int-to-byte casts keep
		// only the low 8 bits.
		isActive = (byte) in.getIntExtra("is_active", 0);
		is_open = (byte) in.getIntExtra("is_open", 0);
		switche = (byte) in.getIntExtra("switche", 1);
		System.out.println("当前开灯位数" + switche);
		System.out.println("当前亮灯个数" + is_open);

		// The record found by address is the one saved in onPause and updated by the handler.
		deviceInfo = DeviceInfo.get(in.getStringExtra("address"));

		selectItems = (RelativeLayout) findViewById(R.id.select_items);
		btn_setting = (Button) findViewById(R.id.btn_setting);
		
		
		btn_setting.setOnClickListener(onClickListener);

		txt_swi1 = (TextView) findViewById(R.id.txt_switch2);
		txt_swi2 = (TextView) findViewById(R.id.txt_switch3);
		txt_swi3 = (TextView) findViewById(R.id.txt_switch4);
		txt_swi4 = (TextView) findViewById(R.id.txt_switch5);

		
		swi_all = (SwitchView) findViewById(R.id.btn_switch1);
		swi_one = (SwitchView) findViewById(R.id.btn_switch2);
		swi_two = (SwitchView) findViewById(R.id.btn_switch3);
		swi_three = (SwitchView) findViewById(R.id.btn_switch4);
		swi_four = (SwitchView) findViewById(R.id.btn_switch5);

		// 设置当前开关状态显示
		if((is_open&1)!=0){

			swi_one.setChecked(true);
			System.out.println("第一个灯亮，i= "+is_open);
		}
		if((is_open&2)!=0){
			swi_two.setChecked(true);
			System.out.println("第二个灯亮，i= "+is_open);
		}
		if((is_open&4)!=0){
			swi_three.setChecked(true);
			System.out.println("第三个灯亮，i= "+is_open);
		}
		if((is_open&8)!=0){
			swi_four.setChecked(true);
			System.out.println("第四个灯亮，i= "+is_open);
		}

		// The all-lights switch is checked when any bit is set, not only when all four are set.
		if (is_open == 0) {
			swi_one.setChecked(false);
			swi_two.setChecked(false);
			swi_three.setChecked(false);
			swi_four.setChecked(false);
			swi_all.setChecked(false);
		} else {
			
			swi_all.setChecked(true);
		}

		// These setChecked calls above ran before any listener was attached, so they did not reach
		// OnChanged.
		swi_one.setOnChangedListener(SelectActivity.this); // 设置开关监听事件  
		swi_two.setOnChangedListener(SelectActivity.this); // 设置开关监听事件
		swi_three.setOnChangedListener(SelectActivity.this); // 设置开关监听事件
		swi_four.setOnChangedListener(SelectActivity.this); // 设置开关监听事件	
		swi_all.setOnChangedListener(SelectActivity.this); // 设置开关监听事件


		// Handler() binds to the current (UI) thread's looper. Messages posted by ConnectManager
		// are therefore handled on the main thread.
		uiHandler = new SelectUiHandler();
		ConnectManager.setUiHandler(uiHandler);

		// The handler is installed before the query is sent.
		ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CHECK_STATE_CMD));
		// Runs once on a background thread: after 100 ms it asks the item container to redraw via
		// postInvalidate.
		thread = new GameThread();
		new Thread(thread).start();

	}

	@Override
	protected void onDestroy() {

		MyApp.Log("SelectActivity.onDestroy()  ~~~~~~~~~~~");
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		MyApp.Log("SelectActivity.onStart()  ~~~~~~~~~~~");
		System.out.println("OnStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// onPause disconnected and finished, so a restart reconnects to the stored address and
		// queries the state again.
		ConnectManager.connect(null, deviceInfo.getAddress(), true);
		ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.CHECK_STATE_CMD));
		super.onRestart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Each resume re-arms the inactivity timer and posts ACTIVITY_START, which reveals the
		// rows and plays the show animation.
		restartExitTimer();
		uiHandler.sendEmptyMessage(MyApp.What.ACTIVITY_START);
	};

	@Override
	protected void onPause() {
		
		// The device record is saved before the connection closes. The activity then finishes, so
		// leaving the foreground, including opening settings, ends this screen.
		deviceInfo.save();
		if (exitTimer != null) {
			exitTimer.cancel();
			exitTimer = null;
		}

		ConnectManager.disconnect();
		Log.v(MyApp.TAG, "信息连接已关闭");
		SelectActivity.this.finish();
		Log.v(MyApp.TAG, "线程销毁");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the list animates away through exit() instead of the default
		// immediate finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};


	/**
	 * Only one timer lives at a time. 999999 ms is about 16 min 40 s, after which the Timer's
	 * thread sends message 12, so exit() runs on the UI thread.
	 */
	private void restartExitTimer() {
		if (exitTimer != null) {
			exitTimer.cancel();
			exitTimer = null;
		}

		exitTimer = new Timer();
		exitTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				uiHandler.sendEmptyMessage(MyApp.What.ACTIVITY_END);
			}
		}, 999999L);
	}

	/**
	 * Cancels the timer and disconnects at once. finish() and the MainActivity flag wait for
	 * onAnimationEnd, so the screen stays until the hide animation completes.
	 */
	private void exit() {
		if (exitTimer != null) {
			exitTimer.cancel();
			exitTimer = null;
		}
		ConnectManager.disconnect();
		Animation hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.select_list_hide);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				selectItems.clearAnimation();
				selectItems.setVisibility(View.INVISIBLE);
				swi_two.setVisibility(View.INVISIBLE);
				txt_swi2.setVisibility(View.INVISIBLE);
				finish();
				MainActivity.isSearch = true;

			}
		});
		selectItems.startAnimation(hideAnim);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setting:
				// Pauses the connection manager before settings opens. This activity's own onPause
				// then disconnects and finishes it.
				ConnectManager.pause();
				Intent in = new Intent(SelectActivity.this, SettingActivity.class);
				startActivity(in);
				break;
			}
		}
	};



	class GameThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			selectItems.postInvalidate(); // 刷新 交由父线程去做 
			System.out.println("刷新界面");
		}
	}
	
	/**
	 * Dispatches on msg.what. TASK_RECEIVE carries the acknowledged command as "cmd" in the
	 * message bundle.
	 */
	class SelectUiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case MyApp.What.TASK_RECEIVE:

				int cmd = data.getInt("cmd");
				MyApp.Log("~~~~~~~~~~~~~~~~cmd : " + cmd);

				switch (cmd) {
				case TaskBuilder.SWITCH_ON_CMD:

					// Stores the mask that OnChanged already updated when the command was sent.
					// The off branch below does the same.
					deviceInfo.setIs_open(is_open);
					System.out.println("保存当前亮度位数"+is_open);
					deviceInfo.save();
					break;
				case TaskBuilder.SWITCH_OFF_CMD:
					deviceInfo.setIs_open(is_open);
					System.out.println("保存当前亮度位数"+is_open);
					deviceInfo.save();
					break;
				default:
					break;
				}
				break;
			case MyApp.What.STATE_CHANGE:
				// These locals shadow the fields. The reported state goes only to DeviceInfo; the
				// is_open field and the switches are left as they are.
				int isOpen = data.getInt("is_open");
				int isActive = data.getInt("is_active");
				deviceInfo.setIs_activated(isActive);
				deviceInfo.setIs_open(isOpen);
				deviceInfo.save();
				break;

			case MyApp.What.ACTIVITY_END:
				exit();
				break;
			case MyApp.What.ACTIVITY_START:

				// 设置当前开灯位置显示的交互界面
				if (switche > 0) {
					swi_one.setVisibility(View.VISIBLE);
					txt_swi1.setVisibility(View.VISIBLE);
				}
				if (switche > 1) {
					swi_two.setVisibility(View.VISIBLE);
					txt_swi2.setVisibility(View.VISIBLE);
				}
				if (switche > 2) {
					swi_three.setVisibility(View.VISIBLE);
					txt_swi3.setVisibility(View.VISIBLE);
				}
				if (switche > 3) {
					swi_four.setVisibility(View.VISIBLE);
					txt_swi4.setVisibility(View.VISIBLE);
				}

			
				// The container is made visible first, so the show animation has something to play
				// on.
				selectItems.setVisibility(View.VISIBLE);
				selectItems.startAnimation(AnimationUtils.loadAnimation(SelectActivity.this,
								R.anim.select_lists_show));
				break;
			}
		}
	}

	/**
	 * Each single-light switch maps to a light index 1 to 4, sent as a one-byte argument, and to a
	 * mask bit 1, 2, 4 or 8. The mask changes by adding or subtracting that bit, which keeps it a
	 * valid mask only while the bit was clear before turning on, or set before turning off.
	 * Example: is_open 0x0f and the first light turned on gives 0x0f - 0x0f + 1 = 1. Example:
	 * is_open 5 and the third light turned off passes the >= 4 test, giving 5 - 4 = 1.
	 */
	@Override
	public void OnChanged(SwitchView v, boolean open) {

		switch (v.getId()) {
		case R.id.btn_switch1:
			// The all-lights switch sends the command with no index and sets the mask to 0x0f or
			// 0. The four setChecked calls run while this activity is their registered listener.
			if (open) {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_ON_CMD));
				is_open = 0x0f;
				swi_one.setChecked(true);
				swi_two.setChecked(true);
				swi_three.setChecked(true);
				swi_four.setChecked(true);
				
			} else {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_OFF_CMD));
				is_open = 0;
				swi_one.setChecked(false);
				swi_two.setChecked(false);
				swi_three.setChecked(false);
				swi_four.setChecked(false);
			}
			break;
		case R.id.btn_switch2:
			if (open) {
				
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_ON_CMD,new byte[]{1}));
				if (is_open<0x0f) {
					is_open += 1;
				}else {
					is_open -=0x0f;
					is_open += 1;
				}
			
			} else {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_OFF_CMD,new byte[]{1}));
				if (is_open <=0x0f&&is_open>=1) {
				is_open -= 1;
				}
			}
			
			break;
			
		case R.id.btn_switch3:
			if (open) {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_ON_CMD,new byte[]{2}));
				if (is_open<0x0f) {
					is_open += 2;
				}else {
					is_open -=0x0f;
					is_open += 2;
				}

				
			} else {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_OFF_CMD,new byte[]{2}));
				if (is_open <=0x0f&&is_open>=0x02) {
				is_open -= 2;
				}
			}
			
			break;
		case R.id.btn_switch4:
			if (open) {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_ON_CMD,new byte[]{3}));
				if (is_open<0x0f) {
					is_open += 4;
				}else {
					is_open -=0x0f;
					is_open += 4;
				}

			} else {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_OFF_CMD,new byte[]{3}));
				if (is_open <=0x0f&&is_open>=0x04) {
				is_open -= 4;
				}
			}
			
			break;
		case R.id.btn_switch5:
			if (open) {
			
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_ON_CMD,new byte[]{4}));
				if (is_open<0x0f) {
					is_open += 8;
				}else {
					is_open -=0x0f;
					is_open += 8;
				}
			} else {
				ConnectManager.send(TaskBuilder.buildTask(TaskBuilder.SWITCH_OFF_CMD,new byte[]{4}));
				if (is_open <=0x0f&&is_open>=0x08) {
				is_open -= 8;
				}
			}
			break;
		}
		
		
	}

}
