package com.wang.homepage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 水平排列的列表：适配器的每一项并排放在一个横向滚动的 LinearLayout 中。各项自己的点击监听照常生效。
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mLinearLayout;
	private ListAdapter mAdapter;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLinearLayout);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		fillViews();
	}

	/**
	 * 按适配器重建各项
	 */
	private void fillViews() {
		mLinearLayout.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mLinearLayout.addView(mAdapter.getView(i, null, mLinearLayout));
		}
	}
}
