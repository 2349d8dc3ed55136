/*
 * Shows the user's collected machines as swipeable rows. Each row is a HorizontalScrollView whose
 * main layout is widened to the display width, so a swipe uncovers the ll_action area. Machine
 * records and phone numbers are separate lists indexed by row position. Tapping the main layout
 * stores the record in MyApplication.machineBean and opens ZuLinDetailsActivity. Deleting copies
 * the machine id into jid and queues a Volley POST with the user's id. It then removes that
 * position from both lists and refreshes without waiting for the reply.
 */
package com.wang.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.Brand;
import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MachineType;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.R;
import com.wang.zulin.ZuLinDetailsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏list adapter
 * 
 */
public class MyCollectionAdapter extends BaseAdapter {
	
	private List<MachineBean> list;
	private Context mContext;
	private MyApplication application;
	private LayoutInflater inflater;
	/**
	 * Set to a row's position when a touch on that row is released; getView compares each row
	 * against it.
	 */
	private int selectPosition = -1;	//删除时
	/**
	 * Width in pixels given to each row's main layout. It fills the visible row and keeps the
	 * action area off screen until the row is swiped.
	 */
	private int displayWidth;//删除时
	/**
	 * Holds the id of the item being deleted. removeData copies it for its request, so a later
	 * delete does not change the body of an earlier one.
	 */
	private long jid;//删除时，机器id
	/**
	 * removeData posts to these two strings joined end to end.
	 */
	private String removeHttp = MyNetUtil.http;
	private String removeUrl = MyNetUtil.removeUrl;
	RequestQueue requestQueue = MyApplication.requestQueue;
	private List<Brand> brandList;//品牌list
	private List<MachineType> type_idList;//分类list
	/**
	 * Lined up by index with list. The delete handler removes the same position from both lists to
	 * keep them matched.
	 */
	private List<String> phone_number;
	ContentResolver resolver;

	public MyCollectionAdapter(Context context, List<MachineBean> list,int displayWidth,List<String> phone_number) {
		this.displayWidth = displayWidth ;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		application = (MyApplication) context.getApplicationContext();
		this.phone_number=phone_number;
		this.list=list;
		resolver=context.getContentResolver();
		this.type_idList=application.idTypeList;
		this.brandList=application.brandList;
	}

	public List<MachineBean> getList() {
		return list;
	}

