/*
 * Horizontally scrolling row that builds every adapter item at once inside one LinearLayout.
 */
package com.wang.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 水平排列的列表：适配器的每一项并排放在一个横向滚动的 LinearLayout 中。各项自己的点击监听照常生效。
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mLinearLayout;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLinearLayout);
	}

	/**
	 * 按适配器放入各项
	 */
	public void setAdapter(ListAdapter adapter) {
		// Views are created with no convertView and no data observer is registered, so after the
		// data changes setAdapter must be called again; it removes the old items first.
		mLinearLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mLinearLayout.addView(adapter.getView(i, null, mLinearLayout));
		}
	}
}
