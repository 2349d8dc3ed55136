/*
 * Drives a sign-up screen where the user enters a phone number, an SMS code, a password and its
 * confirmation, and must tick the agreement box before submitting. Requesting a code checks the
 * number with checkPhoneNum, starts the countdown on the code button and sends a GET with the
 * number in the path. Submitting runs checkRegister, which stores the number and password in
 * fields that the POST's getParams reads later. getData then shows a progress dialog that each
 * response path dismisses. Focus changes swap each field's left icon through clear, and when the
 * phone field loses focus they validate it and empty it if it fails.
 */
package com.wang.jihuizulin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 用户注册
 */
public class RegisterActivity extends FragmentActivity implements 
		View.OnClickListener, View.OnFocusChangeListener{

	private ImageView back;//返回按钮
	private TextView xieyi,register;
	private CheckBox check;
	private EditText username;//用户名
	private EditText yanzhengma;//验证码
	private EditText password;//密码
	private EditText again_password;//重新输入密码
	private Button get_yanzhengma;//重新获取验证码
	/**
	 * Created in initView, so it is null until onCreate has run; getYanZhengMa calls start on it.
	 */
	private MyCountDownTimer timer=null;
	private String http = MyNetUtil.http;
	private String url = MyNetUtil.registerUrl;//注册用户的接口
	private String codeUrl = MyNetUtil.codeUrl;//发送验证码的接口
	/**
	 * Shared queue read from the application object when the activity instance is created; getData
	 * and getCode both add their requests to it.
	 */
	RequestQueue requestQueue = MyApplication.requestQueue;
	private Context mContext;
	/**
	 * Written by checkRegister just before getData, and read back by getParams when Volley builds
	 * the request body, so they must be set before the request is queued.
	 */
	private String phone_number,user_password;
	/**
	 * Set from the "code" value in the response to the code request.
	 */
	private String mCode;
	public ProgressDialog pd = null;
	/**
	 * Starts as the Java default false; checkBox flips it, and checkRegister refuses to submit
	 * while it is false.
	 */
	private boolean isCheck;//判断是否已读用户协议，默认未选中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the inner listeners and the agreement Intent can use the activity as a Context.
		mContext=this;
		setContentView(R.layout.register);
		initView();//初始化控件事件
	}

	/**
	 * The callback returns false for every message, so anything posted here falls through to
	 * Handler's own handleMessage.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	/**
	 * 初始化控件，事件
	 */
	private void initView() {
		username=(EditText) findViewById(R.id.username);
		password=(EditText)findViewById(R.id.new_password);
		again_password=(EditText)findViewById(R.id.again_password);
		yanzhengma=(EditText)findViewById(R.id.yanzheng);
		get_yanzhengma=(Button)findViewById(R.id.get_yanzhengma);
		back=(ImageView)findViewById(R.id.back);
		register = (TextView) findViewById(R.id.register);
		check = (CheckBox) findViewById(R.id.checkbox);
		xieyi = (TextView) findViewById(R.id.xieyi);
		
		// All five clickable views share onClick, which dispatches on the view id; the four text
		// fields share onFocusChange.
		back.setOnClickListener(this);
		get_yanzhengma.setOnClickListener(this);
		register.setOnClickListener(this);
		check.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		username.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
		again_password.setOnFocusChangeListener(this);
		yanzhengma.setOnFocusChangeListener(this);
		
		//120秒倒计时
		timer=new MyCountDownTimer(get_yanzhengma, 120000, 1000,
				getResources().getDrawable(R.drawable.yanzhengma_pressed),getResources().getDrawable(R.drawable.yanzhengma_normal));
		//软键盘事件
		register.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An editor action on the register view runs the same validation as a tap;
				// returning false leaves the event unconsumed, so default handling still runs.
				checkRegister();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatch relies on the listeners set in initView; ids without a case fall to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register:
			checkRegister();
			break;
		case R.id.get_yanzhengma:
			getYanZhengMa();
			break;
		case R.id.checkbox://是否已阅读用户协议
			checkBox();
			break;
		case R.id.xieyi://用户协议
			Intent intent = new Intent(mContext, LicenseAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 用户注册协议选中事件
	 */
	private void checkBox() {
		// Each tap toggles the flag and swaps the checkbox image to match, keeping the image in
		// step with isCheck.
		if (!isCheck) {
			isCheck = true;
			check.setButtonDrawable(R.drawable.choice_yes);
		} else{
			isCheck = false;
			check.setButtonDrawable(R.drawable.choice_no);
		}
	}
	/**
	 * 上传数据到服务器前对参数进行预处理
	 */
	private void checkRegister() {
		// Checks run in a fixed order and stop at the first failure with a toast: phone length 11,
		// code length 6, password at least 6 characters, confirmation equal, agreement ticked.
		// Only the length of the number is checked here, not the checkPhoneNum pattern.
		phone_number = username.getText().toString().trim();
		if (phone_number.length()!=11) {
			Toast.makeText(this, "请输入11位电话号码", Toast.LENGTH_SHORT).show();
		} else {
			String yzm_number = yanzhengma.getText().toString().trim();
			if (yzm_number.length()!=6) {
				Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Trimming applies to the password too, so " 123456 " passes the length check and is
			// sent as "123456"; "abc12" has 5 characters and stops here even if the confirmation
			// matches.
			user_password = password.getText().toString().trim();
			if (user_password.length()<6) {
				Toast.makeText(this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show();
			} else {
				String new_pw_number = again_password.getText().toString().trim();
				if (!user_password.equals(new_pw_number)) {
					Toast.makeText(this, "两次密码不同", Toast.LENGTH_SHORT).show();
				} else if(!isCheck){
					Toast.makeText(this, "请接收用户协议", Toast.LENGTH_SHORT).show();
				}
				else {
				// yzm_number is passed as an argument rather than stored, so getParams captures it
				// from this call.
				getData(yzm_number);//发送到服务器
				}
			}
		}
	}
	/**
	 * 发送数据到服务器
	 */
	private void getData(String yzm_number) {
		// The dialog stays up until one of the handlers below dismisses it: after a parsed reply,
		// after a JSON failure, or after a network error.
		pd = ProgressDialog.show(RegisterActivity.this, null,"数据上传中...");
		String httpStr = http + url;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("onResponse", response.toString());
						try {
							// The reply must carry status, code and msg; a missing or wrongly
							// typed key throws JSONException before the dismiss call, and the
							// catch block dismisses the dialog instead.
							JSONObject object=new JSONObject(response);
							boolean status =object.getBoolean("status");
							int code = object.getInt("code");
							String msg = object.getString("msg");
							pd.dismiss();
							// Both branches show the server's code and msg; only a true status
							// closes the screen, while a false one leaves the form filled in for
							// another try.
							if (status) {//按照状态码做用户提示
								Toast.makeText(RegisterActivity.this, "状态码："+ code + "," +msg, Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(RegisterActivity.this, "状态码：" + code+ ","+ msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pd.dismiss();
							Toast.makeText(RegisterActivity.this, "注册失败，服务器异常", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(RegisterActivity.this, "未连接到服务器",Toast.LENGTH_SHORT).show();
					}
				}) {

			// Volley calls this when it encodes the POST body as form fields, so it reads
			// phone_number and user_password at send time, not when the request object was built.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone_number", phone_number);
				map.put("password", user_password);
				map.put("code", yzm_number);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	/**
	 * 获取验证码
	 */
	private void getYanZhengMa(){
		// Unlike checkRegister, this requests a code only when the number also passes
		// checkPhoneNum; a number that fails the pattern empties the field.
		String phone_number = username.getText().toString().trim();
		if(phone_number.length()!=11){
			Toast.makeText(this, "请输入11位电话号码", Toast.LENGTH_SHORT).show();
		}else if(checkPhoneNum(phone_number)){
			// The countdown starts before the request is sent, so it runs even if the request
			// later fails.
			timer.start();
			getCode(phone_number);//获取验证码
		}else{
			username.setText("");
			Toast.makeText(this, "请正确输入11位电话号码", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 从服务器获取验证码
	 */
	private void getCode(String number) {
		Toast.makeText(this, "已发送验证码，请等待", Toast.LENGTH_SHORT).show();
		// The number becomes a path segment rather than a query parameter; for "13000000000" the
		// URL ends in "/phone_number/13000000000".
		String httpStr = http + codeUrl + "/phone_number/" + number;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, httpStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("getCode=====", response.toString());
						try {
							JSONObject object = new JSONObject(response);
							// A reply without a "code" key only prints the stack trace and leaves
							// mCode unchanged.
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
						Toast.makeText(RegisterActivity.this, "未连接到服务器",
								Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(stringRequest);
	}
	/**
	 * EditText随焦点改变drawableLeft事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Every focus event first resets all four icons to their plain versions, and then the
		// field gaining focus gets its highlighted icon, so at most one field shows as
		// highlighted.
		clear();
		if (v.getId()==R.id.username) {
			if (hasFocus) {
				Drawable nav_up=getResources().getDrawable(R.drawable.user1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				username.setCompoundDrawables(nav_up, null, null, null);
			}else{
				// Leaving the phone field validates it: a wrong length or a failing pattern shows
				// a long toast and empties the field; an empty field takes the length branch.
				String number = username.getText().toString().trim();
				if (number.length()!=11) {
					Toast.makeText(this, "请填写11位电话号码", Toast.LENGTH_LONG).show();
					username.setText("");
				}else if(!checkPhoneNum(number)){
					Toast.makeText(mContext, "请输入正确格式的电话号码", Toast.LENGTH_LONG).show();
					username.setText("");
				}
			}
		}
		if (v.getId()==R.id.yanzheng&&hasFocus) {
			Drawable nav_up=getResources().getDrawable(R.drawable.yanzhengma1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			yanzhengma.setCompoundDrawables(nav_up, null, null, null);
		}
		if (v.getId()==R.id.new_password&&hasFocus) {
			Drawable nav_up=getResources().getDrawable(R.drawable.password1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			password.setCompoundDrawables(nav_up, null, null, null);
		}
		if (v.getId()==R.id.again_password&&hasFocus) {
			Drawable nav_up=getResources().getDrawable(R.drawable.new_password1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			again_password.setCompoundDrawables(nav_up, null, null, null);
		}
	}
	/**
	 * 正则表达式判断电话号码
	 * @param phoneNum
	 * @return
	 */
	public static boolean checkPhoneNum(String phoneNum){
		// matches requires the whole string to fit: a 1, one digit from 3 to 9, then nine digits,
		// 11 characters in total. "13000000000" passes; "12000000000" fails on the second digit.
		String standard="[1][3-9]\\d{9}";
		return phoneNum.matches(standard);
	}
	/**
	 * 清空所有EditText颜色
	 */
	private void clear() {
		// setCompoundDrawables draws a drawable only within bounds already set, so each icon first
		// gets bounds from its own minimum size.
		Drawable nav_up=getResources().getDrawable(R.drawable.user);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		username.setCompoundDrawables(nav_up, null, null, null);
		nav_up=getResources().getDrawable(R.drawable.yanzhengma);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		yanzhengma.setCompoundDrawables(nav_up, null, null, null);
		nav_up=getResources().getDrawable(R.drawable.password);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		password.setCompoundDrawables(nav_up, null, null, null);
		nav_up=getResources().getDrawable(R.drawable.new_password);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		again_password.setCompoundDrawables(nav_up, null, null, null);
	}
	
}
