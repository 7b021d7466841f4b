/*
 * Sets up process-wide services when the app starts and exposes them through static getters.
 * onCreate initializes AppConfig and the share API, registers ReceiverHistoryBean with
 * ActiveAndroid, and stores the application context, a main-thread Handler and the main thread id.
 * It then reads API_URL and SOCKET_URL from manifest meta-data and installs a FileDownloader
 * connection factory with 15-second timeouts. Each getter returns null or 0 until onCreate has
 * run.
 */
package com.torbero.supplier.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.torbero.supplier.bean.ReceiverHistoryBean;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class MyApplication extends Application {
    private static Context mContext;
    private static String API_URL;
    private static String SOCKET_URL;

    /**
     * The constructor runs before onCreate, so these share credentials are registered before
     * UMShareAPI.get is called.
     */
    public MyApplication() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    public static Context getContext() {
        return mContext;
    }


    public static String getApiUrl() {
        return API_URL;
    }

    public static String getSocketUrl() {
        return SOCKET_URL;
    }

    private static Handler mHandler;

    public static Handler getHandler() {
        return mHandler;
    }

    private static long mMainThreadId;

    public static long getMainThreadId() {
        return mMainThreadId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.initialize(this);

        UMShareAPI.get(this); // 初始化友盟分享

        Configuration.Builder cBuilder = new Configuration
                .Builder(this);
        // ActiveAndroid maps only the models listed here, and ReceiverHistoryBean's queries depend
        // on this registration.
        cBuilder.addModelClasses(ReceiverHistoryBean.class);
        ActiveAndroid.initialize(cBuilder.create());
        mContext = getApplicationContext();
        // A Handler built without a Looper argument binds to the current thread's Looper. onCreate
        // runs on the main thread, so tasks posted to this handler run there too.
        mHandler = new Handler();
        mMainThreadId = Process.myTid();

        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup throws, both URLs stay null and callers of getApiUrl and
            // getSocketUrl receive null.
            API_URL = applicationInfo.metaData.getString("API_URL");
            SOCKET_URL = applicationInfo.metaData.getString("SOCKET_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        {
            //下载初始化Config
            FileDownloadUrlConnection.Configuration configuration = new FileDownloadUrlConnection.Configuration();
            // 设置连接超时时间。
            configuration.connectTimeout(15_000);
            // 设置读取超时时间。
            configuration.readTimeout(15_000);

            //设置全局的FileDownloadUrlConnection的Creator。

            FileDownloader.setupOnApplicationOnCreate(this)
                    .connectionCreator(new FileDownloadUrlConnection
                            .Creator(configuration))
                    .commit();
        }

    }
}
