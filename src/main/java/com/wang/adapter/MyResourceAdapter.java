/*
 * Shows the user's own machine listings, one swipeable row each, and sends delete and rent-status
 * changes to the server. getView binds a MachineBean to a recycled Holder, resolving brand and
 * type names by matching ids against lists taken from MyApplication, and attaches touch and click
 * listeners that capture the row position. Releasing a swipe snaps the row either closed or fully
 * open; the revealed buttons call deleteData, which reads the jid field, or rentData, which
 * updates the bean only after a 200 reply. Tapping the row content opens ZuLinDetailsActivity,
 * handing over the machine through application.machineBean.
 */
package com.wang.adapter;

import android.content.Context;
import android.content.Intent;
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
 * 我的机源list adapter
 * 
 */
public class MyResourceAdapter extends BaseAdapter {

	/**
	 * 每行是一个HorizontalScrollView，内容宽度等于屏幕宽度，左滑露出已出租、未出租和删除
	 */
	private List<MachineBean> list;
	private Context mContext;
	private MyApplication application;
	private LayoutInflater inflater;
	/**
	 * Position of the row last released after a swipe; -1 until any row has been touched.
	 */
	private int selectPosition = -1;	//删除时
	/**
	 * Screen width given by the caller; getView uses it as the width of each row's content part.
	 */
	private int displayWidth;//删除时
	/**
	 * 要删除的机器id，Volley生成请求体时由getParams读取
	 */
	private long jid;//删除时，机器id
	/**
	 * Each request URL is this host part joined with one of the endpoint paths below.
	 */
	private String http = MyNetUtil.http;
	private String deleteUrl = MyNetUtil.deleteUrl;
	private String rentUrl = MyNetUtil.rentUrl;
	/**
	 * Shared Volley queue from MyApplication; both the delete and the rent request are added to
	 * it.
	 */
	RequestQueue requestQueue = MyApplication.requestQueue;
	private List<Brand> brandList;//品牌list
	private List<MachineType> type_idList;//分类list

