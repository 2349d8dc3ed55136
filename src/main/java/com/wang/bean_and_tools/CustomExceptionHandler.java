/*
 * Logs every uncaught exception together with the thread name, then passes it on to the default
 * handler that was in place when this object was created, so the instance has to be built before
 * it is set as the default.
 */
package com.wang.bean_and_tools;

import android.util.Log;

/**
 * 全局未捕获异常处理：记录崩溃信息后交给原来的默认处理器
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	// 设置本处理器之前的默认处理器
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CustomExceptionHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CustomExceptionHandler", "线程 " + thread.getName() + " 崩溃了", ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
