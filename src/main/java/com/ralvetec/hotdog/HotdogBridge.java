/*
 * Native bridge module that lets JavaScript check a server for JS bundle updates and apply them.
 * checkUpdate sends device and version data from a pooled background thread and checks the
 * response's RSA signature. It then branches on the reply's "type" to an incremental patch, a full
 * zip download, a rollback or an app-store redirect. Each download runs through the download()
 * Observable on the io scheduler, reporting progress to JS and optionally to a native progress
 * dialog. The result is MD5-checked, then the new version is saved to preferences and reloaded, or
 * its directory is deleted. The JS callback from the latest checkUpdate is shared by every path
 * and answered at most once.
 */
package com.ralvetec.hotdog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.bundle.VersionManager;
import com.ralvetec.hotdog.proguard.NotProguard;
import com.ralvetec.hotdog.remote.http.HttpUrlConnection;
import com.ralvetec.hotdog.remote.model.BaseResponse;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.CommonUtils;
import com.ralvetec.hotdog.utils.ErrorHandle;
import com.ralvetec.hotdog.utils.FileUtils;
import com.ralvetec.hotdog.utils.LogUtils;
import com.ralvetec.hotdog.utils.NetUtils;
import com.ralvetec.hotdog.utils.PatchUtils;
import com.ralvetec.hotdog.utils.RsaUtil;
import com.ralvetec.hotdog.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the bridge under the name from getName. It listens to host lifecycle events only
 * so that onHostDestroy can release the dialogs bound to the current activity.
 */
