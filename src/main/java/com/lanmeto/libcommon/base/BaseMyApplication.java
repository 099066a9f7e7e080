/*
 * Application base that installs a process-wide uncaught-exception handler at startup, keeps a
 * list of activities registered through addActivity, and offers shared image-loader setup. When
 * any thread throws an uncaught exception, CrashHandler logs it, finishes every listed activity,
 * calls the subclass's ExceptionOperate hook and then kills the process. Subclasses supply
 * ExceptionOperate and doSomethingOnCreate; the latter runs after the handler is installed, so a
 * crash during it goes through the same path.
 */
package com.lanmeto.libcommon.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.lanmeto.libcommon.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.LinkedList;
import java.util.List;

/**
 * 捕获异常，在未被捕获得异常将抛出异常
 */
public abstract class BaseMyApplication extends Application {
    public static long mkeyTime = 0;
    /**
     * Activities are only appended here and never removed one by one; the list is emptied only by
     * finishActivtys or exit.
     */
    public List<Activity> mList = new LinkedList<Activity>();

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler); // 设置该CrashHandler为程序的默认处理器
        doSomethingOnCreate();
    }

    /**
     * 初始化图片加载配置
     *
     * @param context
     */
    public static void initImageLoader(Context context) {

        // Three loader threads below normal priority, tasks taken in FIFO order, one cached size
        // per image in memory, MD5-named disk cache files and a weakly referenced memory cache so
        // the GC can reclaim bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new WeakMemoryCache()) // 将保持 &
                                                                                                           // 缓存的图片是弱引用
                .writeDebugLogs()
                .build();// 开始构建
        // Configures the singleton that BaseFragment and BaseFragmentActivity fetch with
        // getInstance, so this should run before they load images.
        ImageLoader.getInstance().init(config);

    }

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    // 遍历所有Activity并finish
    public void finishActivtys() {
        try {
            for (Activity activity : mList) {
                if (activity != null) {
					/*删除已打开的页面*/
                    if (!activity.isFinishing())
                        activity.finish();
                }
            }
            // Cleared after the loop rather than inside it, because removing from the list during
            // a for-each would throw ConcurrentModificationException.
            mList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null) {
			/*删除已打开的页面*/
                    if (!activity.isFinishing())
                        activity.finish();
                }
            }
            mList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            LogUtil.logError("crash", ex.getMessage());
            ex.printStackTrace();
            finishActivtys();
            ExceptionOperate();
            // Ends the process once cleanup is done; the handler this one replaced is not called,
            // so this is the only crash handling.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    public abstract void ExceptionOperate();

    public abstract void doSomethingOnCreate();

    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
