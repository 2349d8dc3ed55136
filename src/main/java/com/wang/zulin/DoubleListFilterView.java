/*
 * Two side-by-side lists for a two-level filter. Tapping a main row refills the child list from
 * allChildItemDatas at that position. Tapping a child row reports the child text with both
 * positions to the OnSelectListener, and a main row with no children is reported directly with its
 * own text. The constructor stores the data and starting positions, inflates the layout and calls
 * init, which needs superPosition to be a valid index into superItemDatas.
 */
package com.wang.zulin;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wang.adapter.SuperTextAdapter;
import com.wang.adapter.TextAdapter;
import com.wang.jihuizulin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选菜单：二级联动列表（城市、机型），与 SelectDataPopupWindow 的二级列表相同。子列表以主列表的
 * 位置为键。
 */
public class DoubleListFilterView extends LinearLayout {

	private ListView view_listView_super, view_listView_child;

	private SuperTextAdapter superListAdapter;
	private TextAdapter childListAdapter;
	private List<String> superItemDatas;
	private SparseArray<List<String>> allChildItemDatas;
	/**
	 * The one list object the child adapter holds for its whole life; it is refilled in place on
	 * each main click.
	 */
	private List<String> childItemDatas = new ArrayList<String>();

	/**
	 * Both positions start from the constructor arguments and then follow the user's taps.
	 */
	private int superPosition;// 当前主节点
	private int childPosition;// 当前子节点
	private String superStr = "";

	/**
	 * @param showText
	 *            默认显示的文字。菜单标题由 ExpandMenuView 显示，默认选中项由两个位置决定，这里不再用它
	 * @param superPosition
	 *            默认选中的主节点
	 * @param childPosition
	 *            默认选中的子节点
	 */
	public DoubleListFilterView(Context context, String showText, ArrayList<String> superItemDatas,
			SparseArray<List<String>> allChildItemDatas, int superPosition, int childPosition) {
		super(context);
		this.superItemDatas = superItemDatas;
		this.allChildItemDatas = allChildItemDatas;
		this.superPosition = superPosition;
		this.childPosition = childPosition;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_filter_list_double, this, true);
		view_listView_super = (ListView) findViewById(R.id.view_listView_main);
		view_listView_child = (ListView) findViewById(R.id.view_listView_child);
		init(context);
	}

	private void init(Context context) {
		superListAdapter = new SuperTextAdapter(context, superItemDatas, true);
		// superItemDatas.get throws if superPosition is outside the main list.
		superStr = superItemDatas.get(superPosition);
		// 设置选中项
		superListAdapter.setSelectedPosition(superPosition);
		view_listView_super.setAdapter(superListAdapter);
		superListAdapter.setOnSuperItemClickListener(new SuperTextAdapter.OnSuperItemClickListener() {

			@Override
			public void onSuperItemClick(View view, int position) {
				superPosition = position;
				// Scrolls the child list back to its top before it is refilled.
				view_listView_child.setSelection(0);
				// Child lists are keyed 0..n-1, so clicks past size() change nothing.
				if (position < allChildItemDatas.size()) {
					superStr = superItemDatas.get(position);
					Log.d("superPosition", superStr);
					superListAdapter.setSelectedPosition(position);
					// childListAdapter holds this same list object, so it is refilled in place.
					childItemDatas.clear();
					if (allChildItemDatas.get(position) != null) {
						childItemDatas.addAll(allChildItemDatas.get(position));
					}
					// A new child list starts with its first row marked.
					childPosition = 0;
					childListAdapter.setSelectedPosition(childPosition);
					// 没有子项的主节点本身就是选择结果
					if (childItemDatas.size() == 0 && mOnSelectListener != null) {
						mOnSelectListener.getValue(superStr, superPosition, position);
					}
				}
			}
		});

		// The starting child list is copied only when superPosition has an entry; otherwise it
		// starts empty.
		if (superPosition < allChildItemDatas.size() && allChildItemDatas.get(superPosition) != null) {
			childItemDatas.addAll(allChildItemDatas.get(superPosition));
		}

		childListAdapter = new TextAdapter(context, childItemDatas, false);
		childListAdapter.setSelectedPosition(childPosition);
		view_listView_child.setAdapter(childListAdapter);
		childListAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				childPosition = position;
				childListAdapter.setSelectedPosition(position);
				// childItemDatas holds the children of the current main row, so the child text is
				// read from it by position.
				String childStr = childItemDatas.get(position);
				Log.d("childlistview", superStr + "-" + childStr);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(childStr, superPosition, childPosition);
				}
			}
		});
		// 设置默认选择项
		view_listView_super.setSelection(superPosition);
		view_listView_child.setSelection(childPosition);
	}

	public interface OnSelectListener {
		public void getValue(String showText, int superPosition, int childPosition);
	}

	private OnSelectListener mOnSelectListener;

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}
}
