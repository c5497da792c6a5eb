/*
 * Bridges JavaScript to an external SDK's MainActivity, to the APK channel reader and to a
 * device-fingerprint SDK. startMoxieSDK stores its callback. excute builds an MxParam from the JS
 * map and starts MainActivity for a result. The result comes back through the listener built in
 * the constructor, and onActivityResult parses it from JSON and sends it to the stored callback.
 * getFingerprint parks its callback in mCallback until the fingerprint SDK answers, and
 * invokeCallback clears it so the callback fires at most once.
 */
package com.draderio.zsd.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.walle.WalleChannelReader;
import com.ralvetec.client.MainActivity;
import com.ralvetec.client.fp.android.controller.FingerPrintData;
import com.ralvetec.client.fp.android.entity.FingerprintException;
import com.ralvetec.client.fp.android.fingerprint.FRMS;
import com.ralvetec.client.fp.android.fingerprint.FingerCallBack;
import com.ralvetec.client.model.MxParam;
import com.draderio.zsd.utils.MXLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MoxieSDKBridge extends ReactContextBaseJavaModule {
    private static final String TAG = "MoxieSDKBridge";
    private static final String REACTCLASSNAME = "MoxieSDKBridge";
    private ReactContext mReactContext;
    /**
     * Set by each startMoxieSDK call and not cleared after use, so every parsed activity result
     * goes to the latest caller.
     */
    private Callback gStartMoxieSDKCallback = null;
    /**
     * Only non-null while getSubChannel is running.
     */
    private Callback channelCallback = null;
    /**
     * Pending getFingerprint callback, cleared by invokeCallback once it has been answered.
     */
    private Callback mCallback;

    private MoxieSDKActivityEventListener mActivityEventListener;

    public MoxieSDKBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        // The fingerprint SDK singleton is initialised when the module is constructed, before JS
        // can call getFingerprint.
        FRMS.getInstance().init(reactContext.getBaseContext());
        this.mReactContext = reactContext;
        // The anonymous adapter passes requestCode, resultCode and data unchanged to this module's
        // onActivityResult.
        mActivityEventListener = new MoxieSDKActivityEventListener(reactContext, new ActivityResultInterface() {
            @Override
            public void deliverActivityResult(int requestCode, int resultCode, Intent data) {
                onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public String getName() {
        return REACTCLASSNAME;
    }

    /**
     * 启动魔蝎SDK，结果通过 callback 返回
     */
    @ReactMethod
    public void startMoxieSDK(ReadableMap map, Callback callback) {
        try {
            // Stored before excute runs. excute catches its own exceptions, so a bad map leaves
            // this callback stored but never invoked.
            gStartMoxieSDKCallback = callback;
            excute(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getSubChannel(Callback callback) {
        channelCallback = callback;

        // Answers synchronously. A null channel is reported as "unknown_android".
        String channel = WalleChannelReader.getChannel(mReactContext.getApplicationContext());
        if (channel != null) {
            channelCallback.invoke(channel);
        } else {
            channelCallback.invoke("unknown_android");
        }
        channelCallback = null;
    }

    @ReactMethod
    public void getFingerprint(Callback callback) {
        try {
            mCallback = callback;
            FRMS.getInstance().getFingerPrint(mReactContext.getApplicationContext(),
                    new FingerCallBack() {

                        @Override
                        public void onSuccess(FingerPrintData fpdata) {
                            WritableMap map = Arguments.createMap();

                            String fingerStr = fpdata.getFingerPrint();
                            Map<String, String> sourceMap = fpdata.getSourceMap();
                            MXLog.i("DeviceInfo", "fingerPrint:" + fingerStr);
                            MXLog.i("DeviceInfo", "sourceMap:" + sourceMap.toString());
                            Set<String> keys = sourceMap.keySet();
                            // Copies every source entry as a string. Example: key "nbasestaion"
                            // arrives in JS as "nBasestaion", while any other key such as "imei"
                            // keeps its name.
                            for (String key : keys) {
                                if ("nbasestaion".equals(key)) {
                                    map.putString("nBasestaion", sourceMap.get(key));
                                } else {
                                    map.putString(key, sourceMap.get(key));
                                }
                            }

                            // Put after the loop, so these two values replace any source entries
                            // that have the same names.
                            map.putString("fingerPrint", fingerStr);
                            map.putString("platform", "android");

                            // Success answers JS with (1, map) and failure with (0, null), so JS
                            // can branch on the first argument.
                            invokeCallback(1, map);
                        }

                        @Override
                        public void onFailed(FingerprintException exeception) {
                            MXLog.i("onFailed", exeception.getMessage());
                            invokeCallback(0, null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when no callback is pending, so a second SDK answer after the first is dropped.
     */
    private void invokeCallback(Object... args) {
        if (mCallback != null) {
            mCallback.invoke(args);
            mCallback = null;
        }
    }

    /**
     * Any exception below, such as one from a null taskType, is caught and only logged. In that
     * case no activity starts and the stored start callback is not answered.
     */
    public void excute(ReadableMap map) {
        try {
            MXLog.d(TAG, "startMoxieSDK excute jsonString=" + map);

            Bundle bundle = new Bundle();
            MxParam param = new MxParam();
            param.setUserId(map.getString("userid"));
            param.setApiKey(map.getString("apikey"));

            String taskType = map.getString("taskType");
            // Matching is case-sensitive and happens before lowercasing. Example: "shixin" becomes
            // "shixincourt", but "ZhiXing" matches neither branch and ends up as "zhixing".
            if (map.getString("taskType").equals("shixin")) {
                taskType = "shixincourt";
            } else if (map.getString("taskType").equals("zhixing")) {
                taskType = "zhixingcourt";
            }
            param.setFunction(taskType.toLowerCase());
            //sdk函数开启及其配置
            HashMap<String, String> extendParams = new HashMap<>();
            // Only the key's presence counts, so quitOnLoginDone: false still sets "YES".
            if (map.hasKey("quitOnLoginDone")) {
                extendParams.put("quit_login_done", "YES");
            }
            //运营商相关定制
            if (map.hasKey("carrier_name")) {
                extendParams.put("carrier_name", map.getString("carrier_name"));
            }
            if (map.hasKey("carrier_phone")) {
                extendParams.put("carrier_phone", map.getString("carrier_phone"));
            }
            if (map.hasKey("carrier_idcard")) {
                extendParams.put("carrier_idcard", map.getString("carrier_idcard"));
            }
            //界面定制
            if (map.hasKey("navbarBackgroundColor")) {
                // Colour strings are passed to MxParam unchanged, without any checking here.
                param.setBannerBgColor(map.getString("navbarBackgroundColor"));
            }
            if (map.hasKey("navbarTitleColor")) {
                param.setBannerTxtColor(map.getString("navbarTitleColor"));
            }
            if (map.hasKey("themeColor")) {
                param.setThemeColor(map.getString("themeColor"));
            }
            if (map.hasKey("navbarBackgroundColor")) {
                param.setBannerBgColor(map.getString("navbarBackgroundColor"));
            }

            if (map.hasKey("loginVersion")) {
                param.setLoginVersion(map.getString("loginVersion"));
            }

            if (map.hasKey("loginCustom")) {
                // setLoginType is only called for CREDITCARD or DEBITCARD, while setItemType below
                // takes any loginType. A null loginCustom passes this check but makes
                // itemData.hasKey throw, which ends excute.
                if (map.getMap("loginCustom") != null && map.getMap("loginCustom").hasKey("loginType")) {
                    String loginType = map.getMap("loginCustom").getString("loginType");
                    if ("CREDITCARD".equals(loginType)) {
                        param.setLoginType("CREDITCARD");
                    }
                    if ("DEBITCARD".equals(loginType)) {
                        param.setLoginType("DEBITCARD");
                    }
                }
                ReadableMap itemData = map.getMap("loginCustom");

                if (itemData.hasKey("loginCode")) {
                    param.setItemCode(itemData.getString("loginCode"));
                }
                if (itemData.hasKey("loginType")) {
                    param.setItemType(itemData.getString("loginType"));
                }


            }

            // Set even when empty, so MxParam always receives a map.
            param.setExtendParams(extendParams);

            bundle.putParcelable("param", param);

            Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
            intent.putExtras(bundle);

            // Request code 0 is used. onActivityResult does not compare requestCode or resultCode.
            getCurrentActivity().startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Null data or null extras throw here and are swallowed by the catch. An empty or
            // missing result is ignored without calling JS.
            String result = data.getExtras().getString("result");
            MXLog.d(TAG, "startMoxieSDK onActivityResult result=" + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // A missing code, taskType, taskId or message makes the JSON getters throw, so the
                // callback is not invoked.
                int code = json.getInt("code");
                // 网银任务统一返回 bank
                String taskType = json.getString("taskType").toLowerCase().equalsIgnoreCase("onlinebank") ? "bank" : json.getString("taskType").toLowerCase();
                String taskId = json.getString("taskId");
                String message = json.getString("message");

                WritableMap map = Arguments.createMap();
                map.putInt("code", code);
                map.putString("taskType", taskType);
                map.putString("taskId", taskId);
                map.putString("message", message);

                if (gStartMoxieSDKCallback != null) {
                    gStartMoxieSDKCallback.invoke(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
