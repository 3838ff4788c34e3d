/*
 * Sets up shared app state when the process starts: onCreate runs chat, push, hot-patch, image,
 * HTTP, crash-log and download setup in a fixed order, and stores itself in a static so other code
 * can reach it through getInstance. It also holds the session data, meaning the user bean, the
 * user and children JSON and the selected child. getDownloadManager and getUserRootPath read the
 * current account from that data to keep downloads and files separate for each user. initRootPath
 * must run before initDownloadManger, because the download folder is built from rootPath, and
 * onCreate keeps that order.
 */
package com.eltelix.edu.parent.main;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.golshadi.majid.core.DownloadManagerPro;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cookie.store.PersistentCookieStore;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;
import com.eltelix.edu.parent.chat.DemoHelper;
import com.eltelix.edu.parent.common.UserLastSelectedChildPrefs;
import com.eltelix.edu.parent.download.DownloadManagerProxy;
import com.eltelix.edu.parent.download.FileUtils;
import com.eltelix.edu.parent.im.cache.ImageCacheManager;
import com.eltelix.edu.parent.im.manager.CzingChatManager;
import com.eltelix.edu.parent.main.util.EduVolleyManager;
import com.eltelix.edu.parent.main.util.StringUtils;
import com.eltelix.edu.parent.model.UserBean;
import com.eltelix.edu.parent.util.CrashHandler;
import com.eltelix.edu.parent.util.NetUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EleduApplication extends MultiDexApplication {
  
  /**
   * Set at the start of onCreate; it is null if read before the application is created.
   */
  private static EleduApplication instance;
  
  /**
   * Always ends with "/", so account names and folder names can be appended directly; it is null
   * until initRootPath runs.
   */
  private String rootPath;
  
  /**
   * Starts as an empty bean so account lookups work before login; callers must not pass null to
   * setUserBean, because getUserRootPath and setSelectChildrenJsonObject call getAccount on it
   * without a check.
   */
  private UserBean userBean = new UserBean();
  
  private JSONObject selectChildrenJsonObject;
  
  private JSONArray myChildrenJsonObject;
  
  private JSONObject userJsonObject;
  
  private DownloadManagerProxy downloadManagerProxy;
  
  /**
   * Filled once by initNet during onCreate from NetUtil; nothing in this class refreshes it
   * afterwards.
   */
  public static int mNetWorkState;
  
  private RequestQueue mRequestQueue;
  
  private DownloadManager downloadManager;
  
  public static boolean isRealName = false; // 实名认证
  
  /**
   * Static default shared by the whole process; setProvinceCode replaces it for every caller.
   */
  private static String provinceCode = "320000"; // 江苏省
  
  public static Map<String,DownloadManagerPro> dmMap = new HashMap<String,DownloadManagerPro>();
  
  public static int VERSIONCODE = 100;
  
  public static Map<String,Integer> schoolCountMap = new HashMap<String, Integer>();
  
  public static Map<String,Integer> classCountMap = new HashMap<String, Integer>();
  
  
  
  
  public static String getProvinceCode() {
    return provinceCode;
  }
  
  public static void setProvinceCode(String provinceCode) {
    EleduApplication.provinceCode = provinceCode;
  }
  
  public UserBean getUserBean() {
    return userBean;
  }
  
  public void setUserBean(UserBean userBean) {
    this.userBean = userBean;
  }
  
  public static EleduApplication getInstance() {
    return instance;
  }
  
  /**
   * The proxy's account is reset on every call so downloads follow whichever user is currently
   * set; this returns null if initDownloadManger has not yet run.
   */
  public DownloadManagerProxy getDownloadManager() {
    if (downloadManagerProxy != null && userBean != null) {
      downloadManagerProxy.setAccount(userBean.getAccount());
    }
    return downloadManagerProxy;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before any other setup so that init code calling getInstance already gets this
    // object.
    instance = this;
    
    EMOptions options = new EMOptions();
    // Incoming chat invitations are not accepted automatically.
    options.setAcceptInvitationAlways(false);
    // 初始化
    EaseUI.getInstance().init(this, options);
    DemoHelper.getInstance().init(this);
    JPushInterface.setDebugMode(false);
    JPushInterface.init(this);
    
    initTinker();
    
    initImageLoader(getApplicationContext());
    EduVolleyManager.getInstance().initConfig(this);
    CzingChatManager.getInstance().setmContext(getApplicationContext());
    ImageCacheManager.setContext(getApplicationContext());
    
    // Must come before initDownloadManger at the end of onCreate, which builds its folder from
    // rootPath.
    initRootPath();
    initNet();
    
    CrashHandler crashHandler = CrashHandler.getInstance();
    //初始化并且注册闪退日志捕获类
    crashHandler.init(getApplicationContext());
    
    initEngineManager(this);
    initOkHttpUtils();
    initDownloadManger(this);
  }

  /**
   * 初始化热更新Tinker
   */
  private void initTinker() {
    // 我们可以从这里获得Tinker加载过程的信息
    ApplicationLike tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
    // 初始化TinkerPatch SDK
    TinkerPatch.init(tinkerApplicationLike).reflectPatchLibrary()
        .setPatchRollbackOnScreenOff(true).setPatchRestartOnSrceenOff(true).setFetchPatchIntervalByHours(3)
        .setPatchResultCallback(new ResultCallBack() {
            // Only logs the result; patch receipt or load failure does not change app state here.
            @Override
            public void onPatchResult(PatchResult patchResult) {
                // 补丁回调接口，可以监听补丁接收、加载情况			
                Log.d("EleduApp", "patchResult is "+ patchResult.toString());
            }
        }); 
    
    // 每隔3个小时(通过setFetchPatchIntervalByHours设置)去访问后台是否有更新
    Log.d("EleduApp", "current patch version is " + TinkerPatch.with().getPatchVersion());
    // Starts the repeated check using the three-hour interval set in the builder chain above.
    TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
  }

  private void initOkHttpUtils() {
    OkHttpUtils.init(this);
    // Connect, read and write timeouts are each 60000 ms, that is 60 seconds; the persistent
    // cookie store keeps cookies across app restarts.
    OkHttpUtils.getInstance()
    .debug("OkHttpUtils")
    .setConnectTimeout(60000)//               全局的连接超时时间
    .setReadTimeOut(60000)                  //           全局的读取超时时间
    .setWriteTimeOut(60000)
    .setCookieStore(new PersistentCookieStore());
  }
  
  private void initDownloadManger(Context context) {
    // For example, with external storage the folder becomes the external root plus "/tyky_eledu/"
    // plus DM_TARGET_FOLDER; mkdirs creates any missing parent folders.
    String myptPath = rootPath + DownloadManager.DM_TARGET_FOLDER;
    if (!new File(myptPath).exists()) {
      new File(myptPath).mkdirs();
    }
    downloadManager = DownloadService.getDownloadManager();
    // The proxy wraps the same manager instance, so the folder and pool settings below also apply
    // to downloads started through the proxy.
    downloadManagerProxy = new DownloadManagerProxy(downloadManager);
    downloadManager.setTargetFolder(myptPath);
    // A core size of 5 lets up to five download tasks run at once.
    downloadManager.getThreadPool().setCorePoolSize(5); //正在下载的任务的最大数量
  }
  
  public void initEngineManager(Context context) {
    String companyname = "my";

    if (companyname.equals("eledu")) {
      try {
        Class c = Class.forName("com.baidu.mapapi.SDKInitializer");
        Method m = c.getMethod("initialize", new Class[] { Context.class });
        m.invoke(null, new Object[] { context });
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }
  
  public static void initImageLoader(Context context) {
    // Priority 2 runs loader threads below normal priority; LIFO serves the most recently
    // requested image first; memory keeps one size per image; disk files are named by the MD5 of
    // the image URI.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
        .build();
    // Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config);
    
    // Runs on every init, so each launch begins with an empty disk image cache.
    ImageLoader.getInstance().clearDiskCache();
  }
  
  public JSONArray getMyChildrenJsonObject() {
    return myChildrenJsonObject;
  }
  
  public void setMyChildrenJsonObject(JSONArray myChildrenJsonObject) {
    this.myChildrenJsonObject = myChildrenJsonObject;
  }
  
  public JSONObject getUserJsonObject() {
    return userJsonObject;
  }
  
  public void setUserJsonObject(JSONObject userJsonObject) {
    this.userJsonObject = userJsonObject;
  }
  
  public JSONObject getSelectChildrenJsonObject() {
    return selectChildrenJsonObject;
  }
  
  public void setSelectChildrenJsonObject(JSONObject selectChildrenJsonObject) {
    this.selectChildrenJsonObject = selectChildrenJsonObject;
    // Saves the child's "account" field under the current user's account; passing null clears only
    // the in-memory field and leaves the saved choice unchanged.
    if (selectChildrenJsonObject != null) {
      UserLastSelectedChildPrefs.setSelectedChild(userBean.getAccount(), selectChildrenJsonObject.optString("account"));
    }
  }
  
  public String getUserRootPath() {
    // For account "abc" this returns rootPath + "abc/"; with an empty account every user shares
    // rootPath itself.
    return StringUtils.isEmpty(this.userBean.getAccount()) ? rootPath : rootPath + this.userBean.getAccount() + "/";
  }
  
  public void initRootPath() {
    // External storage is preferred when FileUtils reports an SD card.
    if (FileUtils.checkSDCard()) {
      rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tyky_eledu/";
    }
    else {
      // Without an SD card the path sits in the app's internal files folder.
      rootPath = getFilesDir().getAbsolutePath() + "/tyky_eledu/";
    }
  }
  
  public RequestQueue getRequestQueue() {
    // Created on first use with the application context rather than during onCreate.
    if (mRequestQueue == null) {
      mRequestQueue = Volley.newRequestQueue(getApplicationContext());
    }
    
    return mRequestQueue;
  }
  
  public <T> void addToRequestQueue(Request<T> req) {
    // Every request gets the same tag, so cancelling by that tag stops all requests added through
    // this method.
    req.setTag("EleduApplication");
    getRequestQueue().add(req);
  }
  
  public void initNet() {
    // Takes a snapshot of the network state only at startup.
    mNetWorkState = NetUtil.getNetworkState(this);
  }
}
