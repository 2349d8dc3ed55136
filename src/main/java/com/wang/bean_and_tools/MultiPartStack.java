package com.wang.bean_and_tools;

import com.android.volley.toolbox.HurlStack;

/**
 * 第二个请求队列（MyApplication.mSingleQueue）所用的HttpStack：请求经HttpURLConnection发送
 */
public class MultiPartStack extends HurlStack {
}
