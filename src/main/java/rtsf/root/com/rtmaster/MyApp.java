/*
 * Application subclass that stores itself in a static field when created and sets up objects used
 * across the whole process. These are the default ImageLoader configuration and a Retrofit-built
 * APIService. App-update state lives in static fields with accessors.
 */
package rtsf.root.com.rtmaster;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rtsf.root.com.rtmaster.updateapp.httpclient.APIService;

/**
 * 应用入口：保存全局的应用实例、版本更新的状态，并初始化图片加载等公共组件
 */
public class MyApp extends Application {
    private static MyApp application;
    /** 服务器上有新版本 */
    public static boolean isShowDown;
    /**
     * Static only, not persisted: like versionsUrl, it resets to its default whenever the process
     * restarts.
     */
    private static boolean isDownload;
    private static String versionsUrl;
    public static APIService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run.
        application = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // ScalarsConverterFactory converts only Strings and primitives, so request and response
        // bodies are handled as raw text rather than as parsed objects.
        apiService = new Retrofit.Builder()
                .baseUrl("http://z.appserver.example/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(APIService.class);
    }

    public static MyApp getApplication() {
        return application;
    }

    public static boolean isDownload() {
        return isDownload;
    }

    public static void setIsDownload(boolean isDownload) {
        MyApp.isDownload = isDownload;
    }

    public static String getVersionsUrl() {
        return versionsUrl;
    }

    public static void setVersionsUrl(String versionsUrl) {
        MyApp.versionsUrl = versionsUrl;
    }
}
