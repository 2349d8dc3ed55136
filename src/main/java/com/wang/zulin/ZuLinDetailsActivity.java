/*
 * Shows the details of one rental machine. onCreate binds the views, then getData posts the
 * selected machine's id to the info endpoint. The response fills the images and text fields, and
 * brand and type ids are turned into names using lists held by the application. The response also
 * stores the machine id in jid and the owner's phone in phone_number, which the collect request
 * and the call dialog read later. Collecting and calling both require application.isLogin, and the
 * shared progress dialog pd is dismissed on response, on error or by the back key.
 */
package com.wang.zulin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.Brand;
import com.wang.bean_and_tools.MachineType;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZuLinDetailsActivity extends FragmentActivity implements
		View.OnClickListener {
	RequestQueue mQueue = MyApplication.requestQueue;
	private MyApplication application;
	public ProgressDialog pd;
	private TextView back, name, usetime, rentOut, nick_name, address,
			address_details, type, brand, model, spePara;
	private RelativeLayout call_user;
	private ImageView menu, icon, topImage, logo, image1, image2, image3;
	/**
	 * Machine id from the detail response; it stays 0 until that response is parsed and is sent as
	 * "jid" when collecting.
	 */
	private int jid;
	/**
	 * Owner phone from the detail response; it is null until then, and call() accepts it only when
	 * it is exactly 11 characters long.
	 */
	private String phone_number;
	private final String collectionhttp = MyNetUtil.http;
	private final String coleectonurl = MyNetUtil.collectionUrl;

	private String http = MyNetUtil.http;
	private String url = MyNetUtil.infoUrl;
	RequestQueue requestQueue = MyApplication.requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a main-thread StrictMode policy that detects everything but only logs
		// violations, before any other work on this screen.
		closeStrictMode();
		application = (MyApplication) getApplication();
		setContentView(R.layout.zulin_details);
		// initView must run before getData, because the response callback writes into the view
		// fields that initView assigns.
		initView();
		getData();

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Kept in a field so that both listeners, onKeyDown and the handler can dismiss the same
		// dialog.
		pd = application.getProgressDialog("正在下载数据，请稍候...", this);
		pd.show();
		String httpStr = http + url;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				httpStr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("-----ZuLinDetailsActivity------",
								response.toString());
						JSONObject object = null;
						// The first missing or mistyped key throws JSONException and skips every
						// later field, but pd.dismiss() below the catch still runs.
						try {
							object = new JSONObject(response);
							jid = object.getInt("id");
							phone_number = object.getString("phone_number");
							// The "logo" image goes into both the banner and the logo view.
							loadPersonImage(icon, object.getString("head"));
							loadMachineImage(topImage, object.getString("logo"));
							loadMachineImage(logo, object.getString("logo"));
							loadMachineImage(image1, object.getString("image1"));
							loadMachineImage(image2, object.getString("image2"));
							loadMachineImage(image3, object.getString("image3"));
							loadData(name, object.getString("name"));
							loadData(address_details,
									object.getString("address_details"));
							loadData(nick_name, object.getString("nick_name"));

							// Linear scan of the cached brands: a match sets the brand text,
							// several matches leave the last one, and no match keeps the layout's
							// text.
							List<Brand> brandlist = application.brandList;
							for (int i = 0; i < brandlist.size(); i++) {
								if (brandlist.get(i).getPp_id() == object
										.getInt("pp_id")) {
									loadData(brand, brandlist.get(i).getName());
								}
							}

							loadData(model, object.getString("model"));
							loadData(usetime, object.getString("usetime"));
							// Concatenated with no separator, so area1 "A" and area2 "B" show as
							// "AB".
							loadData(address, object.getString("area1")
									+ object.getString("area2"));

							List<MachineType> list = application.idTypeList;
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getType_id() == object
										.getInt("type_id")) {
									loadData(type, list.get(i).getType_name());
								}
							}
							loadData(spePara, object.getString("separa"));

							// Only the value 1 counts as rented; any other number shows as not
							// rented.
							if (object.getInt("isrenout") == 1) {
								rentOut.setText("已租");
							} else {
								rentOut.setText("未租");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						pd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(ZuLinDetailsActivity.this, "未连接服务器",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The machine chosen elsewhere is read from the application object and sent as a
				// decimal string.
				long id = application.machineBean.getId();
				map.put("id", id + "");
				return map;
			}
		};
		// Volley delivers both listeners on the main thread, so they can touch the views directly.
		requestQueue.add(stringRequest);

	}

	private void loadMachineImage(ImageView imageView, String string) {
		// A null or empty URL is skipped, so the view keeps its current image.
		if (string != null && !string.equals("")) {
			ImageLoader.getInstance().displayImage(string, imageView,
					MyApplication.machineOptions);
		}
	}

	private void loadPersonImage(ImageView imageView, String string) {
		// Unlike loadMachineImage, the URL is passed on without a null or empty check.
		ImageLoader.getInstance().displayImage(string, imageView,
				MyApplication.personOptions);
	}

	/**
	 * 加载文字信息
	 */
	private void loadData(TextView textView, String string) {
		Log.e("loadData---", string);
		// Empty values show the "not filled" placeholder, and the usetime view gets an hours
		// suffix, so "120" becomes "120 小时".
		if (string != null && string.length() > 0) {
			textView.setText(string);
			if (textView.getId() == R.id.usetime) {
				textView.setText(string + " 小时");
			}
		} else {
			textView.setText("未填写");
		}
	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		menu = (ImageView) findViewById(R.id.menu_right);
		icon = (ImageView) findViewById(R.id.icon);
		topImage = (ImageView) findViewById(R.id.topimage);
		logo = (ImageView) findViewById(R.id.logo);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		name = (TextView) findViewById(R.id.name);
		usetime = (TextView) findViewById(R.id.usetime);
		rentOut = (TextView) findViewById(R.id.isrentout);
		nick_name = (TextView) findViewById(R.id.nick_name);
		address = (TextView) findViewById(R.id.address);
		address_details = (TextView) findViewById(R.id.address_details);
		type = (TextView) findViewById(R.id.type);
		brand = (TextView) findViewById(R.id.brand);
		model = (TextView) findViewById(R.id.model);
		spePara = (TextView) findViewById(R.id.spepara);
		call_user = (RelativeLayout) findViewById(R.id.call_user);

		// Only these three views are wired to onClick; the others are display-only.
		back.setOnClickListener(this);
		menu.setOnClickListener(this);
		call_user.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.menu_right:
			// Logged-out users get a toast instead of the confirm dialog.
			if (application.isLogin) {
				collectionDialog();
			} else {
				Toast.makeText(this, "登录后可进行收藏", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.call_user:
			call();
			break;
		default:
			break;
		}
	}

	private void collectionDialog() {
		new AlertDialog.Builder(this)
				.setTitle("是否收藏该机械")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The collect request is sent only after the user confirms.
								collection();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	private void collection() {

		String httpStr = collectionhttp + coleectonurl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				httpStr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("-----collection------", response.toString());
						JSONObject object = null;
						try {
							object = new JSONObject(response);
							int code = object.getInt("code");
							// The server's code is mapped to 200 for success, 401 for already
							// collected, and anything else for failure; each toast shows the code.
							if (code == 200) {
								Toast.makeText(ZuLinDetailsActivity.this,
										"状态码：" + code + "，收藏成功",
										Toast.LENGTH_SHORT).show();
							} else if (code == 401) {
								Toast.makeText(ZuLinDetailsActivity.this,
										"状态码：" + code + "，该机械已收藏",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ZuLinDetailsActivity.this,
										"状态码：" + code + "，收藏失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(ZuLinDetailsActivity.this, "未连接服务器",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// uid comes from the logged-in user's data; jid is 0 if the detail response has
				// not been parsed yet.
				map.put("uid", application.personalDataBean.getId() + "");
				map.put("jid", jid + "");
				Log.e("collection_map", map.toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void call() {
		// Login is checked before the confirm dialog is shown.
		if (!application.isLogin) {
			Toast.makeText(this, "登录后可联系机主", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("是否拨打机主手机")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only an 11-character number is dialled; ACTION_CALL places
									// the call directly instead of opening the dialer.
									if (phone_number != null
											&& phone_number.length() == 11) {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ phone_number));
										startActivity(intent);
									} else {
										Toast.makeText(
												ZuLinDetailsActivity.this,
												"系统未找到该机主手机",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		}
	}

	/**
	 * Static and side-effecting: it replaces the calling thread's policy with detect-all,
	 * log-only.
	 */
	public static void closeStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A back press while loading only closes the dialog and consumes the key, so the
			// activity stays open; the request is not cancelled and may still fill the views.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every message, whatever its what value, is logged and then dismisses pd. Returning false
	 * lets the Handler's own handleMessage run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.e("handleMessage", msg.toString());
			switch (msg.what) {
			}
			pd.dismiss();
			return false;
		}
	});

}
