/*
 * Feeds a horizontal category strip from two separate lists, one of titles and one of image URLs,
 * into rows of the horizontallistvie_adapter layout. The row count is the longer list's size, but
 * only positions present in both lists get a title and image. Tapping a row sends an ordered
 * broadcast with the action "zulin", carrying the title and a 1-based position.
 */
package com.wang.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.MyApplication;
import com.wang.jihuizulin.R;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> typeImage;
	private List<String> type;
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context,List<String> typeImagePath,List<String> type){
		this.mContext = context;
		this.typeImage = typeImagePath;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
	}

	public int getCount() {
		// With 5 titles and 3 images this gives 5 rows; rows 3 and 4 are not filled in by getView.
		return type.size() >= typeImage.size() ? type.size() : typeImage.size();
	}

	public Object getItem(int position) {
		return position < type.size() && position < typeImage.size() ? type.get(position)+
				typeImage.get(position) : null;
	}

	/**
	 * Positions missing from either list report id 0.
	 */
	public long getItemId(int position) {
		return position < type.size() && position < typeImage.size() ? position : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int index = position;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.horizontallistvie_adapter, null);	
			holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);			
			holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);

			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both bounds are checked because the row count can exceed either list.
		if(position < type.size() && position < typeImage.size()){
			holder.mTitle.setText(type.get(position));
			String url = typeImage.get(position);
			ImageLoader.getInstance().displayImage(url, holder.mImage, MyApplication.machineOptions);
		}	
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A row past the end of type has no title and sends nothing.
				if (index >= type.size()) return;
				String str = type.get(index);
				Log.d("OnHorizontalItemClick", str);
				// The action "zulin" is the only link to whatever handles the tap. Receivers must
				// register for that string and read the "text" and "position" extras.
				Intent intent = new Intent("zulin");
				intent.putExtra("text", str);
				// The position sent is 1-based, so the first row sends 1.
				intent.putExtra("position", index + 1);
				// Sent as an ordered broadcast, so receivers get it one at a time in priority
				// order and any of them may abort it.
				mContext.sendOrderedBroadcast(intent, null);
			}
		});
		return convertView;
	}
	

	public void setSelectIndex(int i){
		selectIndex = i;
	}

	private static class ViewHolder {
		private TextView mTitle;
		private ImageView mImage;
	}

}
