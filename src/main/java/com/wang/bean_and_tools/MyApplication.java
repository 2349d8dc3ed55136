/*
 * Acts as the process-wide Application and shared state holder. onCreate stores the singleton,
 * builds two Volley request queues, prepares two static image display option sets and configures
 * the global ImageLoader. Other code reaches this state through getInstance() and the public
 * fields, which serve as shared lists and an Intent-style data map. It also keeps the most
 * recently created ProgressDialog and formats second-based timestamps.
 */
package com.wang.bean_and_tools;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.wang.jihuizulin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 全局的应用程序类
 */
public class MyApplication extends Application {
    /**
     * Set only in onCreate. getInstance() returns null before that point.
     */
    private static MyApplication instance;
    /**
     * Built in onCreate on MultiPartStack, as a separate queue from requestQueue.
     */
    public static RequestQueue mSingleQueue;
    /**
     * Default Volley queue, created in onCreate with the standard network stack.
     */
    public static RequestQueue requestQueue;
    public List<Province> provinces;
    /**
     * Replaced on every getProgressDialog call, so getPD returns only the latest dialog, or null
     * if none has been made yet.
     */
    public ProgressDialog pd = null;
    public boolean isLogin = false;
    public static int LOGIN_CODE = 22;//登录的请求码
    //Intent的传值
    public HashMap<String, Object> data = new HashMap<String, Object>();
    //整个APP的容器
    public List<SuperMachineType> superList = new ArrayList<SuperMachineType>();
    public List<MachineType> idTypeList = new ArrayList<MachineType>();
    public List<Brand> brandList = new ArrayList<Brand>();
    public List<PersonalDataBean> personalBean = new ArrayList<PersonalDataBean>();
    public PersonalDataBean personalDataBean = new PersonalDataBean();
    /**
     * Second profile object, separate from personalDataBean, so two people's data can be held at
     * once.
     */
    public PersonalDataBean othePpersonalDataBean = new PersonalDataBean();
    public List<MachineBean> machineList = new ArrayList<MachineBean>();
    public List<String> bannerList = new ArrayList<>();
    public List<String> typeImageList = new ArrayList<>();
    public String kefu;
    public MachineBean machineBean = new MachineBean();

    //获取自定义的ProgressDialog
    public ProgressDialog getProgressDialog(String msg, Context context) {
        // Each call builds a new indeterminate, cancelable dialog for the given context and stores
        // it in pd. The caller is responsible for showing and dismissing it.
        pd = new ProgressDialog(context);
        pd.setIndeterminate(true);
        pd.setMessage(msg);
        pd.setCancelable(true);
        return pd;
    }

    //获取刚才的ProgressDialog
    public ProgressDialog getPD() {
        return pd;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before initImageLoader runs, because that method calls
        // getInstance().getApplicationContext() to build the downloader.
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());

        //初始化图片显示配置
        machineOptions = new DisplayImageOptions.Builder()
                .showStubImage(android.R.drawable.ic_delete)          //设置图片在下载期间显示的图片
                .showImageForEmptyUri(android.R.drawable.ic_delete)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(android.R.drawable.ic_delete)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                         //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)   //设置图片的解码类型
                .build();                                   //创建配置过得DisplayImageOption对象

        personOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pic_little)          //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.pic_little)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.pic_little)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                         //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)   //设置图片的解码类型
                .build();                                   //创建配置过得DisplayImageOption对象

        initImageLoader(this);
    }

    //加载图片的显示配置
    public static DisplayImageOptions machineOptions;
    public static DisplayImageOptions personOptions;

    /**
     * 初始化图片缓存机制
     */
    public static void initImageLoader(Context context) {
        // In this builder chain, settings such as threadPoolSize and memoryCache are called more
        // than once. The later call is the one that ends up in the configuration, so
        // UsingFreqLimitedMemoryCache with a 2 MB limit replaces WeakMemoryCache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(3)   //设置下载的资源池
                .threadPriority(Thread.NORM_PRIORITY - 2)  //设置图片下载时线程的优先级
                .denyCacheImageMultipleSizesInMemory() //避免加载相同的图片
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))  //设置内存缓存：按使用频率限制
                .memoryCacheSize(2 * 1024 * 1024) //设置内存缓存的大小
                .discCacheSize(50 * 1024 * 1024)  //设置磁盘缓存的大小
                .discCacheFileNameGenerator(new Md5FileNameGenerator())    //使用Md5技术命名缓存的文件
                .tasksProcessingOrder(QueueProcessingType.LIFO)  //设置图片的显示顺序，LIFO是优先显示后来的文件，FIFO是优先显示先来的文件
                .discCacheFileCount(100)   //设置缓存文件的个数
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(getInstance().getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs()     //为开发设置，日志
                .build();
        //单例模式
        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取当前程序的上下文
     */
    public static MyApplication getInstance() {
        // Returns the instance stored in onCreate, or null if called earlier.
        return instance;
    }

    /**
     * Treats dateLong as seconds since the epoch and multiplies it by 1000 to get milliseconds, so
     * 1 becomes 1000 ms. A value of 0 returns an empty string instead of the epoch. str is a
     * SimpleDateFormat pattern, and an invalid pattern throws IllegalArgumentException.
     */
    public String formatData(String str, long dateLong) {
        String shijian = "";
        if (dateLong == 0) {
            shijian = "";
        } else {
            SimpleDateFormat sdf3 = new SimpleDateFormat(str);
            shijian = sdf3.format(new Date(dateLong * 1000l));
        }
        return shijian;
    }
}
