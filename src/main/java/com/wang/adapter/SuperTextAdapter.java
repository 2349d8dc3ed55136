/*
 * Same string adapter as TextAdapter but with the super_item row layout, used for the main left
 * column of a two-level list.
 */
package com.wang.adapter;

import android.content.Context;
import android.view.View;

import com.wang.jihuizulin.R;

import java.util.List;

/**
 * 二级联动列表的主列表（左列）适配器：与 TextAdapter 相同，行布局不同，行被点击时交给
 * OnSuperItemClickListener。
 */
public class SuperTextAdapter extends TextAdapter {

	public SuperTextAdapter(Context context, List<String> list, boolean isSuper) {
		super(context, list, isSuper, R.layout.super_item_pop_conten, R.id.super_item_textView_popItem);
	}

	public interface OnSuperItemClickListener {
		public void onSuperItemClick(View view, int position);
	}

	/**
	 * Wraps the listener in a TextAdapter.OnItemClickListener; because TextAdapter keeps a single
	 * listener slot, this replaces any listener set there earlier.
	 */
	public void setOnSuperItemClickListener(final OnSuperItemClickListener onSuperItemClickListener) {
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				onSuperItemClickListener.onSuperItemClick(view, position);
			}
		});
	}
}
