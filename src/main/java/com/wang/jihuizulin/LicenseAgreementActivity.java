/*
 * Shows the license agreement text fetched from the server. onCreate inflates the layout, wires
 * the back button and at once posts one POST request through the shared Volley queue. The response
 * body goes into the text view as-is. A failure only logs and shows a toast, leaving the text view
 * empty.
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

/**
 * 软件许可协议界面
 */
public class LicenseAgreementActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView back;
	private TextView xieyi_text;
	private String http = MyNetUtil.http;
	private String xieyiUrl = MyNetUtil.xieyiUrl;

	RequestQueue requestQueue = MyApplication.requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xukexieyi);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		xieyi_text = (TextView) findViewById(R.id.xieyi_text);
		getXieyi();
	}

	/**
	 * 获得协议的内容
	 */
	private void getXieyi() {
		// The full address is the shared base address followed by the agreement path, and the POST
		// carries no parameters.
		String httpStr = http + xieyiUrl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley delivers this listener on the main thread, so the view can be set
						// directly.
						xieyi_text.setText(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("LicenseAgreement", "获取协议失败");
						Toast.makeText(LicenseAgreementActivity.this, "未连接服务器", Toast.LENGTH_SHORT).show();
					}
				});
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