	/**
	 * The context must belong to an app whose Application class is MyApplication, or the cast
	 * throws ClassCastException.
	 */
	public MyResourceAdapter(Context context, List<MachineBean> list, int displayWidth) {
		this.displayWidth = displayWidth;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		application = (MyApplication) context.getApplicationContext();
		this.list = list;
		// Both lookup lists are read once here, so a list that MyApplication replaces later is not
		// seen by this adapter.
		this.type_idList = application.idTypeList;
		this.brandList = application.brandList;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return list.size() > position ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts when a row above is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A new row is inflated and its child views are cached in a Holder kept as the view's tag;
		// a recycled row takes the Holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_myjiyuan, null);
			holder = new Holder();
			holder.hs = (HorizontalScrollView) convertView.findViewById(R.id.hs);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.use_time = (TextView) convertView.findViewById(R.id.rent);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.brand = (TextView) convertView.findViewById(R.id.brand);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.rented = (ImageView) convertView.findViewById(R.id.rented);
			holder.unrent = (ImageView) convertView.findViewById(R.id.unrent);
			holder.isRentOut = (ImageView) convertView.findViewById(R.id.isrentout);
			holder.ll_action = (LinearLayout) convertView.findViewById(R.id.ll_action);
			//动态设置menu width防止重复设置 节省资源
			holder.rl_layout = (LinearLayout) convertView.findViewById(R.id.rl_layout);
			// 内容行宽度设为屏幕宽度，ll_action在可见区域之外，左滑才露出
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rl_layout.getLayoutParams();
			params.width = displayWidth;

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A value of 1 shows the rented icon and every other value shows the not-rented icon; both
		// branches set a drawable, so a recycled row never keeps the previous item's icon.
		if (list.get(position).getIsRentOut() == 1) {
			holder.isRentOut.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yizu));
		} else {
			holder.isRentOut.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weizu));
		}
		holder.name.setText("出厂时间：" + list.get(position).getName());
		holder.use_time.setText("使用时间：" + list.get(position).getUsetime() + " 小时");
		holder.address.setText("地址：" + list.get(position).getAddress());
		holder.time.setText(list.get(position).getTime());

		// Linear scan with no break: if several brands share the pp_id the last one wins, and if
		// none matches the brand text keeps whatever it showed before.
		for (int i = 0; i < brandList.size(); i++) {
			if (brandList.get(i).getPp_id() == list.get(position).getPp_id()) {
				holder.brand.setText("品牌：" + brandList.get(i).getName());
			}
		}

		// Same lookup for the type, matching type_id; the text is the bare type name with no
		// label.
		for (int i = 0; i < type_idList.size(); i++) {
			if (type_idList.get(i).getType_id() == list.get(position).getType_id()) {
				holder.type.setText(type_idList.get(i).getType_name());
			}
		}

		String url = list.get(position).getLogo();
		// Universal Image Loader fetches the logo asynchronously into the icon, using the
		// application's shared display options.
		ImageLoader.getInstance().displayImage(url, holder.icon, MyApplication.machineOptions);
		Log.e("ImageListener", url);
		// Listeners are created again on every bind, so the captured position always matches the
		// item currently shown in this row.
		holder.rl_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, ZuLinDetailsActivity.class);
				// 详情界面从application.machineBean取机器，必须在startActivity之前设置
				application.machineBean = list.get(position);
				mContext.startActivity(i);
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
				// 松手时滑过操作区一半宽度的行再滑动整个操作区宽度，露出操作按钮
				case MotionEvent.ACTION_UP:
					// When the finger lifts, the row snaps by how far it was dragged; with
					// ll_action 300px wide, scrollX 100 is under 150 and closes the row, while 160
					// scrolls on by 300, which the scroll view stops at its right end, fully
					// revealing the buttons.
					selectPosition = position;
					int x = holder.hs.getScrollX();
					int width = holder.ll_action.getWidth();
					if (x < width / 2) {
						holder.hs.smoothScrollTo(0, 0);
					} else
						holder.hs.smoothScrollBy(width, 0);
					break;
				}
				// 返回false，滑动控件和点击事件仍能收到触摸
				return false;
			}
		});
		// 处理删除
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求读取jid，必须在deleteData之前设置
				jid = list.get(position).getId();
				// deleteData copies jid into the request at once, so the field must be set first.
				deleteData();

				// 不等服务器返回，直接从列表中移除
				list.remove(position);
				// Rebinding after the remove gives every row listeners with fresh positions;
				// deleting row 2 of 5 moves the former row 3 to position 2.
				notifyDataSetChanged();
			}
		});
		// 标记为已出租
		holder.rented.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bean itself is passed so that a 200 reply changes the very object held in
				// the list.
				rentData(list.get(position), 1);
			}
		});
		// 标记为未出租
		holder.unrent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rentData(list.get(position), 0);
			}
		});

		// A recycled row that was left swiped open is put back to closed, so action buttons never
		// show on an item they were not opened for.
		if (holder.hs.getScrollX() != 0) {
			holder.hs.scrollTo(0, 0);
		}

		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so findViewById runs only when
	 * the row is first inflated.
	 */
	class Holder {
		public TextView time;
		public HorizontalScrollView hs;
		public TextView name, address, use_time, type, brand;
		public ImageView delete, rented, unrent;
		public ImageView icon, isRentOut;
		public LinearLayout ll_action, rl_layout;
	}

	/**
	 * 从服务器中删除
	 */
	private void deleteData() {
		String url = http + deleteUrl;
		// getParams reads this local copy rather than the field, so a later delete click that
		// overwrites the field cannot change what this request sends.
		final long jid = this.jid;
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject job = new JSONObject(response);
							int code = job.getInt("code");
							// Only code 200 counts as success; the row has already left the list
							// whatever the reply says.
							if (code == 200) {
								Toast.makeText(mContext, "状态码：" + code + ",删除成功", Toast.LENGTH_SHORT)
								.show();
							} else {
								Toast.makeText(mContext, "状态码：" + code + ",删除失败", Toast.LENGTH_SHORT)
								.show();
							}
						} catch (JSONException e) {
							// A reply that isn't JSON or lacks an int code is reported as a failed
							// delete.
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
				// Requires application.personalDataBean to be set when Volley builds the body; its
				// id goes out as uid. getParams values are sent as a form-encoded POST body.
				map.put("uid", application.personalDataBean.getId() + "");
				map.put("jid", jid + "");
				Log.e("myjiyuan_delete_map", map.toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 修改出租状态，服务器返回200后更新机器的状态和行的图标
	 * @param bean 要修改的机器
	 * @param isRentOut 1已出租，0未出租
	 */
	private void rentData(final MachineBean bean, final int isRentOut) {
		String url = http + rentUrl;
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject job = new JSONObject(response);
							int code = job.getInt("code");
							if (code == 200) {
								// The bean is changed first, then notifyDataSetChanged makes
								// getView redraw the rented or not-rented icon from it.
								bean.setIsRentOut(isRentOut);
								notifyDataSetChanged();
								Toast.makeText(mContext, "状态码：" + code + ",修改成功", Toast.LENGTH_SHORT)
								.show();
							} else {
								Toast.makeText(mContext, "状态码：" + code + ",修改失败", Toast.LENGTH_SHORT)
								.show();
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed is only logged; the bean and its icon
							// stay unchanged and no toast is shown.
							e.printStackTrace();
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
				// Sends the machine id and the new state, 1 or 0, under the keys the server reads.
				map.put("jid", bean.getId() + "");
				map.put("isrenout", isRentOut + "");
				Log.e("myjiyuan_rent_map", map.toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

}
