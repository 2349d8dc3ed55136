/*
 * Contact screen: onCreate finds the four text fields and then posts one request, whose JSON reply
 * fills them with the tel, phone, weixin and qq values. The back button finishes the activity.
 */
package com.wang.jihuizulin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们界面
 */
public class CallUsActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView back;
	private TextView call_tel, call_phone, weixin_number, qq_number;
	private String http = MyNetUtil.http;
	private String callUsUrl = MyNetUtil.callUsUrl;

	/**
	 * Shared Volley queue from MyApplication.
	 */
	RequestQueue requestQueue = MyApplication.requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_us);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		call_tel = (TextView) findViewById(R.id.call_tel);
		call_phone = (TextView) findViewById(R.id.call_phone);
		weixin_number = (TextView) findViewById(R.id.weixin_number);
		qq_number = (TextView) findViewById(R.id.qq_number);
		// Must run after the views are found, because the response callback writes into them.
		getCallUs();
	}

	/**
	 * 获得联系方式
	 */
	private void getCallUs() {
		String httpStr = http + callUsUrl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The fields are filled in order; if a key is missing, getString throws,
						// fields already set keep their new text and the rest keep what the layout
						// gave them.
						try {
							JSONObject jsonObject = new JSONObject(response);
							call_tel.setText(jsonObject.getString("tel"));
							call_phone.setText(jsonObject.getString("phone"));
							weixin_number.setText(jsonObject.getString("weixin"));
							qq_number.setText(jsonObject.getString("qq"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("CallUsActivity", "获取联系方式失败");
						// Any network or HTTP error leaves every field unfilled and only shows a
						// toast.
						Toast.makeText(CallUsActivity.this, "未连接服务器", Toast.LENGTH_SHORT).show();
					}
				});
		// The POST carries no parameters.
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
