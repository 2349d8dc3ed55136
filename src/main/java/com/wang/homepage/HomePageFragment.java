/*
 * Builds a home screen with an image banner, a horizontal category strip and a paged list of
 * machine records loaded over HTTP with Volley. onAttach reads the three argument lists and
 * prepares the progress dialog and screen metrics before onCreateView inflates the layout.
 * onCreateView then calls initView, addView and getData, in that order, because addView needs the
 * pager adapter and dot container that initView creates. The banner wraps around by adding a copy
 * of an image at each end, and a Timer can auto-advance it by posting message 123 to the handler.
 * Tapping a list item stores its bean in the application object and opens the details activity.
 */
package com.wang.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.adapter.HomepageAdapter;
import com.wang.adapter.HorizontalListViewAdapter;
import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.jihuizulin.R;
import com.wang.zulin.ZuLinDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static View hpview;
	private List<String> imagesList;// 轮播列表链接
	private TextView noData, refresh;
	private HorizontalListView ho_listView;// 显示分类的水平listview
	private ViewPager viewPager;// 轮播图片
	private MyPagerAdapter pagerAdapter;// 轮播图片适配器
	private LinearLayout linearLayout;// 图片上的小圆圈
	private ImageView[] tips;// 图片上的小圆圈
	private Timer timer;
	private TimerTask timerTask;
	private DisplayMetrics dm;
	/**
	 * Pager index of the shown banner page; real images sit at 1 through imagesList.size(), and
	 * the handler moves to currentPage + 1.
	 */
	private int currentPage = 0;
	private ProgressDialog pd;// 加载等待 框
	private MyApplication application;
	private Context mContext;

	private String http = MyNetUtil.http;
	private String url = MyNetUtil.indexUrl;

	/**
	 * The timer's thread never touches the pager itself; it only sends 123, and the page change
	 * runs on this handler's looper. With 3 images and currentPage 3, this moves to item 4, the
	 * copy of the first image.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				viewPager.setCurrentItem(currentPage + 1);

				break;

			default:
				break;
			}
			// Returning false also lets Handler's own handleMessage run, and that is not
			// overridden here.
			return false;
		}
	});

	/** 横向listView */
	private List<String> type;// 分类类别列表
	private HorizontalListViewAdapter ho_adapter;
	private List<String> typeImage;// 分类类型图片
	private ListView mlListView;
	private HomepageAdapter adapter;
	RequestQueue requestQueue = MyApplication.requestQueue;

	private List<String> phone_number = new ArrayList<String>();
	List<MachineBean> list = new ArrayList<MachineBean>();

	/**
	 * Next page number sent as "/p/" + count; getNumber and getCount hold the response's "count"
	 * and "yeshu" values.
	 */
	private int count = 1;
	private int getNumber;
	private int getCount = 1;

	/**
	 * Adds one 10x10 dot per pager item, including both wrap copies, so 3 images give 5 dots, with
	 * the first one blue.
	 */
	private void addView() {
		tips = new ImageView[pagerAdapter.getCount()];
		for (int i = 0; i < tips.length; i++) {
			ImageView img = new ImageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10, 10);
			img.setLayoutParams(lp);
			tips[i] = img;
			if (i == 0) {// 默认选中第一张图片
				tips[i].setBackgroundResource(R.color.blue);
			} else {
				tips[i].setBackgroundResource(R.color.gray_little);
			}
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParam.leftMargin = 5;
			layoutParam.rightMargin = 5;
			linearLayout.addView(img, layoutParam);
		}

	}

	@Override
	public void onDestroy() {

		Log.e("homepage_onDestroy", "完全销毁");
		// Cancelling the timer here stops further messages from driving a pager that is being
		// destroyed.
		closeRunnable();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.e("homepage_onDestroyView", "销毁视图");
		hpview = null;
		super.onDestroyView();
	}

	@Override
	public void onAttach(Context context) {

		// onAttach runs before onCreateView, so dm, pd and the argument lists are ready when
		// initView sizes the banner and builds the adapters.
		application = MyApplication.getInstance();
		mContext = context;
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		pd = application.getProgressDialog("正在下载数据...", context);
		getPath();
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 已经显示过一次后，就应该复用了。
		// 重复调用视图清除之前实例化过的view
		Log.e("HomePage--oncreatviw", "homepage");
		// hpview is static; it is dropped in onDestroyView, so each new instance inflates, sets up
		// and loads its own view. A reused view must leave its old parent first, because a view
		// that still has a parent can't be added again.
		if (hpview == null) {
			Log.e("view", "view == null");
			hpview = inflater.inflate(R.layout.homepage, null);
			initView(hpview);
			addView();
			getData();
		}
		ViewGroup parent = (ViewGroup) hpview.getParent();
		if (parent != null) {
			Log.e("parent", "parent != null");
			parent.removeView(hpview);
		}
		return hpview;
	}

	private void getPath() {
		// The arguments must hold all three keys; a missing list is null, and the size log would
		// then throw.
		imagesList = getArguments().getStringArrayList("imagesList");
		typeImage = getArguments().getStringArrayList("typeImage");
		type = getArguments().getStringArrayList("type");
		Log.e("HomePage--oncreatviw", "imageList=" + imagesList.size()
				+ ",typeImage=" + typeImage.size() + ",type=" + type.size());
	}

	private void initView(View view) {

		ho_listView = (HorizontalListView) view.findViewById(R.id.hor_listview);
		ho_adapter = new HorizontalListViewAdapter(mContext, typeImage, type);
		ho_listView.setAdapter(ho_adapter);

		viewPager = (ViewPager) view.findViewById(R.id.homepage_viewPager_banner);
		// The banner's height is half the screen width, so a 1080-pixel-wide screen gives a
		// 540-pixel banner.
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				dm.widthPixels / 2));
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Starts on item 1, the first real image, because item 0 is the copy of the last image.
		viewPager.setCurrentItem(1);
		currentPage = 1;
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.requestFocus();
		viewPager.requestFocusFromTouch();

		linearLayout = (LinearLayout) view.findViewById(R.id.homepage_circle);

		mlListView = (ListView) view.findViewById(R.id.mlistview);
		adapter = new HomepageAdapter(mContext, list, phone_number);
		mlListView.setAdapter(adapter);
		mlListView.setOnItemClickListener(this);
		noData = (TextView) view.findViewById(R.id.nodata_hint);
		refresh = (TextView) view.findViewById(R.id.refresh);
		refresh.setOnClickListener(this);

		// Any touch stops auto-advance, and lifting the finger restarts it when there is more than
		// one page. Returning false leaves the swipe to the ViewPager.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeRunnable();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (pagerAdapter.getCount() > 1) {
						openRunnable();
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			/* 网络不更好，点击刷新重新从网路获取数据 */
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The bean goes to the details screen through the application object, not the intent. The
		// position indexes list directly because the adapter was built on that same list.
		application.machineBean = list.get(position);
		Intent intent = new Intent(mContext, ZuLinDetailsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/* 开启轮播图片定时器 */
	private void getTimer() {
		// The null check keeps a second Timer from being created. closeRunnable resets the field
		// to null, so a later call builds a fresh Timer, since a cancelled one can't be scheduled
		// again. The first advance comes after 4 s, then one every 4 s.
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(123);
				}
			};
			timer.schedule(timerTask, 4000, 4000);
		}
	}

	/* 打开轮播控制 */
	public void openRunnable() {
		if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
			getTimer();
		}
	}

	/* 关闭轮播控制 */
	public void closeRunnable() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns the dialog created in onAttach, or null if the fragment was never attached.
	 */
	public ProgressDialog getHomePagePd() {

		return pd;

	}

	/* ViewPage 适配器 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Two more pages than images, for the wrap-around copies at both ends; none without images.
			return imagesList.size() > 0 ? imagesList.size() + 2 : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Position 0 shows the last image, 1 to n show image position - 1, and n + 1 shows the
		 * first image. With 3 images, positions 0 to 4 show images 2, 0, 1, 2, 0.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 加载视图
			ImageView im = new ImageView(mContext);
			im.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = "";
			if (position == 0) {
				url = imagesList.get(imagesList.size() - 1);
			} else if (position > 0 && position < imagesList.size() + 1) {
				url = imagesList.get(position - 1);
			} else if (position == imagesList.size() + 1) {
				url = imagesList.get(0);
			}

			ImageLoader.getInstance().displayImage(url, im,
					MyApplication.machineOptions);
			container.addView(im);
			return im;
		}
	}

	/* ViewPage 监听事件 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Landing on a copy jumps, without animation, to the real page holding the same image:
			// with 3 images, 4 goes to 1 and 0 goes to 3. That jump fires this callback again with
			// a real position, which then records currentPage.
			int pageIndex = position;
			if (position == 0) {
				pageIndex = imagesList.size();
			} else if (position == (imagesList.size() + 1)) {
				pageIndex = 1;
			}
			if (position != pageIndex) {
				viewPager.setCurrentItem(pageIndex, false);
			} else {
				currentPage = pageIndex;
			}
		}

	}

	private void getData() {
		// Volley delivers both callbacks on the main thread, so they may touch views and dismiss
		// the dialog directly.
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		String httpStr = http + url + "/p/" + count;
		Log.e("httpStr", httpStr);
		StringRequest request = new StringRequest(Request.Method.GET, httpStr,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							JSONObject jso = new JSONObject(s);
							getNumber = jso.getInt("count");
							getCount = jso.getInt("yeshu");
							// A zero total resets paging to page 1, empties both lists and shows
							// the no-data hint.
							if (getNumber == 0) {
								count = 1;
								list.clear();
								phone_number.clear();
								noData.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								pd.dismiss();
							} else {
								// Pages already held are list.size() / 10, rounded up. With 25
								// items that is 3, and if "yeshu" is also 3 the new response is
								// dropped and a toast is shown instead.
								int mNumber = list.size() % 10;
								if (mNumber == 0) {
									if (getCount == list.size() / 10) {
										Toast.makeText(mContext, "该类数据已经全部加载完毕",
												Toast.LENGTH_SHORT).show();
										pd.dismiss();

										return;
									}
								} else {
									if (getCount == (list.size() / 10) + 1) {
										Toast.makeText(mContext, "该类数据已经全部加载完毕",
												Toast.LENGTH_SHORT).show();
										pd.dismiss();
										return;
									}

								}

								JSONArray array = jso.getJSONArray("data");
								// Parsing into temporary lists means a JSONException partway
								// through adds nothing to list or phone_number.
								List<MachineBean> mlist = new ArrayList<MachineBean>();
								List<String> mphone = new ArrayList<String>();

								for (int i = 0; i < array.length(); i++) {

									JSONObject object = array.getJSONObject(i);
									// Phone numbers and beans are added in step, so
									// phone_number.get(i) belongs to list.get(i).
									mphone.add(object
											.getString("phone_number"));
									MachineBean bean = new MachineBean();
									bean.setId(object.getLong("id"));
									bean.setUid(object.getLong("uid"));
									bean.setLogo(object.getString("logo"));
									bean.setPp_id(object.getInt("pp_id"));
									bean.setName(object.getString("name"));
									bean.setModel(object.getString("model"));
									bean.setUsetime(object.getString("usetime"));
									// The address joins area1 and area2 with no separator.
									bean.setAddress(object.getString("area1")
											+ object.getString("area2"));
									bean.setType_id(object.getInt("type_id"));
									bean.setTime(application.formatData(
											"yyyy-MM-dd",
											object.getLong("add_time")));
									bean.setIsRentOut(object.getInt("isrenout"));
									mlist.add(bean);
								}
								pd.dismiss();
								list.addAll(mlist);
								phone_number.addAll(mphone);

								// The next page follows the pages already held: 20 items give
								// count 3 and 25 items give count 4.
								if (list.size() % 10 == 0) {
									count = (list.size() / 10) + 1;
								} else {
									count = (list.size() / 10) + 2;
								}
								Log.e("home_list.size()", list.size() + "");
								Log.e("home_count", count + "");
								if (list.size() > 0) {
									noData.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							pd.dismiss();
							if (list == null || list.size() == 0) {
								noData.setVisibility(View.VISIBLE);
							}

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure is handled the same way, plus a toast saying the
						// server could not be reached.
						pd.dismiss();
						if (list == null || list.size() == 0) {
							noData.setVisibility(View.VISIBLE);
						}
						Log.e("onErrorResponse", volleyError.toString());
						Toast.makeText(mContext, "未连接服务器", Toast.LENGTH_SHORT).show();
					}
				});
		// Uses the shared queue kept in MyApplication.requestQueue.
		requestQueue.add(request);
	}
}
