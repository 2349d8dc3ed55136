/*
 * Binds a list of strings to rows of a given layout and marks one selected row, by background when
 * isSuper is set or by text colour otherwise. Row taps go to the listener given to
 * setOnItemClickListener, and setSelectedPosition moves the mark and redraws every row.
 */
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
 * 子列表（二级联动的右列）及简单列表的适配器。行被点击时交给本类的 OnItemClickListener，不走
 * ListView 的 AdapterView.OnItemClickListener。
 */
public class TextAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;
	private Context mContext;
	// 是否为二级列表的主列表：主列表用背景标出选中项，其他列表用文字颜色
	private boolean isSuper;
	/**
	 * -1 means no row is marked.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener mOnItemClickListener;

	// 行布局及其中的 TextView
	private int layout, textId;

	public TextAdapter(Context context, List<String> list, boolean isSuper) {
		this(context, list, isSuper, R.layout.item_pop_content, R.id.item_textView_popItem);
	}

	/**
	 * Lets a subclass supply its own row layout and TextView id; the public constructor uses the
	 * popup item layout.
	 */
	protected TextAdapter(Context context, List<String> list, boolean isSuper, int layout, int textId) {
		this.mContext = context;
		this.list = list;
		this.isSuper = isSuper;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.textId = textId;
	}

	@Override
	public int getCount() {
		// There is no null guard here, so the list must be non-null.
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
			// Inflating with the parent but not attaching gives the row the parent's layout
			// params.
			convertView = inflater.inflate(layout, parent, false);
		}
		textView = (TextView) convertView.findViewById(textId);
		textView.setText(list.get(position));

		// 标出选中项
		if (isSuper) {
			// Both branches always set a colour, so a recycled row never keeps the highlight of
			// the item it showed before.
			convertView.setBackgroundColor(mContext.getResources().getColor(
					position == selectedPosition ? R.color.white : R.color.gray_light));
		} else {
			textView.setTextColor(mContext.getResources().getColor(
					position == selectedPosition ? R.color.blue : R.color.black_little));
		}

		// A fresh listener per bind captures this position; with no listener set, taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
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
		// notifyDataSetChanged makes the list call getView again, so both the old and the new
		// selected rows repaint.
		notifyDataSetChanged();
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
}
