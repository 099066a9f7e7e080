/*
 * Application class that, at process start, configures the image loader, publishes itself as a
 * static instance, initialises the video library and installs a crash handler. The crash handler
 * finishes the tracked activities and kills the process. The class also keeps the list of
 * activities that BaseActivity registers into, so the whole stack can be finished in one call.
 */
package com.lanmeto.anyshare.base;

import android.app.Activity;
import android.content.Context;

import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AnyShareApplication extends TinkerApplication {
	private static AnyShareApplication mContext;

	/**
	 * Filled by BaseActivity.onCreate. Finishing activities are dropped whenever a new one is
	 * added, and the list is otherwise cleared as a whole.
	 */
	public List<Activity> mList = new LinkedList<Activity>();

	public static boolean isConService = true;

	/**
	 * Image cache limits: 160 MiB and 500 files on disk, and 24 MiB for the frequency-limited
	 * memory cache.
	 */
	private static final int MaxDiskCacheSize = 160 * 1024 * 1024;
	private static final int MaxFreqMemorySizeLimit = 24 * 1024 * 1024;
	private static final int MaxCacheFileCount = 500;
	private static final int ConnectTimeout = 5 * 1000; // 超时时间
	private static final int ReadTimeout = 30 * 1000; // 读取超时时间
	private static final int ThreadPoolSize = 3;
	private static final int ThreadPriority = 3; // 当前线程优先级

	public AnyShareApplication() {
		// Tinker starts the application through the delegate and loader classes named here as
		// strings, so renaming either class means updating these strings.
		super(7, "com.lanmeto.anyshare.base.SampleApplicationLike",
				"com.tencent.tinker.loader.TinkerLoader", false);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		loadImageLoaderConfig(this);
		// Set only after the image loader setup, so getInstance returns null until onCreate
		// reaches this line.
		mContext = this;
		Vitamio.initialize(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		initPlatformConfig();
	}

	private void loadImageLoaderConfig(Context context) {
		// 设置缓存的详细参数
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading( R.drawable.ic_stub )
				.showImageForEmptyUri( R.drawable.ic_empty )
				.showImageOnFail( R.drawable.ic_stub )
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// LIFO processing serves the most recently queued image first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(ThreadPoolSize)//线程池大小
				.threadPriority(ThreadPriority)// 设置当前线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(MaxFreqMemorySizeLimit))// 可以通过自己的内存缓存实现
				.diskCacheSize(MaxDiskCacheSize)// 指定文件大小
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileCount(MaxCacheFileCount)// 缓存的文件数量
				.defaultDisplayImageOptions( options )// 默认缓存参数设置
				.imageDownloader(new BaseImageDownloader(context, ConnectTimeout, ReadTimeout))
				// connectTimeout (5 s),
				// readTimeout (30 s)超时时间
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.writeDebugLogs()
				.build();
		// 初始化完成
		ImageLoader.getInstance().init(configuration);
	}

	public static AnyShareApplication getInstance() {
		return mContext;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Before adding, null entries and activities already finishing are dropped. Adding the
		// same activity twice keeps both entries.
		Iterator<Activity> it = mList.iterator();
		while ( it.hasNext() ) {
			Activity old = it.next();
			if ( null == old || old.isFinishing() ) {
				it.remove();
			}
		}
		mList.add( activity );
	}

	// 遍历所有Activity并finish
	public void finishActivtys() {
		// Finishes each tracked activity that is not already finishing, then empties the list. An
		// exception is only printed, and it skips the clear.
		try {
			for ( Activity activity : mList ) {
				if ( null != activity && !activity.isFinishing() ) {
					activity.finish();

				}
			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same work as finishActivtys.
	 */
	public void exit() {
		try {
			try {
				for ( Activity activity : mList ) {
					if ( null != activity && !activity.isFinishing() ) {
						activity.finish();
					}
				}
				mList.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	// 初始化平台配置
	public static void initPlatformConfig() {
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Runs for any uncaught exception on any thread: it logs the message, finishes the tracked
	 * activities, notifies the analytics agent of the kill, then kills its own process.
	 */
	class CrashHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			LogUtil.logError("crash", e.getMessage());
			e.printStackTrace();
			finishActivtys();
			MobclickAgent.onKillProcess(AnyShareApplication.this);
			android.os.Process.killProcess( android.os.Process.myPid() );
		}
	}
}
