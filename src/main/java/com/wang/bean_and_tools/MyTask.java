/*
 * Finishes the given Activity unless it is the root of its task.
 */
package com.wang.bean_and_tools;

import android.app.Activity;

/**
 * 关闭不在任务栈底的Activity
 */
public class MyTask {
	public static void task(Activity activity) {
		// 判断当前任务堆栈
		if (!activity.isTaskRoot()) {
			activity.finish();
		}
	}
}
