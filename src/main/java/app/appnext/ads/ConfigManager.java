/*
 * Fetches remote configuration, spreads it into the app's static and stored settings, and builds
 * local cache paths. fetchConfig builds a ConfigRequest for ConfigData backed by its own
 * SharedPreferences file, forwards the request's analytics events, and on each update hands the
 * parsed data to applyConfig. applyConfig stores the object in LockScreenConfig, resets the
 * rotation indexes, and copies the per-feature switches into SettingsStore; it sets the lock type
 * only on first install. The cache helpers name files by a hash of a URL plus a type suffix, all
 * under one directory.
 */
package app.appnext.ads;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.solid.lock.bean.ConfigData;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * request and save the config file from the server.
 */
public class ConfigManager {

    private static final String ONLINE_URL = "https://service.example/v1/config?";
    private int configVersion = 1;

    // for our gson parser
    private static Gson gson = new Gson();
    // http client
    private static final OkHttpClient httpClient = new OkHttpClient()
            .newBuilder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Read once when the class initialises, so AppContext must already hold a context by then.
     */
    private static final Context appContext = AppContext.getContext();
    private static ConfigManager instance;

    private ConfigManager() {
    }

    /**
     * Besides creating the instance on first use, this also restores the shared Gson if it was
     * ever cleared.
     */
    public static ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        if (gson == null)
            gson = new Gson();
        return instance;
    }

    public void init() {
    }

    /**
     * request the config and apply it when it is updated
     */
    public void fetchConfig() {
        Logger.log(" 开始获取配置了 ");
        // The request is typed to ConfigData, and that type is what makes the cast in onUpdate
        // hold.
        final ConfigRequest configRequest = new ConfigRequest.ConfigRequestBuilder<>(AppContext.getContext(),
                ConfigData.class,
                ONLINE_URL,
                Constants.CONFIG_APP_ID,
                Constants.CONFIG_CHANNEL,
                41,
                "1.1")
                .setPreferences(AppContext.getContext().getSharedPreferences("lock_clean_config_sp", Context.MODE_PRIVATE))
                .setName("lock")
                .setDebug(false)
                .setEventListener(new ConfigRequest.RequestEventListener() {
                    // Every event the request raises is passed to Analytics with its id and
                    // properties unchanged.
                    @Override
                    public void onEvent(String eventId, Map<String, Object> properties) {
                        Analytics.logEvent(eventId, null, null, properties);
                    }
                })
                .build();
        // The callback is attached before start so that an update arriving after the request
        // begins is not missed.
        configRequest.setUpdateCallback(new ConfigRequest.UpdateCallback() {
            @Override
            public void onUpdate() {
                Logger.log(" 开始获取配置了  onUpdate  ");
                // A null result is logged and leaves the current settings untouched.
                ConfigData config = (ConfigData) configRequest.getData();
                if (null != config) {
                    applyConfig(config);
                } else {
                    Logger.log(" 开始获取配置了  onUpdate   配置为null");
                }
            }
        });
        configRequest.start();
    }

    /**
     * The order matters: the object and indexes are set first, then onConfigLoaded runs, and only
     * after that are the lock, clean and wifi switches copied.
     */
    public void applyConfig(ConfigData config) {
        if (null == config) {
            Logger.log(" dealWithConfig config=null");
            return;
        }
        // A missing lockConfig, cleanConfig or wifiConfig throws inside this block and is only
        // logged, and any setters that ran before the failure keep their new values.
        try {
            {
                // The new config restarts both rotations at the first code of their strings.
                LockScreenConfig.config = config;
                LockScreenConfig.screenShowIndex = 0;
                LockScreenConfig.lockIndex = 0;
                SettingsStore.getInstance().onConfigLoaded();
                SettingsStore.getInstance().setLockInappSwitch(config.lockConfig.is_show_inapp_switch);
                SettingsStore.getInstance().setLockShowName(config.lockConfig.is_show_name);
                SettingsStore.getInstance().setLockShowClose(config.lockConfig.is_show_close);

                SettingsStore.getInstance().setCleanInappSwitch(config.cleanConfig.is_show_inapp_switch);
                SettingsStore.getInstance().setCleanShowName(config.cleanConfig.is_show_name);
                SettingsStore.getInstance().setCleanShowClose(config.cleanConfig.is_show_close);

                SettingsStore.getInstance().setWifiInappSwitch(config.wifiConfig.is_show_inapp_switch);
                SettingsStore.getInstance().setWifiShowName(config.wifiConfig.is_show_name);
                SettingsStore.getInstance().setWifiShowClose(config.wifiConfig.is_show_close);

                // clear the first install flag
                if (SettingsStore.getInstance().isFirstInstall()) {
                    SettingsStore.getInstance().clearFirstInstall();
                    // Takes only the first digit of lock_type; for example "21" gives 2. Because
                    // the first-install flag is cleared above, a non-digit first character throws
                    // here and is never retried.
                    int type = Integer.parseInt(config.lockConfig.lock_type.charAt(0) + "");
                    SettingsStore.getInstance().setLockType(type);
                    Logger.log(" 第一次 拉到配置后  改锁屏的类型=" + type);
                }

            }
            Logger.log(" 获取配置成功了 ");


        } catch (Throwable e) {
            Logger.log("获取配置失败了   " + e.getMessage());
        }
    }


    public void fetchData(String url, String type, final ConfigEventListener listener) {
    }


    /**
     * whether already exists the local file
     */
    public boolean hasCachedFile(String url, String type) {
        // This path is built the same way as getCachedFilePath, so the two must change together or
        // the existence check will look at a different file.
        String filePath = getLockCacheDir() + "/" + HashUtils.hash(url) + "." + type;

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * get the local file path
     */
    public String getCachedFilePath(String url, String type) {
        return getLockCacheDir() + "/" + HashUtils.hash(url) + "." + type;
    }


    /**
     * Prefers external storage when mounted, otherwise the app's files directory. mkdirs results
     * are ignored, so the returned directory may not exist.
     */
    private String getLockCacheDir() {
        String filePath = appContext.getFilesDir() + "/lockGirls";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The internal directory is created even when external storage wins, and external storage,
        // once mounted, always overrides it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断sdcard是否存在
            filePath = Environment.getExternalStorageDirectory() + "/lockGirls";
            file = new File(filePath);
            if (!file.exists()) file.mkdirs();
        }
        return filePath;
    }

    public interface ConfigEventListener {
    }
}
