/*
 * Shares the app's base web address with WeChat friends or to the timeline and reports the result
 * WeChat sends back. onCreate registers the app ID with the SDK, fills a two-cell grid, then hands
 * the launch intent to the SDK. This lets the same activity act both as the share picker and as
 * the callback target, and onNewIntent repeats the hand-off when WeChat returns to an existing
 * instance. A tap on a cell builds a webpage message in share, and onResp turns the returned error
 * code into a toast and closes the screen.
 */
package com.wang.jihuizulin.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享到微信好友或朋友圈，并接收微信返回的结果
 */
public class WXEntryActivity extends FragmentActivity implements
		IWXAPIEventHandler, View.OnClickListener, AdapterView.OnItemClickListener {

	// 微信开放平台的AppID：占位值，正式使用时换成申请到的AppID
	private static final String APP_ID = "wx_placeholder_app_id";

	private IWXAPI api;
	private GridView share_gridview;
	private Button btn_cancel;
	private String http = MyNetUtil.http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		// The API is created and registered before handleIntent, which calls back onReq or onResp
		// on this activity when the intent came from WeChat.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		initView();
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void initView() {
		share_gridview = (GridView) findViewById(R.id.share_gridview);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// Each map feeds one grid cell through SimpleAdapter, binding icon to share_icon and text
		// to text. The order of adding fixes the positions used in onItemClick: 0 for friends, 1
		// for the timeline.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> weixin = new HashMap<String, Object>();
		weixin.put("icon", R.drawable.sns_weixin_icon);
		weixin.put("text", "微信好友");
		list.add(weixin);
		Map<String, Object> timeline = new HashMap<String, Object>();
		timeline.put("icon", R.drawable.sns_weixin_timeline_icon);
		timeline.put("text", "朋友圈");
		list.add(timeline);
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.share_item,
				new String[] { "icon", "text" }, new int[] { R.id.share_icon, R.id.text });
		share_gridview.setAdapter(adapter);
		share_gridview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:// 微信好友
			share(SendMessageToWX.Req.WXSceneSession);
			break;
		case 1:// 朋友圈
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		default:
			break;
		}
	}

	/**
	 * 把网站链接分享到微信
	 */
	private void share(int scene) {
		// Without WeChat installed no request is sent and the picker stays open.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = http;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getString(R.string.app_name);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request so the returned response can be tied
		// to it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 微信发来的请求：这里不处理，关闭界面
	 */
	@Override
	public void onReq(BaseReq req) {
		Log.e("WXEntryActivity", "onReq type=" + req.getType());
		finish();
	}

	/**
	 * 微信返回的分享结果
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享被拒绝";
			break;
		default:
			result = "分享失败";
			break;
		}
		// Every branch, unknown codes included, ends in a toast and finish, so the callback screen
		// never stays open.
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}
}
