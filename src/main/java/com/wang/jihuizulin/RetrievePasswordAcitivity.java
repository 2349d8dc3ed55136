/*
 * Drives a password-reset screen where the user enters a phone number, an SMS code, a new password
 * and its confirmation. Requesting a code checks the number with checkPhoneNum, starts the
 * countdown on the code button and sends a GET with the number in the path. Submitting runs
 * checksubmit, which stores the number and new password in fields for the POST's getParams and
 * then calls submit. The progress dialog shown by submit is dismissed in each response path, and
 * the screen closes only when the reply has a true status. Focus changes reset all field icons
 * through clear, highlight the focused field, and validate the phone field when it loses focus.
 */
package com.wang.jihuizulin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyCountDownTimer;
import com.wang.bean_and_tools.MyNetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的界面
 *
 */
public class RetrievePasswordAcitivity extends FragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private ImageView back;// 返回按钮
	private TextView submit;//提交按钮
	private EditText username;// 用户名
	private EditText yanzhengma;// 验证码
	private EditText password;// 新密码
	private EditText again_password;// 重新输入密码
	private Button get_yanzhengma;// 重新获取验证码
	/**
	 * Null until initView runs; getYanZhengMa starts it.
	 */
	private MyCountDownTimer timer = null;
	private String http = MyNetUtil.http;
	private String url = MyNetUtil.repassUrl;
	private String codeUrl = MyNetUtil.codeUrl;
	/**
	 * Application-wide queue read when the instance is created; submit and getCode both add their
	 * requests to it.
	 */
	RequestQueue requestQueue = MyApplication.requestQueue;
	private Context mContext;
	public ProgressDialog pd = null;
	/**
	 * phone_number and new_password are set by checksubmit and read by getParams when the request
	 * body is built; mCode is filled from the response to the code request.
	 */
	private String phone_number, new_password, mCode;//电话号码、新密码、验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the inner listeners and the Intent in onClick can use the activity as a Context.
		mContext = this;
		setContentView(R.layout.re_password);
		initView();
	}

	/**
	 * 初始化控件，事件
	 */
	private void initView() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.new_password);
		again_password = (EditText) findViewById(R.id.again_password);
		yanzhengma = (EditText) findViewById(R.id.yanzheng);
		get_yanzhengma = (Button) findViewById(R.id.get_yanzhengma);
		back = (ImageView) findViewById(R.id.back);
		submit = (TextView) findViewById(R.id.submit);

		// The three clickable views route to onClick, and the four fields route to onFocusChange,
		// by view id.
		back.setOnClickListener(this);
		get_yanzhengma.setOnClickListener(this);
		submit.setOnClickListener(this);
		username.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
		again_password.setOnFocusChangeListener(this);
		yanzhengma.setOnFocusChangeListener(this);
		// 120秒倒计时
		timer = new MyCountDownTimer(get_yanzhengma, 120000, 1000, getResources().getDrawable(R.drawable.yanzhengma_pressed),
				getResources().getDrawable(R.drawable.yanzhengma_normal));

	}

	/**
	 * 上传数据到服务器前对参数进行预处理
	 */
	private void checksubmit() {
		// Checks stop at the first failure: length 11, code length 6, new password at least 6
		// characters after trimming, confirmation equal. There is no agreement step, and the
		// number's pattern is not rechecked on submit.
		phone_number = username.getText().toString().trim();
		if (phone_number.length() != 11) {
			Toast.makeText(this, "提交失败，请输入11位电话号码", Toast.LENGTH_SHORT).show();
		} else {
			String yzm_number = yanzhengma.getText().toString().trim();
			if (yzm_number.length() != 6) {
				Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			new_password = password.getText().toString().trim();
			if (new_password.length() < 6) {
				Toast.makeText(this, "提交失败，请输入6位以上的密码", Toast.LENGTH_SHORT).show();
			} else {
				String new_pw_number = again_password.getText().toString().trim();
				if (!new_password.equals(new_pw_number)) {
					Toast.makeText(this, "提交失败，两次密码不同", Toast.LENGTH_SHORT).show();
				} 
				else {
					// yzm_number goes in as an argument and is captured by getParams, while the
					// other two values travel through fields.
					submit(yzm_number);// 发送到服务器
				}
			}
		}
	}

	/**
	 * 发送修改后的密码数据到服务器
	 */
	private void submit(String yzm_number) {
		// Stays up until one of the three handlers below dismisses it.
		pd = ProgressDialog.show(RetrievePasswordAcitivity.this, null,"数据修改中...");
		String httpStr = http + url;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				httpStr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("onResponse", response.toString());
						try {
							// The reply needs a boolean status, an int code and a string msg; a
							// missing key throws into the catch block, which dismisses the dialog
							// and reports a server error.
							JSONObject object = new JSONObject(response);
							boolean status = object.getBoolean("status");
							int code = object.getInt("code");
							String msg = object.getString("msg");
							pd.dismiss();
							// Success shows the server's code and message and closes the screen;
							// failure shows the same text and keeps the inputs.
							if (status == true) {
								Toast.makeText(RetrievePasswordAcitivity.this,
										"状态码：" + code + "," + msg,
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(RetrievePasswordAcitivity.this,
										"状态码：" + code + "," + msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							pd.dismiss();
							e.printStackTrace();
							Toast.makeText(RetrievePasswordAcitivity.this, "修改失败，服务器异常", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(RetrievePasswordAcitivity.this,
								"服务器地址错误", Toast.LENGTH_SHORT).show();
					}
				}) {

			// Read when Volley encodes the POST form body; the new password goes under the key
			// "newpass", not "password".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone_number", phone_number);
				map.put("newpass", new_password);
				map.put("code", yzm_number);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 获取验证码
	 */
	private void getYanZhengMa() {
		// A code is requested only for an 11-character number that matches checkPhoneNum; a
		// pattern failure clears the field.
		String phone_number = username.getText().toString().trim();
		if (phone_number.length() != 11) {
			Toast.makeText(this, "请输入11位电话号码", Toast.LENGTH_SHORT).show();
		} else if (checkPhoneNum(phone_number)) {
			// The countdown starts before the network call, whatever its outcome.
			timer.start();
			getCode(phone_number);// 获取验证码
		} else {
			username.setText("");
			Toast.makeText(this, "请正确输入11位电话号码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从服务器获取验证码
	 */
	private void getCode(String number) {
		Toast.makeText(this, "短信已发送，请等待", Toast.LENGTH_SHORT).show();
		// For the number "13000000000", the URL ends in "/phone_number/13000000000".
		String httpStr = http + codeUrl + "/phone_number/" + number;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, httpStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("getCode=====", response.toString());
						try {
							JSONObject object = new JSONObject(response);
							// A reply without "code" only prints the stack trace, and mCode keeps
							// its previous value.
							mCode = object.getString("code");
							Log.e("mCode", mCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(RetrievePasswordAcitivity.this,
								"未连接到服务器", Toast.LENGTH_SHORT).show();
					}
				});
		Log.e("httpStr", httpStr.toString());
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids without a case do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			checksubmit(); 
			break;
		case R.id.get_yanzhengma:
			getYanZhengMa();
			break;
		case R.id.xieyi:// 用户协议
			Intent intent = new Intent(mContext,
					LicenseAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 正则表达式判断电话号码
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean checkPhoneNum(String phoneNum) {
		// Whole-string match of a 1, a digit from 3 to 9 and nine more digits: "15900000000"
		// passes, while "1590000000", with 10 digits, fails.
		String standard = "[1][3-9]\\d{9}";
		return phoneNum.matches(standard);
	}

	/**
	 * EditText随焦点改变drawableLeft事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Resetting every icon first means only the field gaining focus ends up highlighted.
		clear();
		if (v.getId() == R.id.username) {
			if (hasFocus) {
				Drawable nav_up = getResources().getDrawable(R.drawable.user1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				username.setCompoundDrawables(nav_up, null, null, null);
			} else {
				// On losing focus, a wrong length or pattern gets a long toast and an emptied
				// field; a valid number is left as typed.
				String number = username.getText().toString().trim();
				if (number.length() != 11) {
					Toast.makeText(this, "请填写11位电话号码", Toast.LENGTH_LONG).show();
					username.setText("");
				} else if (!checkPhoneNum(number)) {
					Toast.makeText(mContext, "请输入正确格式的电话号码",
							Toast.LENGTH_LONG).show();
					username.setText("");
				}
			}
		}
		if (v.getId() == R.id.yanzheng && hasFocus) {
			Drawable nav_up = getResources()
					.getDrawable(R.drawable.yanzhengma1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			yanzhengma.setCompoundDrawables(nav_up, null, null, null);
		}
		if (v.getId() == R.id.new_password && hasFocus) {
			Drawable nav_up = getResources().getDrawable(R.drawable.password1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			password.setCompoundDrawables(nav_up, null, null, null);
		}
		if (v.getId() == R.id.again_password && hasFocus) {
			Drawable nav_up = getResources().getDrawable(
					R.drawable.new_password1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			again_password.setCompoundDrawables(nav_up, null, null, null);
		}
	}

	/**
	 * 清空所有EditText颜色
	 */
	private void clear() {
		// Each drawable needs bounds before setCompoundDrawables will draw it, hence the setBounds
		// call from its minimum size.
		Drawable nav_up = getResources().getDrawable(R.drawable.user);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		username.setCompoundDrawables(nav_up, null, null, null);
		nav_up = getResources().getDrawable(R.drawable.yanzhengma);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		yanzhengma.setCompoundDrawables(nav_up, null, null, null);
		nav_up = getResources().getDrawable(R.drawable.password);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		password.setCompoundDrawables(nav_up, null, null, null);
		nav_up = getResources().getDrawable(R.drawable.new_password);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		again_password.setCompoundDrawables(nav_up, null, null, null);
	}

}