public class HotdogBridge extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Tag passed to ErrorHandle when reporting exceptions from this module.
     */
    private final String TAG = "HotdogBridge";
    /**
     * Callback from the most recent checkUpdate. invokeCallback clears it after one use, so later
     * results for the same check are dropped, and a new checkUpdate replaces it even if the
     * previous one is still running.
     */
    private Callback mCallback;
    /**
     * Created lazily on the UI thread by download(), hidden when a download finishes or fails, and
     * dismissed and cleared in onHostDestroy.
     */
    private ProgressDialog mProgress;
    /**
     * Shared builder bound to the activity current when first needed. Every dialog overwrites its
     * title, message and buttons before calling create().
     */
    private AlertDialog.Builder mBuilder;
    private ReactApplicationContext mReactContext;
    /**
     * Last percent sent to JS; sendEvent uses it to skip repeated values.
     */
    private float oldPercent = 0;
    /**
     * Set on every checkUpdate call; it decides whether download() shows the native progress
     * dialog.
     */
    private boolean nativeProgress = true;

    public HotdogBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        // Needed so onHostDestroy is called and the dialogs holding an activity can be released.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "HotdogBridge";
    }

    @ReactMethod
    @NotProguard
    public void checkUpdate(ReadableMap params, Callback callback) {
        // Stored before any work so that failures in any later step, including the asynchronous
        // ones, can reach JS through invokeCallback.
        mCallback = callback;
        if (params != null) {
            String reqUrl = params.getString("url");
            // Defaults to false when the key is absent.
            final boolean isManualUpdate = params.hasKey("isManualUpdate") && params.getBoolean("isManualUpdate");
            final String userId = params.getString("user_id");
            final String channel = params.getString("channel");
            // Defaults to true; only an explicit false hides the native progress dialog.
            this.nativeProgress = !params.hasKey("nativeProgress") || params.getBoolean("nativeProgress");
            try {
                // The HTTP request must not block the bridge thread. This outer catch only covers
                // failing to submit the task; errors inside run() are handled there.
                ThreadUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Request parameters. app_code needs the current activity, so the check
                        // fails early when there is none.
                        HashMap<String, String> map = new HashMap<>(6);
                        map.put("channel", channel);
                        map.put("user_id", userId);
                        map.put("os_type", "android");
                        map.put("js_version", VersionManager.getCurrentVersion());
                        map.put("app_version", CommonUtils.getAppVersion());
                        if (getCurrentActivity() != null) {
                            map.put("app_code", getCurrentActivity().getPackageName());
                        } else {
                            invokeCallback(createErr("获取包名失败!", new Exception("获取包名失败")));
                            return;
                        }
                        // The reply's data is expected to be the raw JSON string that the
                        // signature was computed over.
                        BaseResponse baseResponse = HttpUrlConnection.getInstance().request(reqUrl, map);
                        WritableMap result = Arguments.createMap();
                        try {
                            // Null replies, non-string or empty data, and replies whose signature
                            // does not verify all end with the same error. signatureVerify may
                            // throw, which the catch below reports.
                            if (baseResponse == null || !(baseResponse.data instanceof String) || TextUtils.isEmpty((String) baseResponse.data) || !signatureVerify(baseResponse)) {
                                invokeCallback(createErr("接口请求异常!", null));
                                return;
                            }
                            // The signed string is parsed only after verification, so the fields
                            // below come from verified content.
                            JSONObject object = new JSONObject((String) baseResponse.data);
                            // A "code" field marks a server-side error; its "msg" is passed to JS
                            // and the full object is logged.
                            if (object.has("code")) {
                                invokeCallback(createErr(object.getString("msg"), new Throwable(object.toString())));
                            } else {
                                // update == 0 is the only case that answers JS with status true
                                // here; for example, {"update":0} returns "already latest" without
                                // reading "type".
                                if (object.has("update")) {
                                    int innerUpdate = object.getInt("update");
                                    if (innerUpdate == 0) {
                                        result.putBoolean("status", true);
                                        result.putString("msg", "已是最新版本");
                                        invokeCallback(result);
                                        return;
                                    }
                                }
                                // type 1 selects a patch against the installed bundle, type 2 a
                                // full bundle zip, and type 3 a store or download link. If "type"
                                // is missing nothing further happens.
                                if (object.has("type")) {
                                    switch (object.getInt("type")) {
                                        case 1:
                                            incrementUpdate(object, isManualUpdate);
                                            break;
                                        case 2:
                                            // Within type 2, update == -1 selects a rollback to
                                            // the given version instead of a forward full update.
                                            if (object.has("update")) {
                                                int innerUpdate = object.getInt("update");
                                                if (innerUpdate == -1) {
                                                    rollBack(object);
                                                    return;
                                                }
                                            }
                                            fullUpdate(object, isManualUpdate);
                                            break;
                                        case 3:
                                            toMarket(object);
                                            break;
                                        default: {
                                            invokeCallback(createErr("更新类型未知!", null));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Covers JSON errors, such as a missing "msg" or a non-integer "type".
                            invokeCallback(createErr("结果解析异常!", e));
                        }
                    }
                });
            } catch (Exception e) {
                invokeCallback(createErr("接口请求失败!", e));
            }
        }
    }

    /**
     * 获取js版本号
     */
    @ReactMethod
    @NotProguard
    public void getVersion(Callback callback) {
        // Returns null when no bundle version has been stored yet.
        String version = HotdogManager.getInstance().getSharedPreferences().getString("key_bundle_version", null);
        callback.invoke(version);
    }

    /**
     * 增量更新
     */
    @NotProguard
    private void incrementUpdate(JSONObject object, final boolean isManualUpdate) {
        try {
            if (object != null) {
                int networkType = object.getInt("network_type");
                final String url = object.getString("patch_url");
                final String reloadType = object.getString("reload_type");
                final String version = object.getString("version");
                final int downloadType = object.getInt("download_type");
                final String message = object.getString("message");
                final String md5 = object.getString("md5");
                if (networkType == 0 || NetUtils.isWifiConnected(getReactApplicationContext())) {
                    if (downloadType == 0) {
                        toIncrementUpdate(url, reloadType, version, isManualUpdate, md5);
                    } else {
                        // Dialogs must be built on the UI thread. runOnUiThread drops the work
                        // when there is no current activity, and createDialogIfNeed leaves
                        // mBuilder null in that case too.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder.setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(downloadType == 1)
                                            .setNegativeButton(downloadType == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    toIncrementUpdate(url, reloadType, version, isManualUpdate, md5);
                                                }
                                            })
                                            .create().show();
                                }
                            }
                        });
                    }
                } else {
                    if (isManualUpdate) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder.setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(downloadType == 1)
                                            .setNegativeButton(downloadType == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // This prompt only appears for manual checks, so
                                                    // true is passed explicitly. Downstream it only
                                                    // stops the reload type from being stored.
                                                    toIncrementUpdate(url, reloadType, version, true, md5);
                                                }
                                            })
                                            .create().show();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            invokeCallback(createErr("结果解析异常!", e));
        }
    }

    /**
     * 执行增量更新
     */
    @NotProguard
    private void toIncrementUpdate(String url, final String reloadType, final String version, final boolean isManualUpdate, final String md5) {
        WritableMap result = Arguments.createMap();
        download(url).map(new Function<DownloadResponse, Boolean>() {
            @Override
            public Boolean apply(DownloadResponse downloadResponse) throws Exception {
                String sourceVersion = HotdogManager.getInstance().getSharedPreferences().getString("key_bundle_version", CommonUtils.getAppVersion());
                return downloadResponse != null && downloadResponse.data != null && getCurrentActivity() != null && ReactBundleManager.getInstance().saveBundleDiff(downloadResponse.data, sourceVersion) && PatchUtils.applyPatch(sourceVersion, version) && verifyBundle(version, md5);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean o) {
                handleResult(o);
            }

            // On success the target version is stored as the cached bundle version and reloaded.
            // The callback is not invoked on this path. On failure the target version's directory
            // is deleted and JS receives an error.
            public void handleResult(Boolean result) {
                if (result) {
                    SharedPreferences.Editor editor = HotdogManager.getInstance().getSharedPreferences().edit();
                    // For manual checks the stored reload type is left unchanged; reloadType is
                    // still passed to reloadBundle for this reload.
                    if (!isManualUpdate) {
                        editor.putString("key_reload_type", reloadType);
                    }
                    editor.putString("key_cache_bundle_version", version).apply();
                    ReactBundleManager.getInstance().reloadBundle(version, reloadType);
                } else {
                    clearBadVersion(version);
                    invokeCallback(createErr("更新失败!", null));
                }
            }

            // Reached when the download or any step in map throws, for example a failure inside
            // verifyBundle.
            @Override
            public void onError(Throwable e) {
                clearBadVersion(version);
                invokeCallback(createErr("未知错误!", e));
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.hide();
                }
            }

            // Runs after onNext on both the success and false paths, so the progress dialog is
            // hidden either way.
            @Override
            public void onComplete() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.hide();
                }
            }
        });
    }


    /**
     * 全量更新
     */
    @NotProguard
    private void fullUpdate(JSONObject object, final boolean isManualUpdate) {
        try {
            if (object != null) {
                int networkType = object.getInt("network_type");
                final String url = object.getString("patch_url");
                final String reloadType = object.getString("reload_type");
                final String version = object.getString("version");
                final int downloadType = object.getInt("download_type");
                final String message = object.getString("message");
                final String md5 = object.getString("md5");
                if (networkType == 0 || NetUtils.isWifiConnected(getReactApplicationContext())) {
                    if (downloadType == 0) {
                        toFullUpdate(url, reloadType, version, isManualUpdate, md5);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder.setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(downloadType == 1)
                                            .setNegativeButton(downloadType == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    toFullUpdate(url, reloadType, version, isManualUpdate, md5);
                                                }
                                            })
                                            .create().show();
                                }
                            }
                        });
                    }
                } else {
                    if (isManualUpdate) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder.setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(downloadType == 1)
                                            .setNegativeButton(downloadType == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    toFullUpdate(url, reloadType, version, true, md5);
                                                }
                                            })
                                            .create().show();
                                }
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            invokeCallback(createErr("结果解析异常!", e));
        }
    }

    /**
     * 执行全量更新
     */
    @NotProguard
    private void toFullUpdate(String url, final String reloadType, final String version, final boolean isManualUpdate, final String md5) {
        download(url).map(new Function<DownloadResponse, Boolean>() {
            @Override
            public Boolean apply(DownloadResponse downloadResponse) throws Exception {
                return downloadResponse != null && downloadResponse.data != null && getCurrentActivity() != null && ReactBundleManager.getInstance().saveBundleZip(downloadResponse.data, version) && verifyBundle(version, md5);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean o) {
                handleResult(o);
            }

            // Same success and failure handling as the incremental path: preferences and reload on
            // success, directory deletion and an error callback on failure.
            public void handleResult(Boolean result) {
                if (result) {
                    SharedPreferences.Editor editor = HotdogManager.getInstance().getSharedPreferences().edit();
                    if (!isManualUpdate) {
                        editor.putString("key_reload_type", reloadType);
                    }
                    editor.putString("key_cache_bundle_version", version).apply();
                    ReactBundleManager.getInstance().reloadBundle(version, reloadType);
                } else {
                    clearBadVersion(version);
                    invokeCallback(createErr("更新失败!", null));
                }

            }

            @Override
            public void onError(Throwable e) {
                clearBadVersion(version);
                invokeCallback(createErr("未知错误!", e));
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.hide();
                }
            }

            @Override
            public void onComplete() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.hide();
                }
            }
        });
    }


    /**
     * 回退版本
     */
    @NotProguard
    private void rollBack(JSONObject object) {
        if (object != null) {
            try {
                String url = object.getString("patch_url");
                String version = object.getString("version");
                String md5 = object.getString("md5");
                toRollBack(url, version, md5);
            } catch (JSONException e) {
                invokeCallback(createErr("结果解析异常!", e));
            }
        }
    }

    /**
     * 执行回退版本
     */
    @NotProguard
    private void toRollBack(String url, final String version, final String md5) {
        if (VersionManager.containsVersion(version)) {
            reloadAndClear(version);
        } else {
            //version对应的版本native端没有 就下载
            download(url).map(new Function<DownloadResponse, Boolean>() {
                @Override
                public Boolean apply(DownloadResponse downloadResponse) throws Exception {
                    return downloadResponse != null && downloadResponse.data != null && getCurrentActivity() != null && ReactBundleManager.getInstance().saveBundleZip(downloadResponse.data, version) && verifyBundle(version, md5);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Boolean o) {
                    handleResult(o);
                }

                public void handleResult(Boolean result) {
                    if (result) {
                        reloadAndClear(version);
                    } else {
                        clearBadVersion(version);
                        invokeCallback(createErr("更新失败!", null));
                    }

                }

                @Override
                public void onError(Throwable e) {
                    clearBadVersion(version);
                    invokeCallback(createErr("未知错误!", e));
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.hide();
                    }
                }

                @Override
                public void onComplete() {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.hide();
                    }
                }
            });
        }
    }

    /**
     * The steps run in this order: store the cached version, reload with reload type "0", then
     * record the rollback in VersionManager. Only after that does a pooled thread prune the native
     * directory against VersionManager's version list, which has already been updated. Exceptions
     * from the pruning are only printed, while failures in the first three steps are reported to
     * JS.
     */
    private void reloadAndClear(String version) {
        try {
            HotdogManager.getInstance().getSharedPreferences().edit().putString("key_cache_bundle_version", version).apply();
            ReactBundleManager.getInstance().reloadBundle(version, "0");
            VersionManager.rollbackToVersion(version);
            ThreadUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileUtils.deleteFiles(ReactBundleManager.nativeDir, VersionManager.getAllVersions());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            invokeCallback(createErr("更新失败!", e));
        }
    }

    /**
     * Cold Observable, so nothing is fetched until a caller subscribes. Callers subscribe on io,
     * so the blocking download runs there. It emits exactly one response, which may be null, and
     * then completes. Exceptions from the download reach the subscriber's onError.
     */
    @NotProguard
    private Observable<DownloadResponse> download(final String url) {
        return Observable.create(new ObservableOnSubscribe<DownloadResponse>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadResponse> e) throws Exception {
                // Showing the dialog is posted to the UI thread and may appear after the download
                // has already started.
                if (couldShowProgress()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createProgressIfNeed();
                            if (mProgress != null) {
                                // A maximum of 100 matches sendEvent, which scales the 0..1
                                // percent by 100. For example, 0.42 sets the bar to 42.
                                mProgress.setMax(100);
                                mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgress.setCancelable(false);
                                mProgress.show();
                            }
                        }
                    });
                }
                // Every progress report goes through sendEvent, which hops to the UI thread
                // itself.
                DownloadResponse response = HttpUrlConnection.getInstance().download(url, null, new HttpUrlConnection.ProgressListener() {
                    @Override
                    public void onProgress(float percent) {
                        sendEvent(percent);
                    }
                });
                e.onNext(response);
                e.onComplete();
            }
        });
    }

    @NotProguard
    private void toMarket(JSONObject object) {
        if (object != null) {
            try {
                final int downloadType = object.getInt("download_type");
                final String message = object.getString("message");
                final String patchUrl = object.getString("patch_url");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createDialogIfNeed();
                        if (mBuilder != null) {
                            mBuilder.setTitle("更新")
                                    .setMessage(message)
                                    .setCancelable(downloadType == 1)
                                    .setNegativeButton(downloadType == 1 ? "取消" : "", null)
                                    .setPositiveButton("".equals(patchUrl) ? "去应用市场" : "去下载", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                Uri uri = Uri.parse("".equals(patchUrl) ? "market://details?id=" + getCurrentActivity().getPackageName() : patchUrl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                getCurrentActivity().startActivity(intent);
                                            } catch (Exception e) {
                                                invokeCallback(createErr("跳转应用市场失败，请手动打开!", e));
                                            }
                                        }
                                    })
                                    .create().show();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                invokeCallback(createErr("结果解析异常!", e));
            }
        }
    }

    /**
     * The builder keeps the activity it was created with until onHostDestroy clears it.
     */
    private void createDialogIfNeed() {
        if (mBuilder == null && getCurrentActivity() != null) {
            mBuilder = new AlertDialog.Builder(getCurrentActivity());
        }
    }

    /**
     * Same lazy rule as the builder; the dialog stays bound to the activity that created it.
     */
    private void createProgressIfNeed() {
        if (mProgress == null && getCurrentActivity() != null) {
            mProgress = new ProgressDialog(getCurrentActivity());
        }
    }

    /**
     * Reflects the nativeProgress flag from the latest checkUpdate call.
     */
    private boolean couldShowProgress() {
        return nativeProgress;
    }


    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    /**
     * Dismissing avoids keeping a window attached to a destroyed activity. Clearing both fields
     * makes the next use create them against the new activity.
     */
    @Override
    public void onHostDestroy() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
        mBuilder = null;
    }

    /**
     * Returns false when the signature is empty or the data gives empty canonical content. The
     * data's top-level keys are sorted and concatenated with their values, the MD5 of that text is
     * computed, and RSA verification runs against the embedded public key with UTF-8 encoding.
     */
    private boolean signatureVerify(BaseResponse result) throws Exception {
        boolean isVerify = false;
        if (result != null && !TextUtils.isEmpty(result.signature)) {
            String data = (String) result.data;
            String verifyData = getSortedContent(data);
            if (!TextUtils.isEmpty(verifyData)) {
                String hashCode = CommonUtils.md5(verifyData);
                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCV9NVtntbHbRwoP0WkSsGHCc4Hy5aj84BCfoGg+go/7gJ0AGdrDdSnRDVKsVAaeVSGlI2tzxV34vQobu+RCAMn3Q1KtbSiFxqgaSVUw/5ETCt7CtN5/hbzXumQHNzcns9YQh2pvMvp6F2d+U5vmGgUhQxY0mdFIhkHzYB6jTPg3QIDAQAB";
                String signature = result.signature;
                isVerify = RsaUtil.verify(hashCode, signature, publicKey, "utf-8");
            }
        }
        return isVerify;
    }

    /**
     * The zip path comes from replacing {version} in zipPathPattern. A null md5 fails, and the
     * match is an exact string comparison with the file's MD5.
     */
    private boolean verifyBundle(String assginedVersion, String md5) throws Exception {
        boolean isVerifyBundle;
        String assignedBundleMd5 = md5;
        String zipFileMd5 = FileUtils.getFileMd5(new File(ReactBundleManager.zipPathPattern.replace("{version}", assginedVersion)));
        if (assignedBundleMd5 != null && assignedBundleMd5.equals(zipFileMd5)) {
            isVerifyBundle = true;
        } else {
            isVerifyBundle = false;
        }
        return isVerifyBundle;
    }

    /**
     * Deletes the directory for the given version. Exceptions are printed and give false.
     */
    private boolean clearBadVersion(String assignedVersion) {
        boolean isClearBadVersion = false;
        try {
            isClearBadVersion = FileUtils.deleteFile(new File(ReactBundleManager.versionDirPattern.replace("{version}", assignedVersion)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isClearBadVersion;
    }

    /**
     * Builds canonical text from the top-level keys in sorted order, each followed by its value as
     * a string, with no separators. For example, {"b":1,"a":"x"} gives "axb1". Empty input or
     * invalid JSON gives "", which makes signatureVerify fail.
     */
    private String getSortedContent(String jsonStr) {
        String content = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                StringBuilder sb = new StringBuilder();
                Iterator<String> iterator = jsonObject.keys();
                List<String> jsonKeys = new ArrayList<>();
                while (iterator.hasNext()) {
                    jsonKeys.add(iterator.next());
                }
                Collections.sort(jsonKeys);
                for (String key : jsonKeys) {
                    sb.append(key).append(jsonObject.getString(key));
                }
                content = sb.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Drops the runnable silently when no activity is attached, so UI work requested in the
     * background may never run.
     */
    void runOnUiThread(Runnable runnable) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Runs on the UI thread, so oldPercent and mProgress are only touched there. A percent equal
     * to the last one sent is skipped. Otherwise it is emitted to JS as "MXHotUpdateProgress" and,
     * when native progress is on, shown scaled by 100. For example, 0.5 shows 50.
     */
    private void sendEvent(final float percent) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mReactContext != null && oldPercent != percent) {
                            LogUtils.debug("download percent", "" + percent);
                            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("MXHotUpdateProgress", percent);
                            oldPercent = percent;
                            if (couldShowProgress() && mProgress != null) {
                                mProgress.setProgress((int) (percent * 100));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                ErrorHandle.handle(TAG, e);
            }
        }
    }

    /**
     * A bridge callback may be invoked only once. Clearing it after the first call turns later
     * results for the same check into no-ops.
     */
    private void invokeCallback(WritableMap result) {
        if (mCallback != null) {
            mCallback.invoke(result);
            mCallback = null;
        }
    }

    /**
     * Builds the JS error map with status false. A null msg falls back to the throwable's message,
     * or to "" without a throwable. Any throwable is also passed to ErrorHandle.
     */
    private WritableMap createErr(String msg, Throwable throwable) {
        if (throwable != null) {
            ErrorHandle.handle(TAG, throwable);
        }
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("status", false);
        if (msg == null) {
            if (throwable == null) {
                msg = "";
            } else {
                msg = throwable.getMessage();
            }
        }
        writableMap.putString("msg", msg);
        return writableMap;
    }
}
