/*
 * Start screen that fills MyApplication with data other screens read. onCreate parses the bundled
 * city.xml synchronously into application.provinces, then posts message 100 so the handler calls
 * againGetData. That method starts a network request only for each piece MyApplication does not
 * hold yet: the customer-service number, machine types, brands, type images and banners. Each
 * reply is parsed in its own callback and stored in one application field, and a failed request
 * leaves its field empty. The enter button opens MainActivity and finishes this screen without
 * waiting for any reply.
 */
package com.wang.jihuizulin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.bean_and_tools.Brand;
import com.wang.bean_and_tools.ChildMachineType;
import com.wang.bean_and_tools.MachineType;
import com.wang.bean_and_tools.MyApplication;
import com.wang.bean_and_tools.MyNetUtil;
import com.wang.bean_and_tools.Province;
import com.wang.bean_and_tools.SuperMachineType;
import com.wang.zulin.PullAddressParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导界面：加载省市、类型、品牌、客服电话、banner和类型图片，点击进入主界面
 */
public class GuideActivity extends FragmentActivity implements
		View.OnClickListener {

	private Button enter;
	private MyApplication application;
	private String http = MyNetUtil.http;
	private String bannerUrl = MyNetUtil.bannerUrl;
	private String typeImageUrl = MyNetUtil.typeImageUrl;
	private String kefuurl = MyNetUtil.kefuUrl;
	private String brandurl = MyNetUtil.brandurl;
	private String typeurl = MyNetUtil.typeurl;

	/**
	 * Every request started here goes through this shared queue.
	 */
	RequestQueue requestQueue = MyApplication.requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.acitivity_guide);
		enter = (Button) findViewById(R.id.enter);
		enter.setOnClickListener(this);
		getProvinceData();
		// The activity and its handler are created on the main thread, so againGetData runs there
		// on a later pass of the message loop, after onCreate has returned.
		handler.sendEmptyMessage(100);
		Log.e("GuideActivity", "onCreate");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter:
			// Requests still in flight keep running; their callbacks write to MyApplication after
			// this screen is gone, so MainActivity may find some fields empty at first.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	 /**
	  * 解析地址类的xml，获得一个地址类的集合
	  */
	private void getProvinceData(){
		Log.e("getProvinceData", "---解析city.xml---");
     	 // Stays null if the asset can't be opened or parsed; the exception is swallowed and
     	 // application.provinces keeps its old value.
     	 List<Province> root = null; 
		//获取到这个打开xml文件的输入流
		  try {
			InputStream is  = application.getAssets().open("city.xml");
		
     	  //获取解析类，并调用解析方法
			  PullAddressParser parser = new PullAddressParser();
		      root=parser.parse(is);
		} catch (Exception e) {
		}
		  //给应用程序中的属性赋值
		  if(root!=null){
			  Log.e("getProvinceData", ""+root.size()+"------");
			  application.provinces=root;
		  }
	}
	
	private void getType() {
		String httpStr=http+typeurl;
		//使用volley框架
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST, httpStr, 
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {		
						try {
							//解析JSON类型的数据
							JSONObject jsonObject=new JSONObject(response);
							// The reply is an object whose type array lists every type, top-level
							// and child, in one flat sequence.
							JSONArray jsonArray=jsonObject.getJSONArray("type");//数组
							//设置homefragment的父类型
							List<SuperMachineType> superList=new ArrayList<SuperMachineType>();
							List<MachineType> type_idList=new ArrayList<MachineType>();
							// Entries with pid 0 are parents and go into both lists; any other
							// entry is attached to every parent already seen whose type_id equals
							// its pid. Example: type 1 with pid 0, then type 5 with pid 1, gives
							// superList holding 1 with child 5 and idTypeList holding 1 and 5; if
							// type 5 came first, no parent would exist yet and it would be left
							// out of both lists.
							for(int i=0;i<jsonArray.length();i++){
								JSONObject childObj=jsonArray.getJSONObject(i);
								//先将父类型加进来
								if(childObj.getInt("pid")==0){
									SuperMachineType superType=new SuperMachineType();
									superType.setType_id(childObj.getInt("type_id"));
									superType.setPid(childObj.getInt("pid"));
									superType.setType_name(childObj.getString("type_name"));
										superList.add(superType);
										type_idList.add(superType);
								
									}else{
									for(int j=0;j<superList.size();j++){
										//把子类型放到对应的list中
										if(childObj.getInt("pid")==superList.get(j).getType_id()){
											ChildMachineType childType=new ChildMachineType();
											childType.setType_id(childObj.getInt("type_id"));
											childType.setPid(childObj.getInt("pid"));
											childType.setType_name(childObj.getString("type_name"));
											superList.get(j).list.add(childType);
											type_idList.add(childType);
										}
									}
								}
							}
							// Both application fields are set only after the whole array is
							// parsed; a JSONException midway leaves the previous lists in place.
							application.idTypeList=type_idList;
							application.superList = superList;
						}catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}
				},

				new Response.ErrorListener() {
					// Errors are ignored; idTypeList stays empty, so the next run of againGetData
					// requests the types again.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}	
				});

		requestQueue.add(stringRequest);
	}
	private void getBrand() {
		//第二部分地址
		String httpStr=http+brandurl;
		StringRequest stringRequest=new StringRequest(
				Request.Method.POST,
				httpStr, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							//解析JSON类型的数据
							JSONArray jsonArray=new JSONArray(response);
							List<Brand> brandList=new ArrayList<Brand>();
							for(int i=0;i<jsonArray.length();i++){
								JSONObject brandObj=jsonArray.getJSONObject(i);
								Brand brand = new Brand();
								brand.setPp_id(brandObj.getInt("id"));
								brand.setName(brandObj.getString("pp_name"));
								brandList.add(brand);
							}
							application.brandList=brandList;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				},
				new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
				});
		requestQueue.add(stringRequest);
	}
	/**
	 * 获得客服电话
	 */
	private void getkefu() {
		String httpStr=http+kefuurl;
		StringRequest stringRequest= new StringRequest(Request.Method.POST, httpStr, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						// A reply without a call key throws here and leaves kefu unset.
						String kefh = jsonObject.getString("call");
						application.kefu=kefh;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}
		}, 
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		requestQueue.add(stringRequest);
	}
	/**
	 * 获得banner的图片
	 */
	private void getBanner() {
		String httpStr=http+bannerUrl;
		StringRequest stringRequest=new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The banner reply is a bare array; each element's image URL is kept
							// in reply order.
							JSONArray jsonArray = new JSONArray(response);
							List<String> bannerlist=new ArrayList<String>();
							for(int j=0;j<jsonArray.length();j++){
								JSONObject bannerJson = jsonArray.getJSONObject(j);
								String imageUrl = bannerJson.getString("image");
								bannerlist.add(imageUrl);
							}
							if(bannerlist!=null){
								application.bannerList=bannerlist;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		requestQueue.add(stringRequest);
	}
	/**
	 * 获得类型的图片
	 */
	private void getTypeImage() {
		String httpStr=http+typeImageUrl;
		StringRequest stringRequest=new StringRequest(Request.Method.POST, httpStr,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// Same layout as the banner reply: one image URL per element, kept in
							// reply order.
							JSONArray jsonArray = new JSONArray(response);
							List<String> typeImage=new ArrayList<String>();
							for(int j=0;j<jsonArray.length();j++){
								JSONObject typeImageJson = jsonArray.getJSONObject(j);
								String imageUrl = typeImageJson.getString("image");
								typeImage.add(imageUrl);
							}
							if(typeImage!=null){
								application.typeImageList=typeImage;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		
		requestQueue.add(stringRequest);
	}
	
	//用handle传递消息
	Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only message 100 is handled; returning false lets Handler.handleMessage run as well,
			// which does nothing by default.
			switch (msg.what) {
			case 100:
				againGetData();
				break;
			default:
				break;
			}
			return false;
		}
	});
	public void againGetData(){
		//客服
		if(application.kefu==null||application.kefu.length()==0||application.kefu.equals("")){
			getkefu();
		}
		//类型
		if(application.idTypeList==null||application.idTypeList.size()==0){
			getType();
		}
		//品牌
		if(application.brandList==null||application.brandList.size()==0){
			getBrand();
		}
		if(application.typeImageList==null||application.typeImageList.size()==0){
			getTypeImage();
		}
		if(application.bannerList==null||application.bannerList.size()==0){
			getBanner();
		}
	}	
	 
}
