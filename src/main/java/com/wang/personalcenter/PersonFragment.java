/*
 * Builds the personal-center tab: it shows the user's avatar and phone number and routes taps to
 * other screens. getHttpData fetches the user by id and marks the user logged in, both in mIsLogin
 * and application.isLogin. It then sends message 110 so the handler can fill the header. My
 * listings, personal data, favourites and the address dialog only open while mIsLogin is true. The
 * address dialog stores the typed text and sends message 0, which makes sendAddress post it.
 * Logging out resets the header and the logout button, then notifies the host through
 * PersonFragmentClickListener.
 */
package com.wang.personalcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.CallUsActivity;
import com.wang.jihuizulin.LicenseAgreementActivity;
import com.wang.jihuizulin.LoginActivity;
import com.wang.jihuizulin.R;
import com.wang.jihuizulin.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends Fragment implements View.OnClickListener{
	/**
	 * The host context cast in onAttach; it stays null when the host does not implement the
	 * interface.
	 */
	private PersonFragmentClickListener mClickListener;
	private String http = MyNetUtil.http;
	private String uri = MyNetUtil.UserUrl;
	private MyApplication application;
	private RequestQueue mQueue; // 请求队列
	private TextView username, my_collection, my_jiyuan, personal_zilao, share, call_us, address, note;
	private TextView login_out;
	private ImageView icon;
	private Context mContext;
	// 是否已经登录
	private boolean mIsLogin = false;
	/**
	 * Static, so the inflated tree outlives the fragment instance until onDestroyView clears it.
	 */
	private static View view;
	/**
	 * Written by the address dialog and read when sendAddress's request builds its body.
	 */
	private String addressText;
	private long id = -1;

	private LinearLayout linear_icon;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		application = MyApplication.getInstance();
		mQueue = MyApplication.requestQueue;
		mContext = context;
		try {
            // A failed cast is ignored, leaving mClickListener null.
            mClickListener = (PersonFragmentClickListener)context;
        } catch (Exception e) {
            
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("person--oncreatviw", "person");
		// Widgets and listeners are set up only on the first inflation; later calls reuse the
		// cached tree as it is.
		if (view == null) {
			view = inflater.inflate(R.layout.personalcenter, null);
			username = (TextView) view.findViewById(R.id.username);
			icon = (ImageView) view.findViewById(R.id.icon);
			my_collection = (TextView) view.findViewById(R.id.collection);
			my_jiyuan = (TextView) view.findViewById(R.id.my_jiyuan);
			personal_zilao = (TextView) view.findViewById(R.id.personal_ziliao);
			share = (TextView) view.findViewById(R.id.share);
			call_us = (TextView) view.findViewById(R.id.call_us);
			address = (TextView) view.findViewById(R.id.address);
			note = (TextView) view.findViewById(R.id.note);
			login_out = (TextView) view.findViewById(R.id.login_out);
			// On a fresh inflation mIsLogin is false, so logout starts disabled until
			// determineLogin or a later inflation re-enables it.
			if (!mIsLogin) {
				login_out.setSelected(true);
				login_out.setClickable(false);
			}
			linear_icon = (LinearLayout) view.findViewById(R.id.linear_icon);	
			username.setOnClickListener(this);
			my_collection.setOnClickListener(this);
			my_jiyuan.setOnClickListener(this);
			personal_zilao.setOnClickListener(this);
			share.setOnClickListener(this);
			call_us.setOnClickListener(this);
			address.setOnClickListener(this);
			note.setOnClickListener(this);
			login_out.setOnClickListener(this);
			linear_icon.setOnClickListener(this);
		}
		// 父容器
		ViewGroup parent = (ViewGroup) view.getParent();
		// A View can have only one parent, so the cached tree is detached from its old container
		// before being returned.
		if (parent != null) {
			Log.e("parent", "parent != null");
			parent.removeView(view);
		}
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// 视图随界面销毁，新的实例重新创建自己的视图
		view = null;
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 通过volley框架向服务器请求用户信息
	 */
	public void getHttpData() {
		// The id is read again on each call; a value below 1 means no user is available and no
		// request is sent.
		id = application.personalDataBean.getId();
		if (id < 1) {
			Toast.makeText(mContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
		} else {
			// Example: id 42 requests http + uri + "/id/42".
			String get = "/id/" + id;
			String httpStr = http + uri + get;
			Log.e("person_httpStr", http + uri + get);
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					httpStr, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.e("-----Personal_getData------",
									response.toString());
							try {
								// Any reply that parses as a JSON object counts as logged in; a
								// parse failure leaves the user logged out.
								JSONObject object = new JSONObject(response);
								// 直接发送JSONOjbect对象给handler
								// 通过消息机制刷新界面
								Message message = handler.obtainMessage();
								// 已经登录
								mIsLogin = true;
								application.isLogin = true;
								message.what = 110;
								message.obj = object;
								handler.sendMessage(message);
							} catch (Exception e) {
								// 未登录
								mIsLogin = false;
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// 未登录
							mIsLogin = false;
							Log.e("onErrorResponse", error.toString());
							Toast.makeText(mContext, "无法连接服务器，网络未连接或者服务器异常",
									Toast.LENGTH_SHORT).show();
						}
					});
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 使用Handler机制刷新UI
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				try {
					JSONObject object = (JSONObject) msg.obj;
					// If "head" is missing, getString throws before the username is set, so
					// neither field of the header changes.
					ImageLoader.getInstance().displayImage(
							object.getString("head").toString(), icon,
							MyApplication.personOptions);
					// The shown name is the phone number already held in personalDataBean, not a
					// value from the reply.
					username.setText(application.personalDataBean.getPhone_number());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				// Runs sendAddress after the address dialog's OK button posts message 0.
				sendAddress();
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onClick(View view) {
		// intent is started normally; mIntent is started for a result through the host activity,
		// so the activity receives the LOGIN_CODE result.
		Intent intent = null;
		Intent mIntent = null;
		switch (view.getId()) {
		case R.id.linear_icon:
			// When already logged in, tapping the avatar row does nothing.
			if (!mIsLogin) {
				mIntent = new Intent(getContext(), LoginActivity.class);
			}
			break;
		case R.id.my_jiyuan:
			if (mIsLogin) {
				intent  = new Intent(getContext(), MyJiYuanActivity.class);
			}else {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.personal_ziliao:
			if (mIsLogin) {
				intent  = new Intent(getContext(), PersonalDataActivity.class);
			}else {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.collection:
			if (mIsLogin) {
				intent  = new Intent(getContext(), MyCollectionActivity.class);
			}else {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.address:
			if (mIsLogin) {
				addAddress();
				Toast.makeText(getContext(), "可以填写详细地址", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		// Share, contact and the license note open whether or not the user is logged in.
		case R.id.share:
			intent = new Intent(getContext(), WXEntryActivity.class);
			break;
		case R.id.call_us:
			intent = new Intent(getContext(), CallUsActivity.class);
			break;
		case R.id.note:
			intent = new Intent(getContext(), LicenseAgreementActivity.class);
			break;
		case R.id.login_out:
			// The button is also unclickable while logged out, so this check only matters if the
			// two states drift apart.
			if (mIsLogin) {
				loginOut();
			}
			break;
		}
		if (intent != null) {
			getActivity().startActivity(intent);
		}
		if (mIntent != null) {
			getActivity().startActivityForResult(mIntent, MyApplication.LOGIN_CODE);
		}
	}

	/**
	 * 确定已经登录，启用退出登录按钮
	 */
	public void determineLogin() {
		// login_out is assigned in onCreateView, so this needs the view to have been created.
		login_out.setSelected(false);
		login_out.setClickable(true);
	}

	private void loginOut() {
		new AlertDialog.Builder(mContext).setTitle("是否退出登录")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the fragment's flag and the application-wide flag together, so other
				// screens also see the logout.
				mIsLogin = false;
				application.isLogin = false;
				icon.setImageResource(R.drawable.pic_big);
				username.setText(R.string.click_login);
				login_out.setSelected(true);
				login_out.setClickable(false);
				// 接口回调，通知activity已退出登录
				mClickListener.personClick();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	private void addAddress(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The layout's root must be an EditText for this cast; this local shadows the static view
		// field.
		final EditText view = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.address_details, null);
		builder.setTitle("请填写详细地址")
		.setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Kept in a field because the request's getParams reads it later.
				addressText = view.getText().toString();
				// 使用Handler机制发送请求
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	/**
	 * 将修改地址的请求发送到服务器存储
	 */
	private void sendAddress() {
		// Posts to the base user URL without the "/id/" path; the id travels in the body.
		String httpStr = http + uri;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("-----Personal_getData------", response.toString());
						try {
							JSONObject object = new JSONObject(response);
							// 解析返回的状态码
							int code = object.getInt("code");
							// Only code 200 counts as success; any other code, or a reply that
							// fails to parse, gives a failure toast.
							if (code == 200) {
								Toast.makeText(
										mContext,
										"状态码：" + code + ",修改详细地址成功", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										mContext,
										"状态码：" + code + ",修改详细地址失败", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							// 数据解析异常，返回失败
							Toast.makeText(mContext, "上传数据异常，修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(mContext, "无法连接服务器，网络未连接或者服务器异常",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// id address_details
				map.put("id", application.personalDataBean.getId()+"");
				map.put("address_details", addressText);
				Log.e("personFragment--map--", map.toString());
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 定义接口，退出登录时回调给activity
	 *
	 */
	public interface PersonFragmentClickListener{
		/**
		 * Called only after the user confirms the logout dialog.
		 */
		public void personClick();
	}
}
