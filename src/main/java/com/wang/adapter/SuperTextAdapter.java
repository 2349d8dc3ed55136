package com.wang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wang.jihuizulin.R;

import java.util.List;

/**
 * 二级联动列表的主列表（左列）适配器。行被点击时交给 OnSuperItemClickListener，不走 ListView 的
 * OnItemClickListener。
 */
public class SuperTextAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;
	private Context mContext;
	// 是否为二级列表的主列表：主列表用背景标出选中项，其他列表用文字颜色
	private boolean isSuper;
	private int selectedPosition = -1;
	private OnSuperItemClickListener mOnSuperItemClickListener;

	public SuperTextAdapter(Context context, List<String> list, boolean isSuper) {
		this.mContext = context;
		this.list = list;
		this.isSuper = isSuper;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.super_item_pop_conten, parent, false);
		}
		textView = (TextView) convertView.findViewById(R.id.super_item_textView_popItem);
		textView.setText(list.get(position));

		// 标出选中项
		if (isSuper) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					position == selectedPosition ? R.color.white : R.color.gray_light));
		} else {
			textView.setTextColor(mContext.getResources().getColor(
					position == selectedPosition ? R.color.blue : R.color.black_little));
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSuperItemClickListener != null) {
					mOnSuperItemClickListener.onSuperItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 设置选中项并刷新列表
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public interface OnSuperItemClickListener {
		public void onSuperItemClick(View view, int position);
	}

	public void setOnSuperItemClickListener(OnSuperItemClickListener onSuperItemClickListener) {
		this.mOnSuperItemClickListener = onSuperItemClickListener;
	}
}