	/**
	 * Replaces only the machine list and leaves phone_number as it was, so the caller must keep
	 * the two lists in step.
	 */
	public void setList(List<MachineBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an exception.
		return list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mycollection, null);
			holder= new Holder();
			holder.hs = (HorizontalScrollView) convertView.findViewById(R.id.hs);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.use_time = (TextView) convertView.findViewById(R.id.rent);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.brand=(TextView) convertView.findViewById(R.id.brand);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.call = (TextView) convertView.findViewById(R.id.call);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.isRentOut=(ImageView) convertView.findViewById(R.id.isrentout);
			holder.ll_action = (LinearLayout) convertView.findViewById(R.id.ll_action);
			//动态设置menu width防止重复设置 节省资源
			holder.rl_layout = (LinearLayout) convertView.findViewById(R.id.rl_layout);
			// The width is set on the existing LayoutParams object in place, and only when a row
			// is inflated, so recycled rows keep it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rl_layout.getLayoutParams();
			params.width = displayWidth;

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An isRentOut of 1 shows the yizu drawable; any other value shows weizu.
		if(list.get(position).getIsRentOut() == 1){
			holder.isRentOut.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yizu));
		}else{
			holder.isRentOut.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weizu));
		}
		holder.name.setText("出厂时间："+list.get(position).getName());
		holder.use_time.setText("使用时间："+list.get(position).getUsetime() + " 小时");
		holder.address.setText("地址："+list.get(position).getAddress());
		holder.time.setText(list.get(position).getTime());

		// If several brands share the record's pp_id, the last match's name is shown.
		for (int i = 0; i < brandList.size(); i++) {
			if(brandList.get(i).getPp_id() == list.get(position).getPp_id()){
				holder.brand.setText("品牌："+brandList.get(i).getName());
			}
		}
		
		for (int i = 0; i < type_idList.size(); i++) {
			if(type_idList.get(i).getType_id() == list.get(position).getType_id()){
							
				holder.type.setText(type_idList.get(i).getType_name());
			}
		}
		
		String url = list.get(position).getLogo();
		ImageLoader.getInstance().displayImage(url, holder.icon, MyApplication.machineOptions);
		Log.e("ImageListener", url);
		holder.rl_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, ZuLinDetailsActivity.class);
				// The record reaches the details screen through the application object, not
				// through the Intent, which carries no extras.
				application.machineBean = list.get(position);
				mContext.startActivity(i);
			}
		});
		// 处理点击立即拨打
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("是否呼叫机主")
						.setMessage(getPhone(phone_number.get(position)))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dials only for a non-null number exactly 11 characters long at
								// this position. Anything else, such as a 10-digit value, shows a
								// toast.
								if(phone_number !=null&&phone_number.size() > position&&phone_number.get(position) != null&&phone_number.get(position).length()==11){
									Intent i = new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" +  phone_number.get(position)));
									mContext.startActivity(i);
								}else{
									Toast.makeText(mContext, "服务器未返回客服电话", Toast.LENGTH_SHORT)
									.show();
								}
								
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create().show();
			}
		});

		// 处理滑动
		if (selectPosition != position) {
			holder.hs.scrollBy(0, 0);
		}
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// On release, a row scrolled at least half the action width is scrolled on by the
				// full width to show the action. For example, with a 200 px action released at x =
				// 120, it scrolls by 200. HorizontalScrollView clamps this to its scroll range. A
				// row scrolled less snaps back closed.
				case MotionEvent.ACTION_UP:
					// Remembers this row as the last one touched before the snap decision below.
					selectPosition = position;
					int x = holder.hs.getScrollX();
					int width = holder.ll_action.getWidth();
					if (x < width / 2) {
						holder.hs.smoothScrollTo(0, 0);
					} else
						holder.hs.smoothScrollBy(width, 0);
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		// 处理删除
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the id when the button is clicked, using the position this row was last
				// bound to.
				jid = list.get(position).getId();
				removeData();

				// Both lists drop the same index so phone numbers stay matched to machines. This
				// happens right after the request is queued, whatever the server replies later.
				list.remove(position);
				phone_number.remove(position);
				notifyDataSetChanged();
			}
		});

		if (holder.hs.getScaleX() != 0) {
			holder.hs.scrollTo(0, 0);
		}

		return convertView;
	}
	
	/**
	 * 处理为空的情况
	 * @param phone
	 * @return
	 */
	private String getPhone(String phone){
		// Returns the number as given, or a fixed message for null or empty input, so the dialog
		// always has message text.
		String name = "";
		if(phone != null && phone.length() > 0){
			name = phone;
		}else {
			name = "服务器未返回机主电话";
		}
		return name;
	}
	

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById. getView fills only
	 * the view fields.
	 */
	class Holder {
		public long id;
		public String username;
		public TextView time;
		public HorizontalScrollView hs;
		public TextView name, address, use_time, rent, type,brand;
		public ImageView delete;
		public ImageView icon,isRentOut;
		public TextView call;
		public String address_details, model, SpePara;
		public LinearLayout ll_action, rl_layout;
		
	}

	/**
	 * 从服务器中删除
	 */
	private void removeData() {
		// POSTs uid and jid. A JSON "code" of 200 counts as success and any other code as failure.
		// A reply that is not JSON and a network error show a toast.
		String url = removeHttp + removeUrl;
		final long jid = this.jid;
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject job = new JSONObject(response);
							// getInt throws JSONException when "code" is missing or not a number,
							// which leads to the catch branch and the failure toast.
							int code = job.getInt("code");
							if(code == 200){
								Toast.makeText(mContext, "状态码：" + code +",删除成功", Toast.LENGTH_SHORT)
								.show();
							}else{
								Toast.makeText(mContext, "状态码：" + code +",删除失败", Toast.LENGTH_SHORT)
								.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(mContext, "未连接服务器", Toast.LENGTH_SHORT).show();
					}
				}) {
			// 这里用于添加提交到服务器上的参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				// The user id is read when Volley builds the request body, not when removeData is
				// called.
				map.put("uid", application.personalDataBean.getId() + "");
				map.put("jid", jid + "");
				Log.e("collection_remove_map", map.toString());
				return map;
			}
		};
		// Queued on the shared application RequestQueue. Volley runs the listeners later on the
		// main thread.
		requestQueue.add(stringRequest);
	}

}
