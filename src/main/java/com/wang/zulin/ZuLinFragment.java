/*
 * Shows a paged list of rental machines under three drop-down filters (area, machine type, brand)
 * and loads the pages from the server by POST through Volley. onCreateView inflates the layout
 * into a static view, calls initData to build the adapter and the filter menus from the fragment
 * arguments, then calls getData for the first page. Choosing a filter runs refreshScreen, which
 * turns the chosen text into ids, clears the list and calls getData again. Each reply is appended
 * to items and phone_number, and count is recomputed as the next page to ask for. onAttach
 * supplies the context, application and progress dialog that these later calls use.
 */
package com.wang.zulin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.adapter.HomepageAdapter;
import com.wang.bean_and_tools.Area;
import com.wang.bean_and_tools.Brand;
import com.wang.bean_and_tools.ChildMachineType;
import com.wang.bean_and_tools.City;
import com.wang.bean_and_tools.MachineBean;
import com.wang.bean_and_tools.MachineType;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyListView;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.bean_and_tools.Province;
import com.wang.bean_and_tools.SuperMachineType;
import com.wang.jihuizulin.MainActivity;
import com.wang.jihuizulin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself handles both taps on rows of the machine list and clicks on the refresh
 * text.
 */
public class ZuLinFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final String http = MyNetUtil.http;
	private final String url = MyNetUtil.screllUrl;
	/**
	 * These three fields are static, so every instance of the fragment shares the menu, the filter
	 * view list and the root view. onDestroyView resets zlview and mViewArray but leaves
	 * expandTabView pointing at the last menu.
	 */
	private static ExpandMenuView expandTabView;
	private static ArrayList<View> mViewArray;
	private MyListView mlistview;
	private static View zlview;
	private TextView refresh, noData;
	private HomepageAdapter adapter;
	// 数据适配器数据
	private List<MachineBean> items = new ArrayList<>();
	private MyApplication application; // 全局
	private ProgressDialog pd; // 进度提示框
	// 准备的参数
	private String cityName = "全部城市";// 地区名称
	/**
	 * -1 in any of these id fields means no filter, and getMap then leaves that key out of the
	 * request.
	 */
	private int address_id = -1; // 地区id
	private int province_id = -1; // 省份id

	private String typeName = "全部机型";// 机型名称
	private int type_id = -1;// 机型用途id
	private int p_type_id = -1; // 机型左机型名称

	private String brandName = "全部品牌";// 品牌名称
	private int pp_id = -1; // 品牌id

	List<MachineType> allTypelist;// 获取全部机型名称
	private List<Province> root = null; // 省份地区类

	RequestQueue requestQueue = MyApplication.requestQueue;

	// 多条管理
	private List<String> phone_number = new ArrayList<String>();// 管理电话号码的集合
	/**
	 * Set from the reply field count. A value of 0 makes the reply handler show the empty state.
	 */
	private int getNumber;// 从返回字符串中获取的条目数目
	// 分页加载数据
	private int count = 1;
	/**
	 * count is the page number to send next and starts at 1. getCount holds the reply field yeshu,
	 * which is compared with the pages already held to detect the end.
	 */
	private int getCount = 1;

	/**
	 * Message 100 carries a List<MachineBean> to append and recomputes count the same way the
	 * network reply does. Message 200 rebuilds the adapter and the menus through initData.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Log.e("handleMessage", msg.toString());
			switch (msg.what) {
			case 100: {
				List<MachineBean> mlist = (List<MachineBean>) msg.obj;
				items.addAll(mlist);
				// Example: 20 items gives count 3, and 25 items gives 2 + 2 = 4.
				if (items.size() % 10 == 0) {
					count = (items.size() / 10) + 1;
				} else {
					count = (items.size() / 10) + 2;
				}
				Log.e("list.size()", items.size() + "");
				Log.e("count", count + "");
				if (items.size() > 0) {
					noData.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			}
			case 200:
				initData();
				break;
			default:
				break;
			}
			return false;
		}
	});


	/**
	 * Builds and loads only while the static zlview is null; otherwise it returns the existing
	 * view unchanged. items is replaced before initData, so the new adapter is given this fresh
	 * list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("zulin--oncreatviw", "zulin");
		// 解决 content view 被重复添加到一个 ViewGroup 中引起的 BUG
		if (zlview == null) {
			mViewArray = getViewArray();
			zlview = inflater.inflate(R.layout.zulin, null);
			mlistview = (MyListView) zlview.findViewById(R.id.mlistview);
			expandTabView = (ExpandMenuView) zlview.findViewById(R.id.expandTabView);
			try{
				if (expandTabView!=null) {
					Log.e("zulin-expandTabView", expandTabView.getId() + "");
				}
			}catch (Exception e){

			}
			// 刷新
			refresh = (TextView) zlview.findViewById(R.id.refresh);
			refresh.setOnClickListener(this);
			// 没有数据提醒
			noData = (TextView) zlview.findViewById(R.id.nodata_hint);
			items = new ArrayList<>();
			// All filter ids are still -1 here, so the first request carries only the page number
			// and no filter keys.
			initData();
			// 当第一次访问网络的时候加载
			getData(province_id, address_id, p_type_id, p_type_id, pp_id);
		}
		// Detaches the view from a parent left from an earlier attachment, because a view that
		// already has a parent cannot be added to the new container.
		ViewGroup parent = (ViewGroup) zlview.getParent();
		if (parent != null) {
			Log.e("parent", "parent != null");
			parent.removeView(zlview);
		}
		return zlview;
	}

	/**
	 * count is not reset here. After the view is recreated in the same instance, the first request
	 * asks for the page that count had reached, while items starts out empty.
	 */
	@Override
	public void onDestroyView() {
		// 视图和筛选菜单随界面销毁，新的实例重新创建自己的
		zlview = null;
		mViewArray = null;
		super.onDestroyView();
	}


	/**
	 * The casts require the host to be MainActivity and the application to be MyApplication; any
	 * other host throws ClassCastException. getData shows the dialog created here, so it relies on
	 * onAttach having run.
	 */
	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		this.application = (MyApplication) getActivity().getApplication();
		this.mContext = context;
		this.pd = application.getProgressDialog("正在下载数据...", context);
		((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
	}


	/**
	 * Filled from the arguments in initData. refreshScreen matches the chosen brand text against
	 * these names.
	 */
	private List<Brand> brandList;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取数据，并初始化 adpater
		root = getArguments().getParcelableArrayList("root");
		// initData throws if root, superList or brandList is missing from the arguments, because
		// each of them is iterated below.
		List<SuperMachineType> typelist = getArguments().getParcelableArrayList("superList");
		allTypelist = getArguments().getParcelableArrayList("idTypeList");
		brandList = getArguments().getParcelableArrayList("brandList");

		// items and phone_number are passed to the adapter. Later code changes these lists in
		// place and then calls notifyDataSetChanged.
		adapter = new HomepageAdapter(mContext, items, phone_number);
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(this);
		// 地区菜单
		{
			// 左列表数据，地区名称的类
			superAreaItemDatas = new ArrayList<String>();
			// 右列表数据
			childrenArea = new SparseArray<List<String>>();

			// Left column order: index 0 is the 'all' entry, then the three provinces named below
			// in their root order, then every other province in its root order.
			superAreaItemDatas.add("全部城市");
			List<String> mSuper = new ArrayList<String>();
			SparseArray<List<String>> mChild = new SparseArray<List<String>>();
			int number = 0;

			List<String> areaName = new ArrayList<String>();
			areaName.add("全部城市");
			childrenArea.put(0, areaName);

			for (int i = 0, len = root.size(); i < len; i++) {
				Province province = root.get(i);

				if (province.getName().equals("云南省") || province.getName().equals("贵州省") || province.getName().equals("四川省")) {
					superAreaItemDatas.add(province.getName());
				} else {
					mSuper.add(province.getName());
				}
				List<String> areaName1 = new ArrayList<String>(); // 存放地区名称的链表

				// Each child list starts with the province's own name, followed by either its city
				// names or all of its area names.
				List<String> citiesName = new ArrayList<String>(); // 存放地级市名称的链表
				areaName1.add(province.getName());
				citiesName.add(province.getName());
				for (int j = 0, cityLen = province.getCitys().size(); j < cityLen; j++) {
					City city = province.getCitys().get(j);
					citiesName.add(city.getName());
					if (city == null || city.getAreas().size() == 0) {
						continue;
					}
					for (int k = 0, areaLen = city.getAreas().size(); k < areaLen; k++) {
						Area area = city.getAreas().get(k);
						areaName1.add(area.getName());
					}
				}

				if (province.getName().equals("云南省") || province.getName().equals("贵州省") || province.getName().equals("四川省")) {
					// A large province is listed by city. If the area list has at least 20 entries
					// and the city list at least 8, with the province name counted in both, the
					// city list is used; otherwise the flat area list is used.
					if (areaName1.size() >= 20 && citiesName.size() >= 8) {
						// number counts the named provinces seen so far, so they take keys 1, 2
						// and 3 right after the 'all' entry.
						childrenArea.put(++number, citiesName);
					} else {
						childrenArea.put(++number, areaName1);
					}
				} else {
					if (areaName1.size() >= 20 && citiesName.size() >= 8) {
						// i - number is the province's index among the other provinces, so the
						// mChild keys run 0, 1, 2 with no gaps. Example: root [A, Sichuan, B] puts
						// A at key 0 and B at key 2 - 1 = 1.
						mChild.put(i - number, citiesName);
					} else {
						mChild.put(i - number, areaName1);
					}
				}
			}
			superAreaItemDatas.addAll(mSuper);

			// 其余省份的子列表接在前面的条目之后
			for (int i = 0, childNumber = childrenArea.size(), len = mChild.size(); i < len; i++) {
				childrenArea.put(childNumber + i, mChild.get(i));
			}

			// 可查询城市视图
			final DoubleListFilterView cityFilterView = new DoubleListFilterView(getContext(), "全部城市", superAreaItemDatas, childrenArea, 0, 0);
			cityFilterView.setOnSelectListener(new DoubleListFilterView.OnSelectListener() {
				@Override
				public void getValue(String showText, int superPosition, int position) {
					refreshScreen(cityFilterView, showText, superPosition, position);
				}
			});

			// 机型菜单
			superTtypeList = new ArrayList<String>();
			childTypeList = new SparseArray<List<String>>();

			superTtypeList.add("全部机型");
			List<String> childTypeName = new ArrayList<String>();
			childTypeName.add("全部机型");
			childTypeList.put(0, childTypeName);
			for (int i = 0, len = typelist.size(); i < len; i++) {
				SuperMachineType superType = typelist.get(i);
				superTtypeList.add(superType.getType_name());

				List<String> childTypeName1 = new ArrayList<String>();
				childTypeName1.add(superType.getType_name());
				for (int j = 0; j < superType.list.size(); j++) {
					ChildMachineType childType = superType.list.get(j);
					childTypeName1.add(childType.getType_name());
				}
				childTypeList.put(i + 1, childTypeName1);
			}

			final DoubleListFilterView typeFilterView = new DoubleListFilterView(getContext(), "全部机型", superTtypeList, childTypeList, 0, 0);

			typeFilterView.setOnSelectListener(new DoubleListFilterView.OnSelectListener() {
				@Override
				public void getValue(String showText, int superPosition, int position) {
					refreshScreen(typeFilterView, showText, superPosition, position);
				}
			});

			// 品牌
			List<String> brand = new ArrayList<String>();
			// Position 0 is the 'all' entry, so any later position p is brandList entry p - 1.
			// refreshScreen ignores the position and matches by name.
			brand.add("全部品牌");
			for (int i = 0; i < brandList.size(); i++) {
				brand.add(brandList.get(i).getName());
			}
			Log.e("brandList", brandList.size() + "");
			// 灰色 可查询品牌视图
			final SingleListFilterView brandFilterView = new SingleListFilterView(getContext(), brand, "全部品牌");
			brandFilterView.setOnSelectListener(new SingleListFilterView.OnSelectListener() {
				@Override
				public void getValue(String showText, int position) {
					refreshScreen(brandFilterView, showText, -1, -1);
				}
			});

			// mViewArray is static. The three filter views are built once per view, and later calls
			// keep the first set; onDestroyView drops them.
			if (mViewArray.size() != 3) {
				mViewArray.clear();
				mViewArray.add(cityFilterView);
				mViewArray.add(typeFilterView);
				mViewArray.add(brandFilterView);
			}

			// The button titles follow the same order as the views: 0 city, 1 type, 2 brand.
			// getPositon and the switch in refreshScreen depend on this order.
			ArrayList<String> mTextArray = new ArrayList<String>();
			mTextArray.add("全部城市");
			mTextArray.add("全部机型");
			mTextArray.add("全部品牌");

			if (mViewArray != null) {
				Log.e("zulin_mViewArray", "mViewArray.size()=" + mViewArray.size());
			}

			expandTabView.setValue(mTextArray, mViewArray);
			expandTabView.setOnButtonClickListener(new ExpandMenuView.OnButtonClickListener() {
				@Override
				public void onClick(int selectPosition, boolean isChecked) {

				}
			});

			mlistview.setAdapter(adapter);

		}
	}

	/**
	 * 获取ProgressDialog
	 *
	 * @return ProgressDialog
	 */
	public ProgressDialog getZulinPd() {
		return pd;
	}

	/**
	 * 加载数据,从服务器获取数据
	 */
	private void getData(final int province_id, final int address_id, final int p_type_id, final int type_id, final int pp_id) {
		// Shows the dialog only if it is not already showing, so overlapping requests share one
		// dialog.
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		// The page number goes into the URL path here. getParams reads count again for the p
		// parameter. Example: with 10 items loaded, count is 2 and the URL ends in /p/2.
		final String httpStr = http + url + "/p/" + count;
		Log.e("httpStr", httpStr);

		final StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				httpStr,
				new Response.Listener<String>() {
					/**
					 * 获取json包，并解析
					 */
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jso = new JSONObject(response);
							// count in the reply is the total number of matching records, and
							// yeshu is the number of pages. A total of 0 clears the list, and
							// yeshu is compared with the pages already held.
							getNumber = jso.getInt("count");
							getCount = jso.getInt("yeshu");

							if (getNumber == 0) {
								// A filter with no results resets paging to page 1 and empties
								// both parallel lists.
								count = 1;
								if (items == null) {
									items = new ArrayList<MachineBean>();
								}
								items.clear();
								phone_number.clear();
								if (noData == null) {
									noData = (TextView) zlview.findViewById(R.id.nodata_hint);
								}
								noData.setVisibility(View.VISIBLE);

								if (adapter == null) {
									adapter = new HomepageAdapter(mContext, items, phone_number);
								}
								adapter.notifyDataSetChanged();

								Log.e("getNumber", getNumber + "");
								pd.dismiss();
								return;
							} else if (items.size() % 10 == 0 ? (getCount == items.size() / 10) : (getCount == items.size() / 10 + 1)) {
								Log.e("getNumber", "getNumber = " + getNumber + "," + "list.size() = " + items.size());
								Toast.makeText(mContext, "该类数据已经全部加载完毕", Toast.LENGTH_SHORT).show();
								pd.dismiss();
								return;
							}

							if (jso.getJSONArray("data") == null || jso.getJSONArray("data").equals("")) {
								if (noData == null) {
									noData = (TextView) zlview.findViewById(R.id.nodata_hint);
								}
								if (adapter == null) {
									adapter = new HomepageAdapter(mContext, items, phone_number);
								}
								noData.setVisibility(View.VISIBLE);
								if (items == null) {
									items = new ArrayList<MachineBean>();
								}
								items.clear();
								adapter.notifyDataSetChanged();
								return;
							}

							// 获取全部条目
							JSONArray array = jso.getJSONArray("data");

							MachineBean bean;
							JSONObject object;
							List<MachineBean> mlist = new ArrayList<>();
							List<String> mphone = new ArrayList<>();

							// Phone numbers go into a separate list in the same order as the
							// beans, which keeps phone_number index-aligned with items.
							for (int i = 0; i < array.length(); i++) {
								object = array.getJSONObject(i);
								mphone.add(object.getString("phone_number"));
								bean = new MachineBean();

								bean.setId(object.getLong("id"));
								bean.setUid(object.getLong("uid"));
								bean.setLogo(object.getString("logo"));
								bean.setPp_id(object.getInt("pp_id"));
								bean.setName(object.getString("name"));
								bean.setModel(object.getString("model"));
								bean.setUsetime(object.getString("usetime"));
								// The displayed address is area1 followed directly by area2, with
								// no separator.
								bean.setAddress(object.getString("area1") + object.getString("area2"));
								bean.setType_id(object.getInt("type_id"));

								// add_time is a number that the application formats into a
								// yyyy-MM-dd string.
								bean.setTime(application.formatData("yyyy-MM-dd", object.getLong("add_time")));
								bean.setIsRentOut(object.getInt("isrenout"));// 是从后台获取的数据
								mlist.add(bean);

							}

							pd.dismiss();
							if (items == null) {
								items = new ArrayList<>();
							}

							// Appending, not replacing, is what lets successive pages build up.
							// refreshScreen empties the lists before a new filter is applied.
							items.addAll(mlist);
							phone_number.addAll(mphone);
							// count becomes the next page: 20 items gives 3, and 30 gives 4.
							if (items.size() % 10 == 0) {
								count = (items.size() / 10) + 1;
							} else {
								count = (items.size() / 10) + 2;
							}

							Log.e("zulin_list.size()", items.size() + "");
							Log.e("zulin_count", count + "");
							if (items != null && items.size() > 0) {
								if (noData == null) {
									noData = (TextView) zlview.findViewById(R.id.nodata_hint);
								}
								noData.setVisibility(View.GONE);
							}

							if (adapter == null) {
								adapter = new HomepageAdapter(mContext, items, phone_number);
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							// A malformed reply clears the display only when nothing has been
							// loaded yet; otherwise the earlier pages stay visible.
							e.printStackTrace();
							pd.dismiss();

							if (items == null || items.size() == 0) {
								if (noData == null) {
									noData = (TextView) zlview.findViewById(R.id.nodata_hint);
								}
								noData.setVisibility(View.VISIBLE);
								if (items == null) {
									items = new ArrayList<MachineBean>();
								}
								items.clear();
								if (adapter == null) {
									adapter = new HomepageAdapter(mContext, items, phone_number);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the list and paging state stay as they are;
						// only the dialog closes and a toast appears.
						pd.dismiss();
						Log.e("onErrorResponse", error.toString());
						Toast.makeText(mContext, "未连接服务器", Toast.LENGTH_SHORT).show();
						return;
					}
				}) {
			// Volley calls this when it builds the POST body, so p carries the value of count at
			// that moment, not the value it had when getData was called.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = getMap(province_id, address_id, p_type_id, type_id, pp_id);
				map.put("p", count + "");
				// 搜索条件
				Log.e("map", map.toString());
				return map;
			}
		};

		requestQueue.add(stringRequest);
	}

	/**
	 * 从页面中获取imte条目的filter,存放到map中，向服务器提交
	 */
	private Map<String, String> getMap(int province_id, int address_id, int p_type_id, int type_id, int pp_id) {
		// Only ids other than -1 are sent, so an 'all' choice sends no key for that filter.
		// Example: province_id 5 with every other id at -1 gives {province_id=5}.
		Map<String, String> map = new HashMap<String, String>();
		if (province_id != -1) {
			map.put("province_id", province_id + "");
		}

		if (address_id != -1) {
			map.put("address_id", address_id + "");
		}

		if (p_type_id != -1) {
			map.put("p_type_id", p_type_id + "");
		}

		if (type_id != -1) {
			map.put("type_id", type_id + "");
		}

		if (pp_id != -1) {
			map.put("pp_id", pp_id + "");
		}

		return map;
	}

	/**
	 * 城市筛选相关数据
	 */
	private ArrayList<String> superAreaItemDatas;
	private SparseArray<List<String>> childrenArea;
	/**
	 * 不同机型筛选相关数据
	 */
	private ArrayList<String> superTtypeList;
	private SparseArray<List<String>> childTypeList;

	/**
	 * Matches by reference against the static view list. It gives 0 for the area view, 1 for type,
	 * 2 for brand, or -1 if the view is not in the list. For -1, refreshScreen skips the title and
	 * the switch but still clears the list and reloads.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				Log.d("getPositon", i + "---------------");
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据筛选条件刷新列表
	 */
	public void refreshScreen(View view, String showText, int superPosition, int childPersition) {
		// Every new filter starts again from page 1 with emptied lists, so the next reply replaces
		// what was shown.
		count = 1;
		expandTabView.closeView();

		int position = getPositon(view);
		if (position >= 0) {
			Log.d("zullinFragment", "refreshScreen+++++++++" + position);
			expandTabView.setTitle(showText, position);
		}
		items.clear();
		phone_number.clear();
		Log.d("zullinFragment", "清空items =====" + items.size());

		Log.d("zullinFragment", "点击的按钮位置" + position);
		switch (position) {
		case 0: {
			cityName = showText;
			if (cityName.equals("全部城市")) {
				province_id = -1;
				address_id = -1;
				break;
			}

			// Searches provinces, then their cities, then those cities' areas. A name found
			// nowhere leaves both ids unchanged.
			for (int i = 0; i < root.size(); i++) {
				Province province = root.get(i);
				// A province match sets province_id and clears address_id. A city or area match
				// sets address_id and clears province_id. The first match in list order wins.
				if (province.getName().equals(cityName)) {
					province_id = province.getId();
					address_id = -1;
					break;
				}

				// mbreak carries a match out of the city and area loops so that each enclosing
				// loop stops too.
				boolean mbreak = false;
				for (int j = 0; j < province.getCitys().size(); j++) {
					City city = province.getCitys().get(j);
					if (city.getName().equals(cityName)) {
						address_id = city.getId();
						province_id = -1;
						mbreak = true;
					}

					if (mbreak) {
						break;
					}

					for (int k = 0; k < city.getAreas().size(); k++) {
						Area area = city.getAreas().get(k);
						if (area.getName().equals(cityName)) {
							address_id = area.getId();
							province_id = -1;
							mbreak = true;
							break;
						}
					}

					if (mbreak) {
						break;
					}
				}

				if (mbreak) {
					break;
				}
			}
			break;
		}

		case 1: {
			typeName = showText;
			if (typeName.equals("全部机型")) {
				type_id = -1;
				p_type_id = -1;
				break;
			}

			if (allTypelist != null && allTypelist.size() > 0) {
				Log.e("allTypelist", "不为空");
			} else {// 是空的
				Log.e("allTypelist", "是空的");
				allTypelist = getArguments().getParcelableArrayList("idTypeList");
			}

			// The loop does not stop at a match, so if names repeat, the last matching entry in
			// allTypelist decides. No match keeps the previous ids.
			for (int i = 0; i < allTypelist.size(); i++) {
				if (typeName.equals(allTypelist.get(i).getType_name())) {
					// A pid of 0 marks a top-level type: its id becomes p_type_id and type_id is
					// cleared. Otherwise the parent id goes to p_type_id and the type's own id to
					// type_id.
					if (allTypelist.get(i).getPid() == 0) {
						p_type_id = allTypelist.get(i).getType_id();
						type_id = -1;// 当三级类为空时的处理方法
					} else {
						p_type_id = allTypelist.get(i).getPid();
						type_id = allTypelist.get(i).getType_id();
					}
				}
			}

			break;
		}
		case 2: {
			brandName = showText;
			if (brandName.equals("全部品牌")) {
				pp_id = -1;
				break;
			}

			// As with types, the last brand with the chosen name wins, and no match keeps the
			// previous pp_id.
			for (int i = 0; i < brandList.size(); i++) {
				if (brandName.equals(brandList.get(i).getName())) {
					pp_id = brandList.get(i).getPp_id();
				}
			}
			break;
		}
		default: {
			break;
		}
		}

		Log.e("province_id", province_id + "");
		Log.e("address_id", address_id + "");
		Log.e("p_type_id", p_type_id + "");
		Log.e("type_id", type_id + "");
		Log.e("pp_id", pp_id + "");

		// 从服务器获取数据，提交的点阅
		getData(province_id, address_id, p_type_id, type_id, pp_id);
	}

	/**
	 * Creates the shared static list when it is null. onCreateView calls this before inflating, so
	 * a new list is made after onDestroyView has cleared it.
	 */
	public static ArrayList<View> getViewArray() {
		if (mViewArray == null) {
			mViewArray = new ArrayList<View>();
		}
		return mViewArray;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap while the filter popup is open only closes the popup, so that tap does not open a
		// detail page.
		if (expandTabView.getPopupWindow() != null && expandTabView.getPopupWindow().isShowing()) {// 出现弹出框
			expandTabView.closeView();
		} else {
			Intent intent = new Intent(mContext, ZuLinDetailsActivity.class);
			// The chosen bean is handed over through the application object, since the intent
			// carries no extras. position indexes items directly.
			this.application.machineBean = items.get(position);
			startActivity(intent);
		}
	}

	public ExpandMenuView getExpandTabView() {
		if (expandTabView != null) {
			return expandTabView;
		}

		return null;
	}

	/**
	 * Sends the current filters and the current count without clearing items, so the refresh text
	 * requests the next page and appends it. Example: with 10 items loaded it asks for page 2.
	 */
	private void refreshData() {
		getData(province_id, address_id, p_type_id, type_id, pp_id);
		Log.e("List<MachineBean> items", items.size() + "-------");
	}

	/**
	 * Registered with MainActivity in onAttach. Every action case only breaks, so touches have no
	 * effect here.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set in onAttach and used for the adapter, the toasts and the detail intent.
	 */
	private Context mContext;

	/**
	 * Only the refresh text is handled; clicks with any other id are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.refresh:
			refreshData();
			break;

		default:
			break;
		}
	}
}
