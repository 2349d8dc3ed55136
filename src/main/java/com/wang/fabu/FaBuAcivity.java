/*
 * Runs the screen for publishing a machine listing: the user picks a location, a machine type and
 * a brand, fills in text fields, adds two to four photos, and the form is posted to the server as
 * one multipart request. On start it reuses the brand, type and province lists cached in the
 * application, or fetches them again (two Volley requests plus a local XML parse). Each source
 * posts a handler message, and once all three have arrived initDataResource builds the picker
 * lists. Photos go from the system picker to ImageActivity and then into the parallel lists uris
 * and imageItem. send() starts a background upload whose result the handler reads on the main
 * thread.
 */
package com.wang.fabu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wang.bean_and_tools.Area;
import com.wang.bean_and_tools.Brand;
import com.wang.bean_and_tools.ChildMachineType;
import com.wang.bean_and_tools.City;
import com.wang.bean_and_tools.MachineType;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyGridView;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.bean_and_tools.PickOrTakePicture;
import com.wang.bean_and_tools.Province;
import com.wang.bean_and_tools.SuperMachineType;
import com.wang.jihuizulin.R;
import com.wang.personalcenter.NetUtil;
import com.wang.personalcenter.SelectPicPopupWindow;
import com.wang.zulin.PullAddressParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布界面
 * 
 * 
 */
