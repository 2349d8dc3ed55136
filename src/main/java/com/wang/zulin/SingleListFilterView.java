/*
 * A one-column filter list. It inflates a ListView layout into itself, fills it through a
 * TextAdapter with the given strings, and marks the entry equal to showText as selected. Tapping
 * an entry moves the selection to it and hands its text and index to the OnSelectListener, if one
 * is set.
 */
package com.wang.zulin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wang.adapter.TextAdapter;
import com.wang.jihuizulin.R;

import java.util.List;

/**
 * 筛选菜单：简单列表（品牌）。
 */
public class SingleListFilterView extends LinearLayout {

	private ListView mListView;
	private TextAdapter adapter;
	private List<String> list;

	/**
	 * @param showText
	 *            默认显示的文字，列表中与它相同的一项为默认选中项
	 */
	public SingleListFilterView(Context context, List<String> list, String showText) {
		super(context);
		this.list = list;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this view, and
		// findViewById below searches them.
		inflater.inflate(R.layout.view_filter_list_single, this, true);
		mListView = (ListView) findViewById(R.id.listView_list);

		adapter = new TextAdapter(context, list, false);
		// indexOf gives -1 when no entry equals showText.
		adapter.setSelectedPosition(list.indexOf(showText));
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				adapter.setSelectedPosition(position);
				// The text is read from the same list object the adapter was given, so position
				// maps straight onto it.
				String text = SingleListFilterView.this.list.get(position);
				Log.d("SingleListFilterView", text);
				// The listener is optional and is usually set after construction.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(text, position);
				}
			}
		});
	}

	public interface OnSelectListener {
		public void getValue(String showText, int position);
	}

	private OnSelectListener mOnSelectListener;

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}
}
