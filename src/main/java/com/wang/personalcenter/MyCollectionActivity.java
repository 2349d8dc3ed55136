/*
 * Lists the user's saved machines page by page from the server. onCreate reads the user id and
 * phone from the application-wide profile and loads the first page only when the id is positive.
 * Otherwise onRestoreInstanceState restores the saved id and queues message 200, which calls
 * getData. getData posts uid and page number count, then parses the JSON into MachineBean rows
 * plus a parallel list of owner phone numbers. It hands the rows to the handler as message 100,
 * which appends them, recomputes count and refreshes the adapter. The refresh button requests the
 * next page the same way.
 */
package com.wang.personalcenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.adapter.MyCollectionAdapter;
import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyListView;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏界面
 *
 */
public class MyCollectionActivity extends FragmentActivity implements
		View.OnClickListener {
	private MyApplication application;
	private TextView back, refresh, nodata;

	/**
	 * Filled in onCreate before initView, because the adapter is built with the screen width in
	 * pixels.
	 */
	private DisplayMetrics dm;
	/**
	 * listview控件
	 */
	private MyListView listview;
	// 数据集合
	private List<MachineBean> list = new ArrayList<MachineBean>();
	// 机主电话，与list按位置一一对应
	private List<String> phone_number = new ArrayList<String>();
	private MyCollectionAdapter adapter;
	private ProgressDialog pd;
	// 请求队列
	private RequestQueue requestQueue = MyApplication.requestQueue;
	private String collectionHttp = MyNetUtil.http;
	private String collectionUrl = MyNetUtil.soucindexUrl;
	private String phone;
	/**
	 * Stays -1 until read from the profile; any value not above zero means no automatic load in
	 * initData.
	 */
	private long id = -1;
	/**
	 * Page number sent as p on the next request. It starts at 1, is recomputed after each page and
	 * is reset to 1 when the server reports no results.
	 */
	private int count = 1;
	/**
	 * Total page count from the server's yeshu field, compared with the list size to stop further
	 * loading.
	 */
	private int getCount = 1;
	private int getNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MyApplication.getInstance();
		id = application.personalDataBean.getId();
		phone = application.personalDataBean.getPhone_number();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.my_collection);
		initData();
		initView();
	}

	private void initData() {
		if (id > 0) {
			Log.e("collection_init", "直接获取 id= " + id);
			getData();
		}
	}

	/**
	 * 保存用户id和手机号，以便界面被系统回收后恢复
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("collection_onSavein", "保存数据");
		outState.putLong("id", id);
		outState.putString("phone", phone);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("collection_onRestoreIn", "恢复数据");
		// onCreate已用application中的id加载过第一页时不再加载
		boolean loaded = id > 0;
		id = savedInstanceState.getLong("id");
		phone = savedInstanceState.getString("phone");
		if (!loaded) {
			// Message 200 makes the handler call getData after this callback returns, by which
			// time id holds the restored value.
			Message msg = handler.obtainMessage();
			msg.what = 200;
			handler.sendMessage(msg);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		listview = (MyListView) findViewById(R.id.my_collection_listview);
		// 行的点击（打开详情）、拨打和删除由adapter自己处理
		adapter = new MyCollectionAdapter(this, list, dm.widthPixels, phone_number);
		listview.setAdapter(adapter);
		refresh = (TextView) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		nodata = (TextView) findViewById(R.id.nodata_hint);
	}

	/**
	 * 打开进度条，向服务器请求下一页收藏数据
	 */
	private void getData() {
		// A new dialog is created on each call, and every listener branch below dismisses it.
		pd = application.getProgressDialog("正在下载数据，请稍候...", this);
		pd.show();
		String httpStr = collectionHttp + collectionUrl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("-----MyCollectionActivity------", response.toString());
						try {
							JSONObject jso = new JSONObject(response);
							// 返回查询到的结果数量
							getNumber = jso.getInt("count");
							// 返回获取数据总共的页数
							getCount = jso.getInt("yeshu");
							// A count of zero means the user has no saved machines; the else
							// branch then clears both lists and shows the empty hint.
							if (getNumber != 0) {
								// 取余
								int mNumber = list.size() % 10;
								if (mNumber == 0) {
									// 如果集合数量已经等于总页数*10;说明已经全部加载完毕，不允许访问网络加载数据
									if (getCount == list.size() / 10) {
										Toast.makeText(MyCollectionActivity.this,
												"该类数据已经全部加载完毕",
												Toast.LENGTH_SHORT).show();
										pd.dismiss();
										return;
									}
								} else {
									// 如果集合数量已经等于总页数*10;说明已经全部加载完毕，不允许访问网络加载数据
									if (getCount == (list.size() / 10 + 1)) {
										Toast.makeText(MyCollectionActivity.this,
												"该类数据已经全部加载完毕",
												Toast.LENGTH_SHORT).show();
										pd.dismiss();
										return;
									}

								}
								// Rows are collected into new lists so only a fully parsed page
								// reaches the shared lists; a JSONException midway leaves them
								// untouched.
								JSONArray array = jso.getJSONArray("data");
								List<MachineBean> mlist = new ArrayList<MachineBean>();
								List<String> mphone = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// 与机器按同样的顺序加入，adapter按位置取机主电话
									mphone.add(object
											.getString("phone_number"));
									MachineBean bean = new MachineBean();
									bean.setId(object.getLong("id"));
									bean.setUid(object.getLong("uid"));
									bean.setLogo(object.getString("logo"));
									bean.setPp_id(object.getInt("pp_id"));
									bean.setModel(object.getString("model"));
									bean.setName(object.getString("name"));
									bean.setUsetime(object
											.getString("usetime"));
									bean.setAddress(object.getString("area1")
											+ object.getString("area2"));
									bean.setType_id(object.getInt("type_id"));
									bean.setTime(application
											.formatData("yyyy-MM-dd",
													object.getLong("add_time")));
									// 判断是否已出租
									bean.setIsRentOut(object.getInt("isrenout"));
									mlist.add(bean);
								}
								// Phones are appended now while the rows are appended later in the
								// handler, so the two lists line up again once message 100 is
								// handled.
								phone_number.addAll(mphone);
								pd.dismiss();
								Message message = handler.obtainMessage();
								message.what = 100;
								message.obj = mlist;
								handler.sendMessage(message);
							} else {
								count = 1;
								list.clear();
								phone_number.clear();
								nodata.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								pd.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pd.dismiss();
							// With no rows on screen, a parse error shows the empty hint, and
							// message 100 without obj only recomputes count. With rows already
							// shown, they stay and only a toast appears.
							if (list == null || list.size() == 0) {
								nodata.setVisibility(View.VISIBLE);
								Toast.makeText(MyCollectionActivity.this,
										"数据库没有数据", Toast.LENGTH_SHORT).show();
								// 没有历史数据，发送消息刷新界面
								Message message = handler.obtainMessage();
								message.what = 100;
								handler.sendMessage(message);
							} else {
								Toast.makeText(MyCollectionActivity.this,
										"查询数据有误，无法显示", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						if (list == null || list.size() == 0) {
							nodata.setVisibility(View.VISIBLE);
						}
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(MyCollectionActivity.this, "未连接服务器",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so the id and count
				// current at that moment are sent.
				map.put("uid", id + "");
				map.put("p", count + "");
				Log.e("collection_up_map", map.toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 刷新列表数据；数据恢复后重新从网络获取
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.e("handleMessage", msg.toString());
			switch (msg.what) {
			case 100:
				// obj is null when the message comes from the parse-error path, hence the check.
				List<MachineBean> mlist = (List<MachineBean>) msg.obj;
				if (mlist != null) {
					list.addAll(mlist);
				}
				// 根据集合数量除以10的余数计算下一次请求的页码
				int mNumber = list.size() % 10;
				if (mNumber == 0) {
					count = list.size() / 10 + 1;
				} else {
					count = list.size() / 10 + 2;
				}
				Log.e("list.size()", list.size() + "");
				Log.e("count", count + "");
				// The empty hint follows the list size, undoing a VISIBLE set by an earlier empty
				// or failed response.
				if (list.size() > 0) {
					nodata.setVisibility(View.GONE);
				} else {
					nodata.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 200:
				getData();
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			getData();
			break;
		default:
			break;
		}
	}
}
