/*
 * Hosts the app's bottom-tab shell: three fragments (home, rental, personal center) share one
 * container, and a tab tap recolours the bar, starts or stops the home banner rotation and hides
 * the old fragment while showing the new one. The fields from and to hold tab indices 1 to 3, and
 * each switch sets to, calls changeFragment and only then copies the index into from, so that
 * order matters. A Handler created with the activity takes messages from a Volley version check
 * and from login events, and either shows an update dialog or relabels the top-right button. A
 * broadcast with action "zulin" forces the rental tab and passes its text to that fragment.
 */
package com.wang.jihuizulin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.bean_and_tools.CustomExceptionHandler;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.bean_and_tools.SuperMachineType;
import com.wang.fabu.FaBuAcivity;
import com.wang.homepage.HomePageFragment;
import com.wang.personalcenter.PersonFragment;
import com.wang.zulin.ZuLinFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener, PersonFragment.PersonFragmentClickListener {

	/**
	 * Read once when the activity is constructed, so MyApplication.requestQueue must already be
	 * set by then.
	 */
	RequestQueue requestQueue = MyApplication.requestQueue;

	private TextView title;

	private PersonFragment personFragment;

	private HomePageFragment homePageFragment;

	public ZuLinFragment zuLinFragment;

	public TextView zulin;

	private Button kefu;

	private TextView homepage, fabu, personalcenter;

	// 驱动
	public int from, to;

	/**
	 * Scratch drawable reused for whichever tab icon is being highlighted.
	 */
	private Drawable choose;
	private MyApplication application;

	private String http = MyNetUtil.http;
	private String downLoadUrl = MyNetUtil.downLoadUrl;

	/**
	 * Set once in onCreate through getkefu, which returns a placeholder text when no number
	 * exists; callKefu checks for that same text before dialling.
	 */
	private String kefuNumber = null;

	private String phone_number = null;

	/**
	 * True only until the first onResume, so that is the only time onResume sends the login-label
	 * message; later refreshes come from onActivityResult and personClick.
	 */
	private boolean isActive = true;

	/**
	 * Time of the last back press that showed the exit prompt; a second press within 2000 ms of it
	 * exits.
	 */
	private long exitTime = 0;

	/**
	 * Public and also returned by getMainPd; a back press dismisses it first if it is showing.
	 */
	public ProgressDialog pd;

	private ProgressDialog m_progressDlg;

	private MyBroadcastReceiver receiver;

	/**
	 * Set by the versionCheck response before UPDATA_CLIENT is sent, and read by
	 * doNewVersionUpdate and its dialog button.
	 */
	private String m_newVerName;
	private int m_newVerCode;
	private String apkDownLoadUrl;

	/**
	 * Message codes for handler; the login-label refresh uses the literal 1111 instead.
	 */
	private static final int UPDATA_CLIENT = 1001;

	private static final int GET_UNDATAINFO_ERROR = 1002;

	private static final int DOWN_ERROR = 1003;

	private long id;

	private ArrayList<MyClickListener> myClickListeners = new ArrayList<MyClickListener>();

	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	/**
	 * Callback type that other classes register through registerMyClickListener.
	 */
	public static interface MyClickListener {

		void onCustomOnclck(View view);
	}

	public static interface MyTouchListener {

		void onTouchEvent(MotionEvent ev);
	}

	/**
	 * Created during activity construction, so it is bound to that thread's Looper and can touch
	 * views; returning false lets Handler's own handleMessage run, which does nothing in the base
	 * class.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				doNewVersionUpdate();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG)
						.show();
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			// Relabels the top-right button: customer service when logged in, login/register
			// otherwise. Sent at first resume, after a successful login result and from
			// personClick.
			case 1111:
				// 用户已登录
				if (application.isLogin) {
					kefu.setText("客服");
				} else {
					kefu.setText("登录/注册");
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must run before anything calls clearBottom or sends 1111,
		// because both use the bar views.
		Log.e("mainactivity", "onCreate-----");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Replaces the process-wide default handler, so it applies to uncaught exceptions on every
		// thread, not only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

		application = MyApplication.getInstance();

		pd = application
				.getProgressDialog("正在下载数据...", MainActivity.this);

		// Cached so onSaveInstanceState can save it and onRestoreInstanceState can write it back
		// into the bean.
		phone_number = application.personalDataBean.getPhone_number();

		initBroadcastReceiver();
		initView();
		/* 初始化Fragments */
		initFragment();
		kefuNumber = getkefu();

		// Asynchronous; the result reaches the user only later, through handler.
		versionCheck();

	}

	/**
	 * 版本更新检测
	 */
	private void versionCheck() {
		// Full endpoint is the shared base address plus the download path from MyNetUtil.
		String httpStr = http + downLoadUrl;
		Log.e("httpStr", httpStr);

		// POST with no body parameters; the reply must be a JSON object with "version", "times"
		// and "url".
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("response", response.toString());
						try {
							JSONObject jso = new JSONObject(response);
							m_newVerName = jso.getString("version");
							// "times" is treated as the server's version code and later compared
							// with the installed versionCode.
							m_newVerCode = jso.getInt("times");
							apkDownLoadUrl = jso.getString("url");
							// The dialog is shown from handler, after this callback has returned,
							// rather than from inside it.
							Message msg = handler.obtainMessage();
							msg.what = UPDATA_CLIENT;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							// A missing key or non-JSON body ends up here; fields parsed before
							// the failure stay set, but no update dialog is shown.
							handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure only shows a toast; there is no retry.
						Toast.makeText(MainActivity.this, "未连接服务器", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(stringRequest);
	}

	public ProgressDialog getMainPd() {
		return pd;
	}

	@Override
	protected void onResume() {

		// to == 1 means the home tab is current; this restarts the banner rotation that onPause
		// stopped, so it stays stopped while another tab is showing.
		if (to == 1) {
			Log.e("mainactivity", "homepage执行了 to=" + to);
			homePageFragment.openRunnable();
		}

		if (isActive) {
			isActive = false;
			Message message = handler.obtainMessage();
			message.what = 1111;
			handler.sendMessage(message);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the banner rotation whenever the activity leaves the foreground, whatever tab is
		// current.
		if (homePageFragment != null)
			homePageFragment.closeRunnable();
		super.onPause();
	}

	@Override
	// 数据保存
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("main_onSavein", "保存数据");
		// Saves the service number, phone number and current tab index so they survive recreation.
		outState.putString("kefu", kefuNumber);
		outState.putString("phone_number", phone_number);
		outState.putInt("to", to);
		super.onSaveInstanceState(outState);

	}

	@Override
	// 恢复数据
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("main_onRestoreIn", "恢复数据");

		kefuNumber = savedInstanceState.getString("kefu", "");

		phone_number = savedInstanceState.getString("phone_number");
		// Written back into the shared bean, which may have lost it if the process was recreated.
		application.personalDataBean.setPhone_number(phone_number);

		// 已登录时，重建的个人中心重新取用户信息
		if (application.isLogin) {
			// Only when logged in: the recreated personal-center fragment reloads its data and
			// redraws its logged-in controls.
			personFragment.getHttpData();
			personFragment.determineLogin();
		}

		// Tab 1 needs nothing because initFragment leaves home visible with from = to = 1; tabs 2
		// and 3 replay a tab tap, which redoes colours, title and the fragment switch.
		int mTo = savedInstanceState.getInt("to");
		if (mTo == 2) {
			onClick(zulin);
		} else if (mTo == 3) {
			onClick(personalcenter);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	// 广播 注册
	private void initBroadcastReceiver() {

		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("zulin");
		// Registered at runtime for action "zulin" only; onDestroy unregisters it.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Switches to the rental tab on request and pushes the received text into that fragment.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Requires the intent to carry extras with a "text" string; getExtras() returns null
			// for an intent with no extras, and this line would then throw.
			String str = intent.getExtras().getString("text");

			Log.d("MyReceiver", str);

			if (homePageFragment != null) {
				// 停止轮播
				homePageFragment.closeRunnable();
			}
			// Only takes effect when the broadcast was sent as ordered; it then stops delivery to
			// lower-priority receivers.
			abortBroadcast();
			clearBottom();

			// Same steps as the rental branch of onClick, except that homePageFragment is
			// null-checked above.
			title.setText("设备租赁");
			// 实例化fragement事务
			FragmentManager fm = getSupportFragmentManager();
			// The actual show and hide happen in changeFragment's own transaction; this one
			// carries no operations.
			FragmentTransaction ft = fm.beginTransaction();

			zulin.setTextColor(getResources().getColor(R.color.blue));
			choose = getResources().getDrawable(R.drawable.zulin1);
			choose.setBounds(0, 0, choose.getMinimumWidth(),
					choose.getMinimumHeight());
			zulin.setCompoundDrawables(null, choose, null, null);

			// to is set before changeFragment and from after it, because changeFragment hides the
			// fragment at from and shows the one at to.
			to = 2;
			changeFragment();
			from = 2;

			ft.commit();

			// Only when the rental fragment is attached; the text goes to the second entry of
			// ZuLinFragment's static view array, with -1, -1 as the last two arguments.
			if (zuLinFragment != null && zuLinFragment.isAdded()) {
				Log.e("MyBroadcastReceiver", "发送广播");
				Log.e("MyBroadcastReceiver", "view = "
						+ ZuLinFragment.getViewArray().get(1).getId());
				Log.e("MyBroadcastReceiver", "str = " + str);
				zuLinFragment.refreshScreen(
						ZuLinFragment.getViewArray().get(1), str, -1, -1);
			}
		}
	}

	private void initFragment() {
		// Both start at 1 so the first switch hides the home fragment, which is the one left
		// visible below.
		from = 1;
		to = 1;
		// 实例化fragement事务
		FragmentManager fm = getSupportFragmentManager();
		// 界面重建时系统已恢复原来的Fragment，沿用它们，不再添加第二套
		if (fm.findFragmentByTag("homepage") != null) {
			// After recreation the restored fragments are reused as they are and keep their
			// original arguments; nothing below runs.
			personFragment = (PersonFragment) fm.findFragmentByTag("person");
			homePageFragment = (HomePageFragment) fm.findFragmentByTag("homepage");
			zuLinFragment = (ZuLinFragment) fm.findFragmentByTag("zulin");
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();

		Bundle bundle = new Bundle();
		personFragment = new PersonFragment();

		homePageFragment = new HomePageFragment();

		Bundle outState = new Bundle();
		// The raw casts require these application lists to be ArrayList instances at runtime, or a
		// ClassCastException is thrown.
		outState.putStringArrayList("imagesList",
				(ArrayList) application.bannerList);
		outState.putStringArrayList("typeImage",
				(ArrayList) application.typeImageList);

		// Home receives only the type names, while the rental fragment gets the full
		// SuperMachineType objects.
		List<String> type = new ArrayList<String>();
		List<SuperMachineType> machineType = application.superList;
		for (int i = 0; i < machineType.size(); i++) {
			SuperMachineType mType = machineType.get(i);
			type.add(mType.getType_name());
		}

		outState.putStringArrayList("type", (ArrayList<String>) type);

		homePageFragment.setArguments(outState);

		zuLinFragment = new ZuLinFragment();

		Bundle outState1 = new Bundle();

		// putParcelableArrayList needs Parcelable elements; the raw casts skip that check at
		// compile time.
		outState1.putParcelableArrayList("superList",
				(ArrayList) application.superList);

		outState1.putParcelableArrayList("brandList",
				(ArrayList) application.brandList);

		outState1.putParcelableArrayList("root",
				(ArrayList) application.provinces);

		outState1.putParcelableArrayList("idTypeList",
				(ArrayList) application.idTypeList);

		zuLinFragment.setArguments(outState1);

		// Adding order: person and rental are added hidden, home last and visible; all three get
		// tags so the restore path above can find them.
		ft.add(R.id.framelayout, personFragment, "person");
		ft.hide(personFragment);
		ft.add(R.id.framelayout, zuLinFragment, "zulin");
		ft.hide(zuLinFragment);
		ft.add(R.id.framelayout, homePageFragment, "homepage");

		// The commit is asynchronous, so isAdded on these fragments stays false until the main
		// thread runs the transaction.
		ft.commit();
	}

	private void initView() {
		Log.e("mainactivity", "initView-----");
		title = (TextView) findViewById(R.id.title);
		kefu = (Button) findViewById(R.id.kefu);
		homepage = (TextView) findViewById(R.id.homepage);
		zulin = (TextView) findViewById(R.id.zulin);
		fabu = (TextView) findViewById(R.id.fabu);
		personalcenter = (TextView) findViewById(R.id.personalcenter);

		// Every tab view and the top-right button route to onClick.
		kefu.setOnClickListener(this);
		homepage.setOnClickListener(this);
		zulin.setOnClickListener(this);
		fabu.setOnClickListener(this);
		personalcenter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (v.getId()) {
		// When logged out this button opens the login screen instead of calling; see callKefu.
		case R.id.kefu:
			callKefu();

			break;

		case R.id.homepage:
			clearBottom();

			// 开始轮播
			homePageFragment.openRunnable();

			title.setText("首页");
			homepage.setTextColor(getResources().getColor(R.color.blue));
			choose = getResources().getDrawable(R.drawable.homepage1);
			choose.setBounds(0, 0, choose.getMinimumWidth(),
					choose.getMinimumHeight());
			homepage.setCompoundDrawables(null, choose, null, null);

			to = 1;
			changeFragment();
			from = 1;

			break;

		case R.id.zulin:
			
			clearBottom();

			// 停止轮播
			homePageFragment.closeRunnable();

			title.setText("设备租赁");
			zulin.setTextColor(getResources().getColor(R.color.blue));
			choose = getResources().getDrawable(R.drawable.zulin1);
			choose.setBounds(0, 0, choose.getMinimumWidth(),
					choose.getMinimumHeight());
			zulin.setCompoundDrawables(null, choose, null, null);

			to = 2;
			changeFragment();
			from = 2;

			break;

		case R.id.fabu:
			// Publishing is only reachable when logged in; otherwise a toast is shown.
			if (application.isLogin) {
				// 跳转到发布页面
				Intent intent = new Intent(this, FaBuAcivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, "请在登录后使用", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.personalcenter:
			clearBottom();

			// 停止轮播
			homePageFragment.closeRunnable();

			title.setText("个人中心");
			personalcenter.setTextColor(getResources().getColor(R.color.blue));
			choose = getResources().getDrawable(R.drawable.person1);
			choose.setBounds(0, 0, choose.getMinimumWidth(),
					choose.getMinimumHeight());
			personalcenter.setCompoundDrawables(null, choose, null, null);

			to = 3;
			changeFragment();
			from = 3;
			break;

		default:
			break;
		}
		// 切换Fragment
		ft.commit();

		// Runs after every tap, including the service and publish buttons, and closes any open
		// rental filter dropdown.
		if (zuLinFragment != null && zuLinFragment.getExpandTabView() != null) {
			zuLinFragment.getExpandTabView().closeView();
		}
	}

	private void callKefu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (application.isLogin) {
			builder.setTitle("是否拨打客服电话").setMessage(kefuNumber)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A null number or the placeholder text from getkefu means there is
							// nothing to dial.
							if (null != kefuNumber
									&& !kefuNumber.equals("服务器未返回客服电话")) {
								// 拨打客服
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + kefuNumber));
								startActivity(intent);
							} else {
								Toast.makeText(MainActivity.this, "服务器未返回客服电话", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
		} else {
			// 未登录
			Intent intent = new Intent(this, LoginActivity.class);
			// The result comes back to onActivityResult, which acts only on LOGIN_CODE with
			// RESULT_OK.
			startActivityForResult(intent, MyApplication.LOGIN_CODE);
		}
	}

	private String getkefu() {
		// Null or empty maps to the placeholder; for example "" gives the placeholder text, and
		// any non-empty value is returned as is.
		return (application.kefu != null && application.kefu.length() > 0) ? application.kefu
				: "服务器未返回客服电话";
	}

	/**
	 * Puts all four tabs back to gray with unselected icons; callers then highlight exactly one.
	 */
	public void clearBottom() {
		homepage.setTextColor(getResources().getColor(R.color.gray_dark));
		zulin.setTextColor(getResources().getColor(R.color.gray_dark));
		fabu.setTextColor(getResources().getColor(R.color.gray_dark));
		personalcenter.setTextColor(getResources().getColor(R.color.gray_dark));

		// Bounds must be set because setCompoundDrawables uses the drawable's current bounds;
		// without them the icon would have zero size.
		Drawable nav_up = getResources().getDrawable(R.drawable.homepage);

		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		homepage.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.zulin);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		zulin.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.fabu);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		fabu.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.person);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		personalcenter.setCompoundDrawables(null, nav_up, null, null);
	}

	private void changeFragment() {
		// No-op when the tapped tab is already current, for example tapping home while from == to
		// == 1.
		if (from != to) {
			// 实例化fragement事务
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			switch (from) {
			case 1:
				// isAdded guards against hiding a fragment whose add has not yet been committed.
				if (homePageFragment.isAdded())
					ft.hide(homePageFragment);
				break;
			case 2:
				if (zuLinFragment.isAdded())
					ft.hide(zuLinFragment);
				break;
			case 3:
				if (personFragment.isAdded())
					ft.hide(personFragment);
				break;
			default:
				break;
			}

			switch (to) {
			case 1:
				if (homePageFragment != null) {
					ft.show(homePageFragment);
				} else {
					homePageFragment = new HomePageFragment();
					ft.add(R.id.framelayout, homePageFragment, "homepage");
				}
				break;
			case 2:
				if (zuLinFragment != null) {
					if (!zuLinFragment.isAdded()) {
						// Added here without a tag, unlike the other adds, so
						// findFragmentByTag("zulin") would not find it after recreation.
						ft.add(R.id.framelayout, zuLinFragment);
					}
					ft.show(zuLinFragment);
				} else {
					zuLinFragment = new ZuLinFragment();
					ft.add(R.id.framelayout, zuLinFragment, "zulin");
				}

				break;
			case 3:
				if (personFragment != null) {
					ft.show(personFragment);
				} else {
					personFragment = new PersonFragment();
					ft.add(R.id.framelayout, personFragment, "person");
				}

				break;
			default:
				break;
			}

			ft.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当用户按住BACK退出键时，如果ProgressDialog 处于显示状态，则退出进度
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// from holds the current tab here. In case 2 the break sits inside the if, so when no
			// popup is showing control falls through to default.
			switch (from) {
			case 1:
				if (homePageFragment.getHomePagePd() != null
						&& homePageFragment.getHomePagePd().isShowing()) {
					homePageFragment.getHomePagePd().dismiss();
				}
				break;

			case 2:
				if (zuLinFragment.getZulinPd() != null
						&& zuLinFragment.getZulinPd().isShowing()) {
					zuLinFragment.getZulinPd().dismiss();
				}
				if (zuLinFragment.getExpandTabView() != null
						&& zuLinFragment.getExpandTabView().getPopupWindow() != null
						&& zuLinFragment.getExpandTabView().getPopupWindow()
								.isShowing()) {
					zuLinFragment.getExpandTabView().onDismiss();
					flag = true;
					break;
				}
			default:
				break;
			}
			
			// A dismissed rental popup consumes the press, so no dialog dismissal or exit prompt
			// follows.
			if (flag) {
				return flag;
			}
			
			// Example: exitTime 0, press at 10000 ms gives a gap over 2000, so a toast shows and
			// exitTime becomes 10000; a press at 11500 gives 1500, so the app exits.
			if (this.pd != null && this.pd.isShowing()) {
				this.pd.dismiss();
			} else if ((System.currentTimeMillis() - exitTime) > 2000) { // 判断2次按键的时间差，如果大于2秒，则不退出
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis(); // 把当前系统时间复制给exitTime
			} else {
				this.finish();
				// Ends the whole process right after finishing, so any other activities go with
				// it.
				System.exit(0);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// 后台运行
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("onActivityResult", "有返回值");
		Log.e("onActivityResult", "有返回值 requestCode ==" + requestCode);
		Log.e("onActivityResult", "有返回值 resultCode ==" + resultCode);

		// Only a successful return from the login screen is handled; other results go straight to
		// super.
		if (requestCode == MyApplication.LOGIN_CODE
				&& resultCode == RESULT_OK) {
			if (data != null) {

				Log.e("one", "id = " + application.personalDataBean.getId());
				// An id below 1 counts as not yet set and is taken from the "id" extra, which
				// defaults to 0.
				if (application.personalDataBean.getId() < 1) {
					application.personalDataBean.setId(data.getLongExtra("id",
							0));

					Log.e("two",
							"id ==== " + application.personalDataBean.getId());
				}
				phone_number = application.personalDataBean.getPhone_number();
				// Refreshes the personal-center data and controls, then relabels the top-right
				// button through handler.
				personFragment.getHttpData();

				// 登录成功后 change隐藏mine的显示几个控件
				personFragment.determineLogin();
				Message message = handler.obtainMessage();
				message.what = 1111;
				handler.sendMessage(message);

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void registerMyClickListener(MyClickListener listener) {
		myClickListeners.add(listener);
	}

	public void dispatchClick() {
		switch (to) {
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;

		default:
			break;
		}
	}

	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	public void dispatchTouchEvent() {
		switch (to) {
		case 1:
			// touch其他fragment

			break;
		case 2:
			// touch复合fragment

			break;
		case 3:
			// touch其他 fragment

			break;

		default:
			break;
		}

	}

	/**
	 * 获取当前程序的版本号
	 */
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			// 注意，第二个参数是0，不是1.
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("msg", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取当前程序的版本名
	 */
	public static String getVerName(Context context) {
		// Stays empty when the package lookup fails.
		String verName = "";
		try {
			// 注意，第二个参数是0，不是1.
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("msg", e.getMessage());
		}
		return verName;
	}

	/**
	 * 提示更新
	 */
	private void doNewVersionUpdate() {
		// 获取当前软件版本
		int verCode = getVerCode(this.getApplicationContext());
		String verName = getVerName(this.getApplicationContext());
		// Any mismatch prompts, not only a newer server version: a server "times" of 5 against an
		// installed code of 6 also shows the dialog.
		if (verCode != m_newVerCode || !verName.equals(m_newVerName)) {
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本：");
			sb.append(verName);
			sb.append(" Code:");
			sb.append(verCode);
			sb.append(" ,发现新版本：");
			sb.append(m_newVerName);
			sb.append(" Code:");
			sb.append(m_newVerCode);
			sb.append(" ,是否更新？");

			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("软件更新")
					.setMessage(sb.toString())
					// 设置内容
					.setPositiveButton("更新",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the download URL in whatever app handles ACTION_VIEW,
									// then closes this activity.
									Uri uri = Uri.parse(apkDownLoadUrl);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton("暂不更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();// 创建
			// 显示对话框
			dialog.show();
		}
	}

	@Override
	public void personClick() {
		// Called back from PersonFragment; relabels the top-right button to match the current
		// login state.
		Message message = handler.obtainMessage();
		message.what = 1111;
		handler.sendMessage(message);
	}
}
