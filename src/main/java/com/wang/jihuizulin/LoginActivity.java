/*
 * Runs the login screen. It checks the entered phone number locally, posts the phone number and
 * password to the server through the shared Volley queue, and on success records the user on the
 * application object and returns the uid to the caller. A "remember password" checkbox saves the
 * entries in SharedPreferences, and initView reads them back at start-up. Both the login button
 * and the password field's editor action call remember() before login(), so the saved entries
 * reflect what was typed whether or not the login succeeds.
 */
package com.wang.jihuizulin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.wang.bean_and_tools.PersonalDataBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private EditText username;
	private EditText password;
	private TextView forgetpw;
	private Button login;
	private Button register;
	private String user_password;
	private String phone_number;
	/**
	 * Assigned in onCreate; the response callback writes the logged-in user and the isLogin flag
	 * into it.
	 */
	private static MyApplication application;
	/**
	 * Holds "yes" or "no" as read from the preferences file; only "yes" refills the form.
	 */
	private String isMemory = "";
	private String FILE="saveUserNamePwd";
	private CheckBox remember_pass;
	private SharedPreferences sp = null;
	private String http = MyNetUtil.http;
	private String loginUurl = MyNetUtil.loginUrl;

	RequestQueue requestQueue = MyApplication.requestQueue;
	
	/**
	 * Created anew for each login attempt and stays null until the first one, which is why
	 * onKeyDown checks it for null.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.login);
		initView();
		Log.e("LoginActivity", "onCreate");
	}

	private void initView() {
		username = (EditText) findViewById(R.id.login_user);
		username.setOnFocusChangeListener(this);
		password = (EditText) findViewById(R.id.login_password);
		forgetpw = (TextView) findViewById(R.id.forget_password);
		// The link starts hidden, so its click branch only fires if something makes it visible
		// again.
		forgetpw.setVisibility(View.GONE);
		login = (Button) findViewById(R.id.login);
		register = (Button) findViewById(R.id.register);
		remember_pass = (CheckBox) findViewById(R.id.remember_password);
		sp = getSharedPreferences(FILE, MODE_PRIVATE);
		// If reading the preferences throws, the fields stay empty and the checkbox stays
		// unchecked.
		try {
			isMemory =sp.getString("isMemory","no");
			if(isMemory.equals("yes")){
				remember_pass.setChecked(true);
				username.setText(sp.getString("name", ""));
				password.setText(sp.getString("password",""));
			}
		} catch (Exception e) {
		}
		
		
		// Any editor action on the password field, such as Done, saves the entries and tries to
		// log in. Returning false leaves the default handling in place.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				remember();
				login();
				return false;
			}
		});
		
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetpw.setOnClickListener(this);
		forgetpw.setTextColor(getResources().getColor(R.color.blue_light));
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.login:
			
			remember();
			login();
			
			break;
		case R.id.register:
			intent = new Intent(this, RegisterActivity.class);
			break;
		case R.id.forget_password:
			intent = new Intent(this, RetrievePasswordAcitivity.class);
			break;
		default:
			break;

		}
		// Only the register and forget-password branches set an intent; the login branch has
		// already done its work inline.
		if(intent!=null){
			startActivity(intent);
		}
	}
	
	/**
	 * When checked, this writes the name, password and a "yes" flag. When unchecked, it writes
	 * only "no"; the old name and password stay in the file but are not loaded, because initView
	 * requires "yes".
	 */
	private void remember(){
		//判断记住密码多选框的状态
        if(remember_pass.isChecked()){
        	if(sp==null){
        		sp=getSharedPreferences(FILE, MODE_PRIVATE);
        	}
			
        	//记住用户名、密码、
			SharedPreferences.Editor  editor = sp.edit();
			editor.putString("name", username.getText().toString());
			editor.putString("password", password.getText().toString());
			editor.putString("isMemory", "yes");
			editor.commit();
        }else if(!remember_pass.isChecked()){
        	if(sp==null){
        		sp=getSharedPreferences(FILE, MODE_PRIVATE);
        	}
			
			SharedPreferences.Editor  editor = sp.edit();
			editor.putString("isMemory","no");
			editor.commit();
        }
	}
	
	private void login() {

		// The phone number is trimmed but the password is sent exactly as typed.
		phone_number = username.getText().toString().trim();
		user_password = password.getText().toString();
		// 输入的电话号码的不正确的情况
		if (phone_number.length() != 11) {
			Toast.makeText(LoginActivity.this, "请填写11位电话号码", Toast.LENGTH_SHORT)
					.show();
			username.setText("");
		} else if (!checkPhoneNum(phone_number)) {
			Toast.makeText(LoginActivity.this, "请输入正确格式的电话号码",
					Toast.LENGTH_SHORT).show();
			username.setText("");
		} else {
			String httpStr = http + loginUurl;
			pd = getProgressDialog("登录中...");
			pd.show();
			StringRequest stringRequest=new StringRequest(Request.Method.POST, httpStr, 
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// The keys status, code and msg must all be present. A missing key or
						// non-JSON text throws JSONException, which is reported with the same
						// message as a network failure.
						JSONObject jsonObject=new JSONObject(response);
						boolean status = jsonObject.getBoolean("status");
						int code=jsonObject.getInt("code");
						String msg=jsonObject.getString("msg");
						if(status){
							PersonalDataBean personalDataBean=new PersonalDataBean();
							personalDataBean.setId(jsonObject.getLong("uid"));
							personalDataBean.setPhone_number(phone_number);
							application.personalDataBean = personalDataBean;
							application.isLogin=true;
							pd.dismiss();
							Toast.makeText(LoginActivity.this, "状态码："+code+","+msg, Toast.LENGTH_SHORT).show();
						
							Intent intent=new Intent();
							intent.setClass(LoginActivity.this, MainActivity.class);
							intent.putExtra("id", jsonObject.getLong("uid"));
							// Passes the uid back to the activity that started this one for a
							// result, and then finishes.
							setResult(RESULT_OK, intent);
							LoginActivity.this.finish();
						}else {
							pd.dismiss();
							Toast.makeText(LoginActivity.this, "状态码："+code+","+msg, Toast.LENGTH_SHORT).show();
							// Code 401 clears both fields and 402 clears only the password; any
							// other failure code leaves the input as typed.
							if(code==401){
								username.setText("");
								password.setText("");
							}else if (code==402) {
								password.setText("");
							}
						}
				
					} catch (JSONException e) {
						pd.dismiss();
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, "登录失败，服务器异常或网络连接失败", Toast.LENGTH_SHORT).show();
					}
					
					
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					pd.dismiss();
					Toast.makeText(LoginActivity.this, "登录失败，服务器异常或网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map=new HashMap<String, String>();
					map.put("phone_number", phone_number);
					map.put("password", user_password);
					return map;
				};
			};
			
			requestQueue.add(stringRequest);

		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus the field shows the user icon; setBounds is needed because
		// setCompoundDrawables draws with the drawable's own bounds. On losing focus it runs the
		// same checks as login() and clears input that is invalid.
		if (v.getId() == R.id.login_user) {
			if (hasFocus) {
				Drawable nav_up = getResources().getDrawable(R.drawable.user1);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				username.setCompoundDrawables(nav_up, null, null, null);
			} else {
				String number = username.getText().toString().trim();
				if (number.length() != 11) {
					Toast.makeText(LoginActivity.this, "请填写11位电话号码",
							Toast.LENGTH_SHORT).show();
					username.setText("");
				} else if (!checkPhoneNum(number)) {
					Toast.makeText(LoginActivity.this, "请输入正确格式的电话号码",
							Toast.LENGTH_SHORT).show();
					username.setText("");
				}
			}
		}
	}
	
	/**
	 * 验证手机格式
	 */
	public static boolean checkPhoneNum(String phoneNum) {
		// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        String num = "[1][3-9]\\d{9}";
        // matches():字符串是否在给定的正则表达式匹配
        return phoneNum.matches(num);
	}
	
	/**
	 * "abc_1.2" matches, "ab c" fails because of the space, and an empty string fails because of
	 * the "+".
	 */
	public static boolean checkPassword(String password) {
		//只能输入由数字、26个英文字母、下划线或点组成的字符串
		String pass="^([a-z_A-Z.0-9]+)$";
		return password.matches(pass);
	}
	
	
	
	/**
	 * 按键时若加载对话框正在显示，就先关闭对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//判断对话框有没有显示，显示了就销毁，否则交给父类处理
		boolean flag=false;
		// While the dialog is showing, any key closes it and consumes the event. The request is
		// not cancelled here, so its callback still runs when the reply arrives.
		if (pd!=null&&pd.isShowing()) {
			pd.dismiss();
			flag=true;
		}else {
			if(keyCode==KeyEvent.KEYCODE_BACK){
				Log.e("KEYCODE_BACK", "取消登录");
			}
			// Without a dialog showing, keys including Back go to the default handling, which for
			// Back closes the screen without setting a result.
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 设置加载对话框
	 * @param msg
	 * @return
	 */
	private ProgressDialog getProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(this);// 创建新的对话框
		progressDialog.setIndeterminate(true);// 进度是否是不确定的，这只和创建进度条有关
		progressDialog.setMessage(msg);// 设置ProgressDialog提示信息
		progressDialog.setCancelable(true);// 设置ProgressDialog是否可以按退回按键取消
		return progressDialog;
	}
	
}
