/*
 * Builds a horizontal bar of toggle buttons, one per title given to setValue, and shows the view
 * paired with the checked button in a drop-down PopupWindow anchored below the bar. Checking a
 * button unchecks the one checked before, stores its index in selectPosition and swaps the popup's
 * content. Unchecking it, or any other dismissal, ends in onDismiss, which unchecks the button and
 * resets selectPosition to -1. The popup and its FrameLayout are created on the first show and
 * reused after that. setValue must run before any click or setTitle call, since both index the
 * lists it fills.
 */
package com.wang.zulin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.wang.jihuizulin.R;

import java.util.ArrayList;

/**
 * 筛选菜单栏：每个标题一个 ToggleButton，选中的按钮在栏下方的 PopupWindow 中显示它的视图，
 * 选中另一个按钮时换成那个按钮的视图。弹出框不取焦点，返回键由 Activity 交给 onDismiss。
 */
public class ExpandMenuView extends LinearLayout implements PopupWindow.OnDismissListener {

	/**
	 * Buttons are kept in the same order as the titles and views, so an index here is the position
	 * passed to listeners and to setTitle.
	 */
	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray;
	private PopupWindow popupWindow;
	private FrameLayout popupLayout;// 弹出框的内容，装当前按钮的视图
	/**
	 * -1 means no button is checked, and onDismiss puts it back to -1.
	 */
	private int selectPosition = -1;// 当前选中的按钮
	private OnButtonClickListener mOnButtonClickListener;

	public ExpandMenuView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ExpandMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 设置按钮标题和对应的视图，两个列表一一对应
	 */
	public void setValue(ArrayList<String> texts, ArrayList<View> views) {
		mViewArray = views;
		// Clearing both the children and the button list lets setValue be called again to rebuild
		// the bar with no leftover buttons.
		removeAllViews();
		mToggleButtons.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < texts.size(); i++) {
			final int position = i;
			// attachToRoot is false so the bar's layout params are applied, while the button is
			// added explicitly further down.
			final ToggleButton button = (ToggleButton) inflater.inflate(R.layout.view_toggle_button, this, false);
			// Text on, text off and the current text all get the same title, so toggling never
			// changes the label.
			button.setTextOn(texts.get(i));
			button.setTextOff(texts.get(i));
			button.setText(texts.get(i));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ToggleButton flips its checked state before click listeners run, so
					// isChecked already holds the new state here.
					if (button.isChecked()) {
						// When switching, for example from button 0 to button 2, the old button is
						// unchecked by hand and the popup stays open with new content.
						if (selectPosition != -1 && selectPosition != position) {
							mToggleButtons.get(selectPosition).setChecked(false);
						}
						selectPosition = position;
						showView(position);
					} else {
						// The dismissal that follows calls onDismiss, which clears selectPosition.
						// By the time the listener below reads isChecked, the button is unchecked.
						closeView();
					}
					if (mOnButtonClickListener != null) {
						mOnButtonClickListener.onClick(position, button.isChecked());
					}
				}
			});
			addView(button);
			mToggleButtons.add(button);
		}
	}

	/**
	 * 在栏下方显示第 position 个视图
	 */
	private void showView(int position) {
		if (popupWindow == null) {
			popupLayout = new FrameLayout(getContext());
			// The popup is as wide as the screen and as tall as its content.
			popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Registering this view as the listener sends every close, including a touch outside
			// the popup, through onDismiss.
			popupWindow.setOnDismissListener(this);
		}
		// The popup holds only one view at a time.
		popupLayout.removeAllViews();
		// 视图是静态的，可能还在别的（旧的）菜单里
		View view = mViewArray.get(position);
		// A View can have only one parent, and addView throws IllegalStateException otherwise, so
		// the view is first taken out of any earlier container.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		popupLayout.addView(view);
		// While the popup is already open, only its content changes and it keeps its place.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(this);
		}
	}

	/**
	 * 设置第 position 个按钮的文字
	 */
	public void setTitle(String text, int position) {
		// position must be within the buttons created by setValue, or get throws
		// IndexOutOfBoundsException.
		ToggleButton button = mToggleButtons.get(position);
		button.setTextOn(text);
		button.setTextOff(text);
		button.setText(text);
	}

	/**
	 * 关闭弹出框，按钮在 onDismiss 中取消选中
	 */
	public void closeView() {
		// popupWindow is null until the first show, so this does nothing before then.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Returns null until a button has been checked once.
	 */
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * 弹出框关闭时调用，也由返回键调用：关闭弹出框，取消按钮的选中
	 */
	@Override
	public void onDismiss() {
		// Inside the dismiss callback the popup is no longer showing, so this does nothing there.
		// When called directly, it dismisses the popup, and the listener runs this method again.
		closeView();
		// The guard stops the second pass from indexing the list with -1.
		if (selectPosition != -1) {
			mToggleButtons.get(selectPosition).setChecked(false);
			selectPosition = -1;
		}
	}

	public interface OnButtonClickListener {
		public void onClick(int selectPosition, boolean isChecked);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.mOnButtonClickListener = onButtonClickListener;
	}
}
