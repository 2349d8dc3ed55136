/*
 * Binds a list of MachineBean records to rows of the adapter_machine layout, with a separate list
 * of phone numbers matched to rows by the same index. The constructor takes the brand and type
 * lookup lists from MyApplication, and getView uses them to turn each record's pp_id and type_id
 * into the names shown. changeData swaps both lists together and refreshes the list, while setList
 * replaces only the machine list and does not notify. The call button shows a toast when the user
 * is not logged in. Otherwise it shows a confirmation dialog that starts a phone call when the
 * number is 11 characters long.
 */
package com.wang.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.Brand;
import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MachineType;
import com.wang.bean_and_tools.MyApplication;
import com.wang.jihuizulin.R;

import java.io.Serializable;
import java.util.List;

public class HomepageAdapter extends BaseAdapter implements Serializable {
	
	private List<MachineBean> list;
	/**
	 * One entry per row. getView and its call handlers read index position from this list, so it
	 * has to stay lined up with list; changeData sets both at once.
	 */
	private List<String> phone_number;
	private Context mContext;
	private MyApplication application;
	private LayoutInflater inflater;
	private static final long serialVersionUID = 1L;
	/**
	 * Refers to the same list object as application.brandList at construction time, so a later
	 * reassignment of that application field is not seen here.
	 */
	private List<Brand> brandList;//品牌list
	private List<MachineType> type_idList;//分类list
	ContentResolver resolver;
	RequestQueue mQueue = MyApplication.requestQueue;

	public HomepageAdapter(Context context, List<MachineBean> list,List<String> phone_number) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		application = (MyApplication) context.getApplicationContext();
		this.phone_number=phone_number;
		this.list=list;
		resolver=context.getContentResolver();
		this.type_idList=application.idTypeList;
		this.brandList=application.brandList;
	}

	public void changeData(List<MachineBean> list,List<String> phone_number) {
		this.list = list;
		this.phone_number=phone_number;
		this.notifyDataSetChanged();
	}

	public List<MachineBean> getList() {
		return list;
	}

	/**
	 * Unlike changeData, this neither touches phone_number nor calls notifyDataSetChanged, so the
	 * caller must refresh the view.
	 */
	public void setList(List<MachineBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (list != null && list.size() > 0) ? list.size() : 0;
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
		Holder holder = null;
		// A recycled row already carries its Holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_machine, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.use_time = (TextView) convertView.findViewById(R.id.rent);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.brand=(TextView) convertView.findViewById(R.id.brand);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.call = (TextView) convertView.findViewById(R.id.call);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.isRentOut=(ImageView) convertView.findViewById(R.id.isrentout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.name.setText("出厂时间："+list.get(position).getName());
		holder.use_time.setText("工作小时："+list.get(position).getUsetime() + " 小时");
		holder.address.setText("地址：" + list.get(position).getAddress());
		// Scans every brand and writes the name of each one whose pp_id equals the record's. If
		// several match, the last one wins.
		for (int i = 0; i < brandList.size(); i++) {
			if(brandList.get(i).getPp_id() == list.get(position).getPp_id()){
				holder.brand.setText("品牌："+brandList.get(i).getName());
			}
		}
		holder.time.setText(list.get(position).getTime());
		for (int i = 0; i < type_idList.size(); i++) {
			if(type_idList.get(i).getType_id() == list.get(position).getType_id()){
				holder.type.setText(type_idList.get(i).getType_name());
			}
		}
		// An isRentOut of 1 shows the yizu drawable; any other value, such as 0 or 2, shows weizu.
		if(list.get(position).getIsRentOut() == 1){
			holder.isRentOut.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yizu));
		}else{
			holder.isRentOut.setImageDrawable(mContext.getResources().getDrawable(R.drawable.weizu));
		}
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked when the button is clicked, not when the row is drawn, so
				// logging in after the row appears takes effect at once.
				if(!application.isLogin){
					Toast.makeText(mContext, "登录后可联系机主", Toast.LENGTH_SHORT).show();
				}else{
				new AlertDialog.Builder(mContext).setTitle("是否呼叫机主")
						.setMessage(getPhone(phone_number.get(position)))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dials only when this position has a non-null number exactly 11
								// characters long. For example, a 10-digit value or a missing
								// entry gets the toast instead. ACTION_CALL starts the call
								// directly and needs the call-phone permission.
								if(phone_number !=null&&phone_number.size() > position&&phone_number.get(position) != null&&phone_number.get(position).length()==11){
									Intent i = new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" +  phone_number.get(position)));
									mContext.startActivity(i);
								}else{
									Toast.makeText(mContext, "服务器未返回机主电话", Toast.LENGTH_SHORT)
									.show();
								}
								
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create().show();
			}}
		});

		String url = list.get(position).getLogo();
		// Loads the logo asynchronously into the row's icon with the shared machineOptions
		// settings.
		ImageLoader.getInstance().displayImage(url, holder.icon, MyApplication.machineOptions);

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
	 * Caches a row's child views in its tag. getView fills only the view fields.
	 */
	class Holder {
		public long id;
		public String username;
		public TextView time;
		public ImageView icon;
		public TextView name, address, use_time, type,brand;
		public TextView call;
		public String address_details, model, SpePara;
		public ImageView isRentOut;
	}
}
