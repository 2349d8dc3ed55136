/*
 * Shows and edits the signed-in user's profile. onCreate takes the user id from the
 * application-wide profile. getData then issues a GET to the user URL with /id/<id> appended and
 * copies nick_name, qq and phone_number from the JSON reply into three text views. Tapping the
 * nickname or QQ row opens an input dialog through changeData, whose confirm button calls
 * sendData. sendData POSTs the id plus one field and updates the shown value only when the server
 * answers with code 200.
 */
package com.wang.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的资料界面：显示昵称、QQ和手机号，可修改昵称和QQ
 *
 */
public class PersonalDataActivity extends FragmentActivity implements
		View.OnClickListener {
	private MyApplication application;
	private TextView back, nick_name, qq_number, phone_number;
	private LinearLayout nick_name_change, qq_number_change;
	// 请求队列
	private RequestQueue requestQueue = MyApplication.requestQueue;
	private String http = MyNetUtil.http;
	private String uri = MyNetUtil.UserUrl;
	/**
	 * Stays -1 until onCreate reads it; it goes into both the GET path and the POST body.
	 */
	private long id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MyApplication.getInstance();
		id = application.personalDataBean.getId();
		setContentView(R.layout.personal_ziliao);
		initView();
		getData();
	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		nick_name = (TextView) findViewById(R.id.nick_name);
		qq_number = (TextView) findViewById(R.id.qq_number);
		phone_number = (TextView) findViewById(R.id.phone_number);
		nick_name_change = (LinearLayout) findViewById(R.id.nick_name_change);
		nick_name_change.setOnClickListener(this);
		qq_number_change = (LinearLayout) findViewById(R.id.qq_number_change);
		qq_number_change.setOnClickListener(this);
	}

	/**
	 * 向服务器请求用户资料
	 */
	private void getData() {
		// For id 15 the address ends in /id/15.
		String httpStr = http + uri + "/id/" + id;
		Log.e("personaldata_httpStr", httpStr);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				httpStr, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("-----PersonalData_getData------", response.toString());
						try {
							JSONObject object = new JSONObject(response);
							nick_name.setText(object.getString("nick_name"));
							qq_number.setText(object.getString("qq"));
							phone_number.setText(object.getString("phone_number"));
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PersonalDataActivity.this, "获取用户信息失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(PersonalDataActivity.this,
								"无法连接服务器，网络未连接或者服务器异常", Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(stringRequest);
	}

	/**
	 * 弹出输入框，确定后把新值提交到服务器
	 * @param title 对话框标题
	 * @param key 提交的字段名：nick_name 或 qq
	 * @param textView 修改成功后显示新值的控件
	 */
	private void changeData(String title, final String key, final TextView textView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog layout's root is the EditText itself, so the inflated view is cast directly
		// and read when the positive button is pressed.
		final EditText view = (EditText) LayoutInflater.from(this).inflate(R.layout.personal_dialog, null);
		builder.setTitle(title)
		.setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is passed as typed, an empty string included; nothing is checked before
				// the request.
				sendData(key, view.getText().toString(), textView);
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 将修改的资料发送到服务器存储
	 */
	private void sendData(final String key, final String value, final TextView textView) {
		// The POST goes to the bare user URL, and the id travels in the body instead of the path.
		String httpStr = http + uri;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("-----PersonalData_sendData------", response.toString());
						try {
							JSONObject object = new JSONObject(response);
							// 解析返回的状态码
							int code = object.getInt("code");
							// Only code 200 changes the screen; any other code keeps the old value
							// and is shown in the toast.
							if (code == 200) {
								Toast.makeText(PersonalDataActivity.this,
										"状态码：" + code + ",修改成功", Toast.LENGTH_SHORT)
										.show();
								textView.setText(value);
							} else {
								Toast.makeText(PersonalDataActivity.this,
										"状态码：" + code + ",修改失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// 数据解析异常，返回失败
							Toast.makeText(PersonalDataActivity.this, "上传数据异常，修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(PersonalDataActivity.this,
								"无法连接服务器，网络未连接或者服务器异常", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// key is nick_name or qq as chosen in onClick, so one request updates one field.
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id + "");
				map.put(key, value);
				Log.e("personaldata--map--", map.toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.nick_name_change:
			// Each row passes its field name and its own text view, so sendData knows what to send
			// and which view to update.
			changeData("请填写昵称", "nick_name", nick_name);
			break;
		case R.id.qq_number_change:
			changeData("请填写QQ号", "qq", qq_number);
			break;
		default:
			break;
		}
	}
}
