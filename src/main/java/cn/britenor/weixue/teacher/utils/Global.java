/*
 * Application subclass that does the app-wide setup once per process, then acts as a static holder
 * for state shared between screens and the service. onCreate reads the debug flag from a string
 * resource and creates the storage folders. It then configures the image loader and starts
 * ActiveAndroid, Emo, ShareSDK and the EMChat SDK. The static getters and setters only store and
 * return references. The mutable static fields start as null, false, empty or zero and keep that
 * value until some caller sets them.
 */
package cn.britenor.weixue.teacher.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.britenor.weixue.library.entity.Account;
import cn.britenor.weixue.library.entity.GetWorkBenchData;
import cn.britenor.weixue.library.entity.WaitCount;
import cn.britenor.weixue.teacher.R;
import cn.britenor.weixue.teacher.service.MyService;
import cn.britenor.weixue.teacher.ui.MainActivity;
import cn.britenor.weixue.teacher.ui.Option;
import cn.sharesdk.framework.ShareSDK;

import com.activeandroid.ActiveAndroid;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.Set;

@SuppressLint("SdCardPath")
public class Global extends Application {

	/**
	 * Set to true in onCreate only when the debug string resource is exactly "true"; nothing here
	 * sets it back to false.
	 */
	public static boolean debug = false;

	public static final String RING = "tip_ring";
	public static final String SHAKE = "tip_shake";

	public static Context applicationContext;

	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static Global instance = null;

	public static Set<Integer> setVip = null;

	private static MainActivity mainActivity = null;

	private static MyService myService = null;

	/**
	 * Boxed Boolean: setIsLogin(null) stores null, and a caller that unboxes getIsLogin() would
	 * then throw.
	 */
	private static Boolean isLogin = false;

	private static Account account = null;

	public static String cityName = "";  

	public static double longitude=0.0;

	public static double latitude=0.0;

	/**
	 * Root folder on external storage. The subfolder paths below append to it, and initImageLoader
	 * creates the image, photo and apk ones.
	 */
	public static final String path = Environment
			.getExternalStorageDirectory() + "/weixue/";

	public static final String imagePath = path + "/image/";

	public static final String photoPath = path + "/photo/";

	public static final String apkPath = path + "/apk/";

	public static final String audioPath = path + "/audio/";

	private static Option option = null;

	private static GetWorkBenchData getWorkBenchData = null;

	private static WaitCount waitCount = null;

	public static int patientCount = 0;

	public static int groupCount = 0;

	public static int peerCount = 0;

	public static boolean exitShowing = false;

	public static int newNotice = 0;

	private String userName = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (getResources().getString(R.string.debug).equals("true")) {
			Global.debug = true;
		}
		this.initImageLoader(this);
		ActiveAndroid.initialize(this.getApplicationContext());
		Emo.setExpressionIMG();
		ShareSDK.initSDK(this);
		// EMChat is initialised with applicationContext just below, so this assignment must stay
		// ahead of that call.
		applicationContext = this;
		instance = this;
		//SDK初始化
		EMChat.getInstance().init(applicationContext);
		//debugMode设为true后，就能看到sdk打印的log了
		EMChat.getInstance().setDebugMode(true);
		Log.d("EMChat Demo", "initialize EMChat SDK");
	}

	public static Global getInstance() {
		return instance;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(MainActivity mainActivity) {
		Global.mainActivity = mainActivity;
	}

	public static MyService getMyService() {
		return myService;
	}

	public static void setMyService(MyService myService) {
		Global.myService = myService;
	}

	public static Boolean getIsLogin() {
		return isLogin;
	}

	public static void setIsLogin(Boolean isLogin) {
		Global.isLogin = isLogin;
	}

	public static Account getAccount() {
		return account;
	}

	/**
	 * Creates the Account on the first call and afterwards overwrites the same object, so a
	 * reference already returned by getAccount sees the new uid and token; the token is stored
	 * through setPassword.
	 */
	public static void setAccount(String uid,String token) {
		if(account==null){
			account = new Account();
		}
		account.setAccount(uid);
		account.setPassword(token);
	}

	@SuppressWarnings("deprecation")
	private void initImageLoader(Context context) {
		// The apk folder must exist because the disk cache configured below writes into it; the
		// image and photo folders are created here as well.
		File imageFile = new File(imagePath);
		if (!imageFile.exists())
			imageFile.mkdirs();
		File photoFile = new File(photoPath);
		if (!photoFile.exists())
			photoFile.mkdirs();

		File apk = new File(apkPath);
		if (!apk.exists())
			apk.mkdirs();
		// Display defaults subsample decoded images by powers of two, keep them as 32-bit ARGB and
		// cache them in memory and on disk. The Handler is created on the thread running onCreate,
		// the main thread, so display callbacks are posted there.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true)
				.handler(new Handler()).build();
		// The LRU memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes and keeps one size per
		// image. The disk cache lives in the apk folder, with settings of 50 * 1024 * 1024 =
		// 52,428,800 bytes and 100 files, and names its files by hash code. Three loader threads
		// run at priority NORM_PRIORITY - 1 = 4 and take tasks first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(apk))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().defaultDisplayImageOptions(options).build();
		// ImageLoader.getInstance() is a process-wide singleton, so this configuration applies to
		// every later image load in the app.
		ImageLoader.getInstance().init(config);
	}

	public static Option getOption() {
		return option;
	}

	public static void setOption(Option option) {
		Global.option = option;
	}

	public static GetWorkBenchData getGetWorkBenchData() {
		return getWorkBenchData;
	}

	public static void setGetWorkBenchData(
			GetWorkBenchData getWorkBenchData) {
		Global.getWorkBenchData = getWorkBenchData;
	}

	public static WaitCount getWaitCount() {
		return waitCount;
	}

	public static void setWaitCount(WaitCount waitCount) {
		Global.waitCount = waitCount;
	}

	
}
