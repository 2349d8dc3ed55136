/*
 * Runs the countdown on a verification-code button. Each tick disables the TextView, shows the
 * remaining whole seconds with its first two characters in red and sets startDrawable as the
 * background. When the countdown ends, it restores the text, makes the view clickable again and
 * switches to endDrawable.
 */
package com.wang.bean_and_tools;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 验证码倒计时
 */
public class MyCountDownTimer extends CountDownTimer {
	private TextView myTextView;
	private Drawable startDrawable;
	private Drawable endDrawable;
	private boolean isStop = false;

	public MyCountDownTimer(TextView myTextView, long millisInFuture,
			long countDownInterval, Drawable startDrawable,
			Drawable endDarwalbe) {
		super(millisInFuture, countDownInterval);
		this.myTextView = myTextView;
		this.startDrawable = startDrawable;
		this.endDrawable = endDarwalbe;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		myTextView.setClickable(false);
		// Integer division drops the fraction, so 59,800 ms left shows as 59.
		myTextView.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		myTextView.setBackground(startDrawable);
		SpannableString spannableString = new SpannableString(myTextView.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		//start-开始。end-结束的索引值。flags-标识常量.
		spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		myTextView.setText(spannableString);
		isStop = true;
	}

	@Override
	public void onFinish() {
		isStop = false;
		myTextView.setText("重新获取验证码");
		myTextView.setClickable(true);//重新获得点击
		myTextView.setBackground(endDrawable);//设置按钮的背景
	}
}