public class FaBuAcivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	private Context mContext;
	private TextView back;// 返回
	private MyGridView gridView1;// 添加图片
	private ImageView icon;// 封面图片

	// 7个系统图片变化
	private ImageView image_two;
	private ImageView image_three;
	private ImageView image_four;
	private ImageView image_five;
	private ImageView image_six;
	private ImageView image_seven;
	private ImageView image_eight;
	/**
	 * The seven ImageViews in order image_two..image_eight; image_number indexes this list, so 0
	 * is the ring beside the address row and 6 the one beside spepara.
	 */
	private List<ImageView> images;
	private TextView address;// 所在地址
	private TextView address_choise;
	private TextView type;// 机械类型
	private TextView type_choise;
	private TextView brand;// 品牌
	private TextView brand_choise;
	private EditText usetime;// 租匀费用
	private EditText factory_time;// 出厂时间
	private EditText model;// 规格型号
	private EditText spePara;// 部分参数
	private TextView send;

	/**
	 * Only the value 3 is acted on, in onItemClick; the address and type pickers report through
	 * their own listener instead.
	 */
	private int number;// 1，代表地址；2，代表机器类型；3，代表品牌
	/**
	 * Filled in initUtil, which onCreate calls before initView so the cover height can be derived
	 * from it.
	 */
	private int displayWidth;
	private int displayHeight;
	private SelectDataPopupWindow popupWindow;// 弹出气泡

	private String phone;
	/**
	 * Replaced in onCreate by the logged-in user's id and sent to the server as "uid".
	 */
	private long id = -1L; // 用户id
	private MyApplication application;// 保存存储数据

	/**
	 * Index of the ring to highlight, set by the click and focus handlers and applied by
	 * soildRing.
	 */
	private int image_number;// 第几张图片

	private SimpleAdapter simpleAdapter;
	/**
	 * Index 0 always holds the "add" placeholder, so photo k sits at index k here and at k-1 in
	 * uris; a size of 5 means four photos.
	 */
	private ArrayList<HashMap<String, Object>> imageItem; // 保存gridView1里面的内容，动态加载
	// 系统默认图标
	private Bitmap bmp;

	private final int SELECT_PIC_KITKAT = 4; // 选择图片（4.4及以上）
	private final int SELECT_PIC = 3;// 选择图片
	private final String IMAGE_TYPE = "image/*";// 图片类型
	/**
	 * Paths of the chosen photos in the order they were added; the first is uploaded as "logo".
	 * Kept across instance-state saves.
	 */
	private List<String> uris = new ArrayList<>();// 上传了待上传的照片列表
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	private final String http = MyNetUtil.http;

	private final String url = MyNetUtil.fabuUrl; // 发布Url
	private String brandurl = MyNetUtil.brandurl; // 品牌Url
	private String typeurl = MyNetUtil.typeurl; // 机械类型的Url
	private String fabuImageUrl = MyNetUtil.fabuImageUrl;
	private String pathImage;// 图片地址

	/**
	 * Written by the upload thread and parsed by handler case 0, so case 0 parses whatever it held
	 * before when no 200 body was read.
	 */
	private String resultStr = "";// 返回数据
	private boolean isSelect = true;// 点击按钮只发送一次
	/**
	 * Static and reused: getIcon creates the first dialog, which the loaders' error handlers also
	 * dismiss, and send() replaces it with the upload dialog.
	 */
	private static ProgressDialog pd;
	RequestQueue requestQueue = MyApplication.requestQueue;
	RequestQueue mSingleQueue = MyApplication.mSingleQueue;
	private String urlpath;// 图片地址
	/**
	 * Request code for ImageActivity, which also hands back the chosen path under the same
	 * "image"/"path" keys.
	 */
	public static final int MY_INTENT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the user data is read before anything else, the layout is set before
		// initView looks up views, getIcon creates pd before any loader's error handler can
		// dismiss it, and initData runs last.
		super.onCreate(savedInstanceState);
		// Replaces this thread's StrictMode policy with one that detects every violation but only
		// logs it.
		closeStrictMode();
		application = (MyApplication) this.getApplication();
		this.mContext = this;
		// 获得存储数据
		id = application.personalDataBean.getId();
		phone = application.personalDataBean.getPhone_number();
		setContentView(R.layout.fabu);
		initUtil();
		initView();
		getIcon();
		initData();
	}

	private void initUtil() {
		// 屏幕宽度
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Both sizes are in pixels; only the width is used, to size the cover.
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
	}

	private void initData() {

		// If any of the three cached lists is null or empty, all three are reloaded; otherwise the
		// picker lists are built right away from the cache.
		if (application.brandList == null || application.brandList.size() == 0 || application.superList == null || application.superList.size() == 0
				|| application.provinces == null || application.provinces.size() == 0) {
			Log.e("fabu_initData", "非直接打开");
			getBrand();
			getType();
			// Parses synchronously and posts message 113, while the two requests above finish
			// later with 111 and 112.
			getProvinceData();
		} else {
			Log.e("fabu_initData", "直接打开");
			root = application.provinces;
			typelist = application.superList;
			brandList = (ArrayList<Brand>) application.brandList;
			initDataResource();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e("personData_onSavein", "保存数据");
		// Only the user id, phone and photo paths are kept; the grid thumbnails are not part of
		// the saved state.
		outState.putLong("id", id);
		outState.putString("phone", phone);
		outState.putStringArrayList("pathList", (ArrayList<String>) uris);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e("personData_onRestoreIn", "恢复数据");
		// Runs after onCreate, so these values replace the ones read from the application there.
		id = savedInstanceState.getLong("id");
		phone = savedInstanceState.getString("phone");
		uris = savedInstanceState.getStringArrayList("pathList");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Flat list of every parent type followed by its children, which the upload searches to turn
	 * the chosen type name into a type_id.
	 */
	private List<MachineType> allTypeList;// 所有类型
	private List<String> brands;// 品牌列表
	private List<SuperMachineType> typelist;// 所有机械类型
	private ArrayList<Brand> brandList;
	private List<Province> root;
	/**
	 * Parent type names; childTypeList maps the same index to that parent's child names.
	 */
	private ArrayList<String> superTtypeList;// 父类型列表
	private SparseArray<List<String>> childTypeList;// 子类型列表
	/**
	 * Keyed by position in superCity; each value starts with the province's own name, followed by
	 * its cities or its areas.
	 */
	private SparseArray<List<String>> childArea;
	private ArrayList<String> superCity;
	/**
	 * Turns the loaded brand, province and type objects into the string lists the pickers display.
	 * It must run only after brandList, root and typelist are all set, which initData and the
	 * handler flags guarantee.
	 */
	private void initDataResource() {
		String cityName = "";
		// 品牌数据
		brands = new ArrayList<String>();
		for (int i = 0; i < brandList.size(); i++) {
			brands.add(brandList.get(i).getName());
		}
		// 地址数据
		superCity = new ArrayList<String>();
		childArea = new SparseArray<List<String>>();
		List<String> areaName = new ArrayList<String>();
		List<String> citiesName = new ArrayList<String>();

		List<String> superM = new ArrayList<String>();
		SparseArray<List<String>> childM = new SparseArray<>();
		int n = root.size();
		// Counts the priority provinces seen so far, so the other provinces get consecutive keys i
		// - mNumber in childM.
		int mNumber = 0;
		for (int i = 0; i < n; i++) {
			Province p = root.get(i);
			// The three provinces named here go into superCity first; all others are collected in
			// superM and appended afterwards.
			if (p.getName().equals("云南省")||p.getName().equals("贵州省")||p.getName().equals("四川省")) {// 云贵川三省排在最前
				superCity.add(p.getName());// 父城市
			}else {
				superM.add(p.getName());
			}
			// Both lists start with the province name, so choosing that first entry selects the
			// whole province and the counts below include it.
			areaName = new ArrayList<String>();
			areaName.add(p.getName());
			citiesName = new ArrayList<String>();
			citiesName.add(p.getName());
			for (int j = 0; j < p.getCitys().size(); j++) {
				City mCity = p.getCitys().get(j);
				citiesName.add(mCity.getName());
				if (mCity != null && mCity.getAreas().size() != 0) {
					for (int k = 0; k < mCity.getAreas().size(); k++) {
						Area a = mCity.getAreas().get(k);
						cityName = a.getName();
						areaName.add(cityName);
						}
					}
				}
			// 区县较多的省只列出城市
			if(p.getName().equals("云南省")||p.getName().equals("贵州省")||p.getName().equals("四川省")){
				// Example: a province with 10 cities and 120 areas gives sizes 11 and 121, so only
				// its cities are listed; one with 5 cities gets its full area list.
				if (areaName.size()>=20&&citiesName.size()>=8) {
					
					childArea.put(mNumber, citiesName);
				}else{
					
					childArea.put(mNumber, areaName);
				}
				mNumber += 1;
			} else {
				if (areaName.size()>=20&&citiesName.size()>=8) {
					// Example: with root [A, priority P, B], A is put under key 0, P under
					// childArea key 0 with mNumber becoming 1, and B under key 2 - 1 = 1.
					childM.put(i-mNumber, citiesName);
				}else{
					childM.put(i-mNumber, areaName);
				}
			}
		}
		// Continuing the example, superCity becomes [P, A, B] and the loop below moves A and B to
		// keys 1 and 2, so each childArea key matches a superCity position.
		superCity.addAll(superM);
		int areaSize = childArea.size();
		int m = childM.size();
		// childM.get(i) works because its keys run 0..m-1 without gaps, one per non-priority
		// province.
		for (int i = 0; i < m; i++) {
			childArea.put(areaSize+i, childM.get(i));
		}

		// 机械类型数据

		superTtypeList = new ArrayList<String>();
		childTypeList = new SparseArray<List<String>>();
		allTypeList = new ArrayList<MachineType>();
		for (int i = 0; i < typelist.size(); i++) {
			SuperMachineType smt = typelist.get(i);
			superTtypeList.add(smt.getType_name());// 父类型的名字
			List<String> childName = new ArrayList<String>();
			// Each parent is added before its children, so a name shared by a parent and a child
			// resolves to the parent in the upload lookup.
			allTypeList.add(smt);
			for (int j = 0; j < smt.list.size(); j++) {
				ChildMachineType mType = smt.list.get(j);
				childName.add(mType.getType_name());// 子类型的名字
				allTypeList.add(mType);
			}
			// The key i is the parent's position in superTtypeList, which the two-level picker
			// pairs up.
			childTypeList.put(i, childName);
		}
	}

	private void initView() {

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.icon);
		ViewGroup.LayoutParams params = icon.getLayoutParams();
		// Makes the cover twice as wide as it is tall. The params object is changed in place
		// before the first layout pass.
		params.height = displayWidth / 2;// 2:1

		images = new ArrayList<ImageView>();

		image_two = (ImageView) findViewById(R.id.image_two);
		image_three = (ImageView) findViewById(R.id.image_three);
		image_four = (ImageView) findViewById(R.id.image_four);
		image_five = (ImageView) findViewById(R.id.image_five);
		image_six = (ImageView) findViewById(R.id.image_six);
		image_seven = (ImageView) findViewById(R.id.image_seven);
		image_eight = (ImageView) findViewById(R.id.image_eight);

		// The order of adds fixes the ring indexes: 0 address, 1 factory_time, 2 type, 3 brand, 4
		// model, 5 usetime, 6 spepara.
		images.add(image_two);
		images.add(image_three);
		images.add(image_four);
		images.add(image_five);
		images.add(image_six);
		images.add(image_seven);
		images.add(image_eight);

		gridView1 = (MyGridView) findViewById(R.id.gridview);
		address = (TextView) findViewById(R.id.address);
		address_choise = (TextView) findViewById(R.id.address_choise);
		address_choise.setOnClickListener(this);
		type = (TextView) findViewById(R.id.type);
		type_choise = (TextView) findViewById(R.id.type_choise);
		type_choise.setOnClickListener(this);
		brand = (TextView) findViewById(R.id.brand);
		brand_choise = (TextView) findViewById(R.id.brand_choise);
		brand_choise.setOnClickListener(this);

		usetime = (EditText) findViewById(R.id.usetime);
		usetime.setOnFocusChangeListener(this);
		factory_time = (EditText) findViewById(R.id.factory_time);
		factory_time.setOnFocusChangeListener(this);
		model = (EditText) findViewById(R.id.model);
		model.setOnFocusChangeListener(this);
		spePara = (EditText) findViewById(R.id.spepara);
		spePara.setOnFocusChangeListener(this);

		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.add);// 填好默认图片的地址
		imageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// This first map is the "add" placeholder that the grid click treats as position 0.
		map.put("itemImage", bmp);
		imageItem.add(map);
		simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.adapter_fabu_gridview, new String[] { "itemImage" }, new int[] { R.id.image });

		// A binder is needed because SimpleAdapter's default ImageView binding takes resource ids
		// or strings, not Bitmap objects.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				/**
				 * 判断是否为我们要处理的对象
				 * 
				 * 这里有2中判断方式:
				 * 第一: 根据取出来的数据进行判断 if(data instanceof Bitmap) 什么的 判断对象是否图片
				 * 第二: 这里的第一个参数是真实的View id, 第二参数是绑定的字段位置, 我们可以进行判断 if
				 * (view.getId() == R.id.image) 判断这个 View 是否我们要加工的View
				 */
				boolean bRet = false;
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					bRet = true;// 处理完毕后, 需要返回true, 否则还会使用系统默认的方式继续加工数据
				}

				return bRet;
			}

		});
		gridView1.setAdapter(simpleAdapter);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Placeholder plus four photos; when full, tapping the placeholder only shows this
				// toast.
				if (imageItem.size() == 5) {
					Toast.makeText(FaBuAcivity.this, "图片数4张已满", Toast.LENGTH_SHORT).show();
				} else {
					if (position == 0) {
						Toast.makeText(FaBuAcivity.this, "添加图片", Toast.LENGTH_SHORT).show();
						// The request code records which picker was used, so onActivityResult
						// knows how to turn the returned Uri into a file path.
						if (Build.VERSION.SDK_INT >= 19) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType(IMAGE_TYPE);
							startActivityForResult(intent, SELECT_PIC_KITKAT);

						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, SELECT_PIC);

						}
					}
				}
				// Runs even when the grid is full, so a photo can still be removed to make room.
				if (position != 0) {
					dialog(position);
				}
			}
		});

	}

	// 改变周围图片背景
	private void soildRing(int image_number) {
		Log.e("soildRing", "image_number = " + image_number);
		// Selects only the ring at image_number and clears the rest; an index outside 0..6 clears
		// them all.
		for (int i = 0; i < images.size(); i++) {
			if (i == image_number) {
				images.get(i).setSelected(true);
			} else {
				images.get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Besides the views wired in initView, ids such as cancel and image come from popups that
		// are built with this activity passed in.
		switch (v.getId()) {

		case R.id.image:
			// 封面图片监听
			addIcon();

			break;

		case R.id.back:// 回退
			finish();
			break;

		case R.id.cancel:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;

		case R.id.address_choise:// 地址选择

			number = 1;// 点击地址
			// Each branch sets number for onItemClick and the ring index that soildRing applies
			// after the switch; branches that leave image_number alone just reapply the last ring.
			image_number = 0;
			Log.d("address_choise", "所在地点击了");
			cityAndBrandChoise(address_choise, superCity, childArea);
			break;
		case R.id.brand_choise:// 品牌选择
			number = 3;// 点击品牌
			image_number = 3;
			Log.d("address_choise", "品牌点击了");
			typeChoise(brands);
			break;
		case R.id.type_choise:// 机器类型选择
			number = 2;// 点击机器类型
			image_number = 2;
			Log.d("address_choise", "机械类型点击了");
			cityAndBrandChoise(type_choise, superTtypeList, childTypeList);
			break;

		case R.id.send:// 发送
			send();
			break;

		default:
			break;
		}
		// 改变周围效果
		soildRing(image_number);
	}

	/**
	 * Reads assets/city.xml on the calling thread. Any exception is swallowed and no message is
	 * sent, so rootOk stays false and the handler never builds the picker lists.
	 */
	private void getProvinceData() {
		List<Province> root2 = null;
		try (InputStream is = application.getAssets().open("city.xml")) {
			PullAddressParser parser = new PullAddressParser();
			root2 = parser.parse(is);
		} catch (Exception e) {
		}
		if (root2 != null) {
			root = root2;
			Message msg = handler.obtainMessage();
			msg.what = 113;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Fetches the cover image URL from the "image" field of a JSON reply and loads it into icon;
	 * the progress dialog is dismissed on success, on a parse error and on a network error.
	 */
	private void getIcon() {
		pd = application.getProgressDialog("正在下载数据，请稍候...", this);
		pd.show();
		String httpStr = http + fabuImageUrl;
		Log.e("httpStr", httpStr.toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.e("---fabuimageurl---", response.toString());
				try {
					pd.dismiss();
					JSONObject jsonObject = new JSONObject(response);
					String path = jsonObject.getString("image");
					if (path != null && !path.equals("")) {
						ImageLoader.getInstance().displayImage(path, icon, MyApplication.machineOptions);
					}
				} catch (JSONException e1) {
					pd.dismiss();
					e1.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Log.e("onErrorResponse", error.toString());
				Toast.makeText(FaBuAcivity.this, "未找到服务器", Toast.LENGTH_SHORT).show();
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * Expects a JSON array of objects with "id" and "pp_name". On success it fills both this
	 * activity's list and the application cache and posts 111; a network error closes the
	 * activity, and a parse error posts nothing.
	 */
	private void getBrand() {
		String httpStr = http + brandurl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr, new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					JSONArray array = new JSONArray(response);
					ArrayList<Brand> brandlist = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Brand brand = new Brand();
						brand.setPp_id(object.getInt("id"));
						brand.setName(object.getString("pp_name"));
						brandlist.add(brand);
					}
					brandList = brandlist;
					application.brandList = brandlist;
					Message msg = handler.obtainMessage();
					msg.what = 111;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(FaBuAcivity.this, "未找到服务器", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * Expects an object whose "type" array lists parents (pid 0) and children. A child is attached
	 * only to parents already read, so one that comes before its parent in the array is dropped.
	 */
	private void getType() {
		String httpStr = http + typeurl;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, httpStr, new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					JSONObject all = new JSONObject(response);
					JSONArray array = all.getJSONArray("type");
					List<SuperMachineType> superList = new ArrayList<SuperMachineType>();
					List<MachineType> type_idList = new ArrayList<MachineType>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						if (object.getInt("pid") == 0) {// 父机械类型
							SuperMachineType superMachineType = new SuperMachineType();
							superMachineType.setType_id(object.getInt("type_id"));
							superMachineType.setPid(object.getInt("pid"));
							superMachineType.setType_name(object.getString("type_name"));
							superList.add(superMachineType);
							type_idList.add(superMachineType);
						} else {
							for (int j = 0; j < superList.size(); j++) {
								if (object.getInt("pid") == superList.get(j).getType_id()) {
									ChildMachineType childType = new ChildMachineType();
									childType.setType_id(object.getInt("type_id"));
									childType.setPid(object.getInt("pid"));
									childType.setType_name(object.getString("type_name"));
									superList.get(j).list.add(childType);
									type_idList.add(childType);
								}
							}
						}
					}
					typelist = superList;
					// The flat list of parents and children is cached in the application,
					// alongside the nested parent list.
					application.idTypeList = type_idList;
					application.superList = superList;
					Message msg = handler.obtainMessage();
					msg.what = 112;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(FaBuAcivity.this, "未找到服务器", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		requestQueue.add(stringRequest);
	}

	private void send() {
		// These are the display texts set by refreshScreen; the ids sent later come from
		// addressText and typeText instead.
		String address_text = address.getText().toString().trim();
		String type_text = type.getText().toString().trim();
		List<String> list = new ArrayList<String>();
		list.add(address_text);
		list.add(type_text);
		// At least two photos are required (a cover and one more), and the location and type must
		// both be non-empty.
		if (uris != null && uris.size() >= 2) {
			if (checkEnpty(list)) {
				// The send button is disabled on the first valid send. It is re-enabled when the
				// server reports a code other than 200 or the upload fails without a readable answer.
				if (isSelect) {
					send.setSelected(true);
					send.setClickable(false);
					isSelect = false;
				}
				// The network work cannot run on the main thread, so it goes to a new thread; its
				// result comes back through handler message 0.
				pd = ProgressDialog.show(mContext, null, "正在上传资料，请稍候...");
				new Thread(uploadImageRunnable).start();
			} else {
				Toast.makeText(this, "请填写所在地，机械类型", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请至少添加两张图片", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on a worker thread. It turns the chosen names into server ids, writes the multipart
	 * body, stores any 200 reply body in resultStr, and always finishes by posting message 0.
	 */
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			pd.show();
			String httpStr = http + url;
			if (!TextUtils.isEmpty(httpStr)) {

				Map<String, String> textParams = new HashMap<String, String>();
				String factory_time_text = factory_time.getText().toString().trim();
				String brand_text = brand.getText().toString().trim();
				String model_text = model.getText().toString().trim();
				String usetime_text = usetime.getText().toString().trim();
				String spePara_text = spePara.getText().toString().trim();
				// The "name" parameter is taken from the factory_time field.
				textParams.put("name", factory_time_text);
				textParams.put("usetime", usetime_text);
				int size = allTypeList.size();
				boolean breakout = false;
				// The first type whose name equals typeText wins; with no match, type_id is simply
				// left out.
				for (int i = 0; i < size; i++) {
					if (typeText.equals(allTypeList.get(i).getType_name())) {
						textParams.put("type_id", allTypeList.get(i).getType_id() + "");
						Log.e("type_id---", "----" + allTypeList.get(i).getType_id());
						break;
					}
				}
				// brands was built from brandList, so the indexes line up. There is no break, so
				// with duplicate names the last match sets pp_id.
				for (int i = 0; i < brands.size(); i++) {
					if (brand_text.equals(brandList.get(i).getName())) {
						textParams.put("pp_id", brandList.get(i).getPp_id() + "");
					}
				}
				// Searches province names, then city names, then area names, in root order, and
				// the first match supplies address_id; breakout carries a match in the area loop
				// out through the labeled loop.
				int n = root.size();
				out: for (int i = 0; i < n; i++) {
					Province p = root.get(i);
					if (p.getName().equals(addressText)) {
						textParams.put("address_id", p.getId() + "");
						Log.e("address_id---", "----" + p.getId());
						break;
					} else {
						for (int j = 0; j < p.getCitys().size(); j++) {
							City mCity = p.getCitys().get(j);
							if (mCity.getName().equals(addressText)) {
								textParams.put("address_id", mCity.getId() + "");
								Log.e("address_id---", "----" + mCity.getId());
								break out;
							} else {
								if (mCity != null && mCity.getAreas().size() != 0) {
									for (int k = 0; k < mCity.getAreas().size(); k++) {
										Area a = mCity.getAreas().get(k);
										if (a.getName().equals(addressText)) {
											textParams.put("address_id", a.getId() + "");
											Log.e("address_id---", "----" + a.getId());
											breakout = true;
											break;
										}
									}
								}
								if (breakout) {
									break out;
								}
							}
						}
					}
				}

				textParams.put("model", model_text);
				textParams.put("separa", spePara_text);
				textParams.put("uid", id + "");
				Log.e("textParams----", textParams.toString());
				try {
					URL url = new URL(httpStr);
					Map<String, File> fileparams = new HashMap<String, File>();
					OutputStream os = null;
					HttpURLConnection conn = null;
					// Each pass opens a new connection and writes the text fields plus every file
					// collected so far; the response code and body are read only from the final
					// pass's connection.
					for (int i = 0; i < uris.size(); i++) {
						urlpath = uris.get(i); // 拿到文件的位置的地址
						File file = CompressBitmapTool.scal(Uri.parse(urlpath));
						// 第一张图片作为封面
						if (i == 0) {
							// The first chosen photo is sent as "logo" and later ones as image1,
							// image2 and so on, matching their positions in uris.
							fileparams.put("logo", file);
						} else {
							fileparams.put("image" + i, file);
							Log.e("文件名------", "image" + i + " 文件名的内容是 ---" + urlpath);
						}
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(10000);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setUseCaches(false);
						conn.setRequestProperty("ser-Agent", "Fiddler");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");
						os = conn.getOutputStream();
						DataOutputStream ds = new DataOutputStream(os);
						NetUtil.writeStringParams(textParams, ds);
						NetUtil.writeFileParams(fileparams, ds);
						NetUtil.paramsEnd(ds);
					}
					os.close();
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream is = conn.getInputStream();
						resultStr = NetUtil.readString(is);

					}

					else {
						Toast.makeText(mContext, "请求URL失败！", Toast.LENGTH_SHORT).show();
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
				handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(mContext, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Created during activity construction on the main thread, so every message, including the
	 * upload's, is handled there. It is safe to touch views here.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					Log.e("resultStr", resultStr.toString());
					JSONObject jsonObject = new JSONObject(resultStr);
					// optInt yields 0 when "code" is absent; any value but 200 counts as a failure
					// and re-enables the button.
					int jsonResult = jsonObject.optInt("code");
					if (jsonResult == 200) {
						pd.dismiss();
						Log.e("status----", "拿到返回值了");
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						Toast.makeText(mContext, "状态码：" + jsonResult + "，发布成功", Toast.LENGTH_SHORT).show();
						// Closes the screen after a successful publish; every failure path keeps
						// it open.
						finish();
					} else {
						pd.dismiss();
						Log.e("status----", "上传失败了");
						Toast.makeText(mContext, "状态码：" + jsonResult + "，发布失败", Toast.LENGTH_SHORT).show();
						isSelect = true;
						send.setSelected(false);
						send.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(mContext, "发布失败", Toast.LENGTH_SHORT).show();
					isSelect = true;
					send.setSelected(false);
					send.setClickable(true);
				}
				break;
			case 110:

				// Message 110 is posted by onActivityResult once ImageActivity returns a non-empty
				// path.
				refreshPic();
				break;
			case 111:
				brandOk = true;
				break;
			case 112:
				typeOk = true;
				break;
			case 113:
				rootOk = true;
				break;
			default:
				break;
			}
			// Checked after every message, and the flags are never cleared, so once all three
			// loads are done, later messages such as an added photo rebuild the picker lists
			// again.
			if (brandOk&&typeOk&&rootOk) {
				Log.e("handler", "fa song");
				initDataResource();
			}
			return false;
		}
	});

	private boolean typeOk;
	private boolean brandOk;
	private boolean rootOk;
	

	/**
	 * Returns true only for a non-empty list with no null or "" element; for example ["", "x"] and
	 * [] both give false.
	 */
	private boolean checkEnpty(List<String> list) {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null || list.get(i).equals("")) {
					return false;
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * Item names chosen in the pickers, separate from the displayed text. The upload uses them to
	 * look up ids, and they are null until a choice is made.
	 */
	private String addressText;
	private String typeText;

	/**
	 * 刷新所选择的显示内容，并关闭弹出气泡
	 * 
	 * @param view
	 *            提醒所弹出来的View
	 * @param superSelect
	 *            显示的文字
	 * @param choiseText
	 *            所选择的项目名字
	 * @param select
	 *            品牌的位置
	 */

	private void refreshScreen(View view, String superSelect, String choiseText, int select, int postition) {
		// Address and type take the popup's display text plus the chosen item name, while brand
		// uses select as an index into brands.
		switch (view.getId()) {
		case R.id.address_choise:
			address.setText(superSelect);
			addressText = choiseText;
			break;
		case R.id.brand_choise:
			brand.setText(brands.get(select));
			break;
		case R.id.type_choise:
			type.setText(superSelect);
			typeText = choiseText;
			break;
		default:
			break;
		}
		// Every choice closes the popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// List-item clicks arrive from the single-list popup; only the brand picker (number 3) is
		// handled, and position indexes brands.
		switch (number) {

		case 3:
			refreshScreen(brand_choise, null, null, position, 0);
			break;
		default:
			break;
		}
	}

	// 尝试点击切换弹出气泡
	private void typeChoise(List<String> list) {
		Log.d("changeChoise", "开始创建气泡");
		// The activity is passed in as both listeners, so item clicks come back to onItemClick and
		// button clicks such as cancel to onClick.
		popupWindow = new SelectDataPopupWindow(this, this, this, list);
		popupWindow.showAtLocation((View) findViewById(R.id.fabu_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 传入一个列表，展示第一个选择布局，并且监听相关的选项， 然后选择并添加对应的选项，并监听
	 * 
	 * @param view
	 *            所选择的那一项
	 * @param superlist
	 *            父类型列表
	 * @param childlist
	 *            子列表
	 */
	private void cityAndBrandChoise(final View view, ArrayList<String> superlist, SparseArray<List<String>> childlist) {

		// Both cases build a two-level popup from the parent and child lists and pass its display
		// text and chosen item to refreshScreen.
		switch (view.getId()) {
		case R.id.address_choise:
			popupWindow = new SelectDataPopupWindow(mContext, this, this, superlist, childlist);
			popupWindow.showAtLocation((View) findViewById(R.id.fabu_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setOnSelectListener(new SelectDataPopupWindow.OnSelectListener() {

				@Override
				public void getValue(String choiseText, int superSelect, int select) {
					refreshScreen(view, popupWindow.getShowText(), choiseText, 0, 0);
				}
			});
			break;
		case R.id.type_choise:
			popupWindow = new SelectDataPopupWindow(mContext, this, this, superlist, childlist);
			popupWindow.showAtLocation((View) findViewById(R.id.fabu_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setOnSelectListener(new SelectDataPopupWindow.OnSelectListener() {

				@Override
				public void getValue(String choiseText, int superSelect, int select) {
					refreshScreen(view, popupWindow.getShowText(), choiseText, 0, 0);
				}
			});
			break;
		default:
			break;

		}

	}

	// 添加封面图片
	private void addIcon() {
		menuWindow = new SelectPicPopupWindow(FaBuAcivity.this, this);
		menuWindow.showAtLocation((View) findViewById(R.id.fabu_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null) {
			Log.e("onActivityResult", "data 没有返回值");
		} else {
			Log.e("onActivityResult", data.toString());

			// A result from ImageActivity with an empty path falls through to the switch, where
			// code 2 matches no case.
			if (resultCode == MY_INTENT_CODE || requestCode == MY_INTENT_CODE) {

				Log.e("resultCode---", "--MY_INTENT_CODE--" + MY_INTENT_CODE);
				pathImage = data.getBundleExtra("image").getString("path", "");
				if (pathImage != null && !pathImage.equals("")) {
					Log.e("pathImage---", "--MY_INTENT_CODE--" + pathImage);
					Message message = handler.obtainMessage();
					message.what = 110;
					handler.sendMessage(message);
					return;
				}
			}
			switch (requestCode) {
			case SELECT_PIC:
				if (data.getData() != null && resultCode == RESULT_OK) {
					Uri uri = data.getData(); // 得到uri，后面就是将uri转化成file的过程。
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						// Only content Uris with an authority are queried; the DATA column of the
						// first row gives the file path.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
							if (cursor == null) {
								return;
							}
							cursor.moveToFirst();
							int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							pathImage = cursor.getString(idx);
							cursor.close();
						}
					} catch (Exception exception) {
					} finally {
						// The finally block also runs after the null-cursor return or a swallowed
						// exception, so ImageActivity is started with whatever pathImage already
						// held.
						Intent intent = new Intent(this, ImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("path", pathImage);
						intent.putExtra("image", bundle);
						startActivityForResult(intent, MY_INTENT_CODE);
					}
				}
				break;

			case SELECT_PIC_KITKAT:
				if (data.getData() != null && resultCode == RESULT_OK) {
					// The document Uri returned on newer systems needs this helper to be turned
					// into a file path.
					pathImage = PickOrTakePicture.getPath(this, data.getData());
					Intent intent = new Intent(this, ImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("path", pathImage);
					intent.putExtra("image", bundle);
					startActivityForResult(intent, MY_INTENT_CODE);
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Appends the path and its decoded bitmap together, keeping uris one behind imageItem, then
	 * rebinds the grid.
	 */
	private void refreshPic() {

		if (!TextUtils.isEmpty(pathImage)) {
			Log.e("refreshPic---", "刷新gridview");
			uris.add(pathImage);
			Bitmap addbmp = BitmapFactory.decodeFile(pathImage);
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("itemImage", addbmp);
			imageItem.add(map1);

			simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.adapter_fabu_gridview, new String[] { "itemImage" }, new int[] { R.id.image });

			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					/**
					 * 判断是否为我们要处理的对象
					 * 
					 * 这里有2中判断方式:
					 * 第一: 根据取出来的数据进行判断 if(data instanceof Bitmap) 什么的 判断对象是否图片
					 * 第二: 这里的第一个参数是真实的View id, 第二参数是绑定的字段位置, 我们可以进行判断 if
					 * (view.getId() == R.id.image) 判断这个 View 是否我们要加工的View
					 */
					boolean bRet = false;
					if ((view instanceof ImageView) && (data instanceof Bitmap)) {
						ImageView i = (ImageView) view;
						i.setImageBitmap((Bitmap) data);
						bRet = true;// 处理完毕后, 需要返回true, 否则还会使用系统默认的方式继续加工数据
					}

					return bRet;
				}

			});
			gridView1.setAdapter(simpleAdapter);
			simpleAdapter.notifyDataSetChanged();

			// Clearing the path means a later result without a path cannot add the same photo
			// twice.
			pathImage = null;
		}
	}

	protected void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The grid position counts the placeholder, so the path sits one lower; for
				// example, tapping position 2 removes imageItem[2] and uris[1].
				imageItem.remove(position);
				uris.remove(position - 1);
				simpleAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Only gaining focus moves the ring; losing focus leaves it as it is.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.factory_time:// 名字
				image_number = 1;
				break;
			case R.id.usetime:
				image_number = 5;
				break;

			case R.id.model:// 规格型号
				image_number = 4;
				break;
			case R.id.spepara:// 部分参数
				image_number = 6;
				break;

			default:
				break;
			}
			soildRing(image_number);
		}
	}

	/**
	 * Applies only to the calling thread, here the main thread from onCreate.
	 */
	public static void closeStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
	}
}
