/*
 * Popup shown at full width over a dimmed background that offers either a two-level choice or a
 * single plain list, depending on the constructor used. In the two-level mode, tapping a parent
 * row refills the child list from a SparseArray keyed by parent position. The OnSelectListener
 * then receives the chosen text with the positions, and getShowText returns the combined parent
 * and child text of the last child tap. In the simple mode, the caller's list backs an
 * ArrayAdapter that listChange redraws after its contents change. The cancel view and item clicks
 * go to listeners passed in by the caller.
 */
package com.wang.fabu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wang.adapter.SuperTextAdapter;
import com.wang.adapter.TextAdapter;
import com.wang.jihuizulin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：二级联动列表
 */
public class SelectDataPopupWindow extends PopupWindow {
	/******* 二级联动列表 ***********/

	private TextAdapter childListAdapter;


	/******* 简单列表 ***********/
	private ArrayAdapter<String> adapter;

	/**
	 * The two-level constructor uses only the first two views and the simple one only listView;
	 * the unused ones stay null.
	 */
	private ListView view_listView_super, view_listView_child, listView;

	private SuperTextAdapter superListAdapter;
	private List<String> superItemDatas = new ArrayList<String>();
	/**
	 * Child rows per parent position; a parent whose position is not below size(), or whose key is
	 * absent, has no children.
	 */
	private SparseArray<List<String>> allChildItemDatas = new SparseArray<List<String>>();
	/**
	 * The one list object the child adapter draws; it is cleared and refilled in place so the
	 * adapter keeps showing the same list.
	 */
	private List<String> childItemDatas = new ArrayList<String>();

	private int superPosition = 0;// 当前主节点
	private int childPosition = 0;// 当前子节点
	/**
	 * textStr is set only by a child tap, so it stays empty until one happens.
	 */
	private String superStr = "", childStr = "", textStr = "";// 记录当前选择的项，选择完及时回显出来啊


	private View mMenuView;

    private TextView cancel;
    
    private List<String> list;// 简单列表内容接收对象

	/**
	 * 二级联动列表
	 */
	@SuppressLint("InflateParams")
	public SelectDataPopupWindow(Context context, View.OnClickListener click,
			AdapterView.OnItemClickListener itemsOnClick,
			ArrayList<String> superItemDatas,
			SparseArray<List<String>> allChildItemDatas) {
		super(context);
		
		// These replace the field initialisers and must be set before init runs below, since init
		// reads them.
		this.superItemDatas = superItemDatas;// 主layout控件数据
		this.allChildItemDatas = allChildItemDatas;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.fabu_view_filter_list_double,
				null);

		view_listView_super = (ListView) mMenuView
				.findViewById(R.id.view_listView_main);
		view_listView_child = (ListView) mMenuView
				.findViewById(R.id.view_listView_child);
		// Needs both list views found above; it reads the first parent, so the parent list must
		// hold at least one item.
		init(context);

		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		cancel.setOnClickListener(click);
		// Both lists share one item listener; the caller can tell them apart by the AdapterView
		// passed to it.
		view_listView_super.setOnItemClickListener(itemsOnClick);
		view_listView_child.setOnItemClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// 0x80000000 is black at half alpha, the dimmed backdrop behind the popup.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
		Log.d("SelectDataPopupWindow", "气泡建好了");

	}
	/**
	 * 简单列表
	 */
	@SuppressLint("InflateParams")
	public SelectDataPopupWindow(Context context, View.OnClickListener click,
			AdapterView.OnItemClickListener itemsOnClick,
			List<String> listData) {
		super(context);
		list = listData;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.choise_view,
				null);

		listView = (ListView) mMenuView
				.findViewById(R.id.choise_listview);
		cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		cancel.setOnClickListener(click);
		adapter = new ArrayAdapter<String>(context, R.layout.my_center_textview,
				list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
		
		// 点击列表区域以上的空白处时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Top of the list container; a release above it, in the dimmed area, dismisses the
				// popup, and returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.choise_view).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		Log.d("SelectDataPopupWindow", "气泡建好了");

	}

	/**
	 * 简单列表
	 */
	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
	
	/***
	 * 
	 * 方法说明：简单列表更改列表内容
	 * 
	 */
	public  void listChange(){
		// Meant for the simple-list mode only, where adapter is set.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 二级列表
	 */
	private void init(Context context) {
		superListAdapter = new SuperTextAdapter(context, superItemDatas, true);
		// The first parent is the default selection, matching superPosition 0.
		superStr = superItemDatas.get(0);
		// 设置选中项
		superListAdapter.setSelectedPosition(superPosition);
		view_listView_super.setAdapter(superListAdapter);
		superListAdapter
				.setOnSuperItemClickListener(new SuperTextAdapter.OnSuperItemClickListener() {

					@Override
					public void onSuperItemClick(View view, int position) {
						superPosition = position;
						view_listView_child.setSelection(0);
						// Only positions below the SparseArray's entry count refresh the child
						// list; with 3 entries, tapping parent 4 only records superPosition.
						if (position < allChildItemDatas.size()) {

							superStr = superItemDatas.get(position);
							Log.d("superPosition", superStr);
							superListAdapter.setSelectedPosition(position);
							childItemDatas.clear();
							if (allChildItemDatas.get(position) != null) {
								childItemDatas.addAll(allChildItemDatas
										.get(position));
							}
							childListAdapter.notifyDataSetChanged();
							// A parent with no children is itself the final choice, so the
							// listener gets the parent text with the parent position passed as
							// both positions.
							if (childItemDatas.size() == 0
									&& mOnSelectListener != null) {
								Log.d("superlistview", "++++++++++");
								mOnSelectListener.getValue(superStr,
										superPosition, position);
								Log.d("superlistview", "----------");
							}
						}

					}
				});
			
		// Fills the child list for the default parent before the child adapter is built over it.
		if (superPosition < allChildItemDatas.size()
				&& allChildItemDatas.get(superPosition) != null) {
			childItemDatas.addAll(allChildItemDatas.get(superPosition));
		}
			
		childListAdapter = new TextAdapter(context, childItemDatas, false);
			childListAdapter.setSelectedPosition(childPosition);
			view_listView_child.setAdapter(childListAdapter);
			childListAdapter
					.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {
							childPosition = position;
							childStr = childItemDatas.get(position);
							// A child that repeats the parent name is shown once; otherwise the
							// two are joined, e.g. parent "A" and child "B" give "AB".
							if (superStr.equals(childStr)) {
								textStr = superStr;
							} else {
								textStr = superStr + childStr;
							}

							if (mOnSelectListener != null) {
								Log.d("childlistview", "+++++++++++++");
								mOnSelectListener.getValue(childStr,
										superPosition, childPosition);
								Log.d("childlistview", "-------------");
							}
						}
					});
		// Scrolls both lists to the stored positions, both 0 at construction.
		setDefSelected();
	}

	/***
	 * 
	 * 功能描述:设置默认选择项
	 * 
	 */
	public void setDefSelected() {
		view_listView_super.setSelection(superPosition);
		view_listView_child.setSelection(childPosition);
	}

	/***
	 * 
	 * 方法说明：获取选中的所有内容
	 * 
	 */

	public String getShowText() {
		Log.d("getShowText", textStr + "---");
		return textStr;
	}

	public interface OnSelectListener {
		public void getValue(String showText, int superPosition,
				int childPosition);
	}

	private OnSelectListener mOnSelectListener;

	/**
	 * May stay null; every callback site checks for null and then skips the call.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}
}
