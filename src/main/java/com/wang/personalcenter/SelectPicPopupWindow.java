/*
 * Builds a popup with take-photo, pick-from-album and cancel buttons, all routed to the listener
 * the caller passes in. The window spans the full width, wraps its content height, takes focus and
 * uses the PopupAnimation style. Showing and dismissing it is left to the caller.
 */
package com.wang.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.wang.jihuizulin.R;

/**
 * 选择图片的弹出框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button takephoto, picphoto, btn_cancel;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_dialog_pic, null);

		takephoto = (Button) mMenuView.findViewById(R.id.takephoto);
		picphoto = (Button) mMenuView.findViewById(R.id.picphoto);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 三个按钮的点击都交给调用者处理
		takephoto.setOnClickListener(itemsOnClick);
		picphoto.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// 半透明的黑色背景
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
	}
}
