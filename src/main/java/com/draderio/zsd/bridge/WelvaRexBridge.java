/*
 * React Native module that launches an ID card scanner or a liveness check from the current
 * activity and reports one result map back to JavaScript. startIDCardSide or startLiveness stores
 * the JS callback (and the side), then starts the activity with LINK_FACE_REQ or LIVENESS_REQ. The
 * result comes back through MoxieSDKActivityEventListener into onActivityResult, which hands it to
 * handlerWelvaRex or handlerLiveness. Replies go through invokeCallback, which clears the stored
 * callback after one use, so a newer start call replaces an unanswered one. Replies carry code 1
 * with a result map, or code 0 with errorMsg.
 */
package com.draderio.zsd.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.welvarex.liveness.ui.LivenessActivity;
import com.welvarex.liveness.util.LFReturnResult;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.draderio.zsd.R;
import com.draderio.zsd.utils.LFCommonUtils;
import com.draderio.zsd.utils.LFSpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Description:linkFace桥接
 * <p>
 */

public class WelvaRexBridge extends ReactContextBaseJavaModule {
    public static final String TAG = "WelvaRexBridge";

    private String name;
    private String idNumber;
    /**
     * Request codes that onActivityResult uses to route returning results.
     */
    public static final int LINK_FACE_REQ = 100;
    public static final int LIVENESS_REQ = 101;
    /**
     * Side from the last startIDCardSide call; handlerWelvaRex reads it again to choose
     * receiveFront or receiveBack.
     */
    private int mSide;
    /**
     * Pending JS callback; a React Native callback may be invoked only once, which is why
     * invokeCallback nulls it.
     */
    private Callback mWelvaRexCallback = null;

    public WelvaRexBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listener registers itself with the context; this adapter forwards each result to
        // onActivityResult below.
        new MoxieSDKActivityEventListener(reactContext, new ActivityResultInterface() {
            @Override
            public void deliverActivityResult(int requestCode, int resultCode, Intent data) {
                WelvaRexBridge.this.onActivityResult(requestCode, resultCode, data);
            }
        });

        // Passes true to the setting that getActionSequence reads through isUseRandomSequence.
        LFSpUtils.setUseRandomSequence(reactContext, true);

    }

    @Override
    public String getName() {
        return "WelvaRexBridge";
    }


    /**
     * Description:身份证正反面识别
     *
     * @param options  0:正面；1：反面
     * @param callback
     */
    @ReactMethod
    public void startIDCardSide(ReadableMap options, Callback callback) {
        // With null options nothing is launched, and the stored callback waits for a later call.
        this.mWelvaRexCallback = callback;
        if (options != null) {
            try {
                // getInt throws if side is missing or not a number; the catch answers with code 0
                // and the exception message.
                mSide = options.getInt("side");
                execute();

            } catch (Exception e) {
                e.printStackTrace();
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("code", 0);
                writableMap.putString("errorMsg", e.getMessage());
                invokeCallback(writableMap);
            }
        }
    }


    /**
     * Builds the scanner intent for mSide: 0 asks for front mode with face extraction, 1 for back
     * mode, and any other value answers with code 0 at once and launches nothing.
     */
    public void execute() {
        Activity app = getCurrentActivity();
        if (app != null) {
            Intent intent = new Intent(app, IDCardActivity.class);
            intent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);
            if (mSide == 0) {// 身份证正面
                intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
                intent.putExtra("com.sensetime.idcard.face", true);
                intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面放入扫描框内");
            } else if (mSide == 1) {
                intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
                intent.putExtra("com.sensetime.card.scanTips", "请将身份证反面放入扫描框内");
            } else {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("code", 0);
                writableMap.putString("errorMsg", "调用传参未知：0为正面，1为背面。而传入参数为 " + mSide);
                invokeCallback(writableMap);
                return;
            }
            // Both sides request the rectified image and portrait orientation; receiveFront and
            // receiveBack read the image back under the same key.
            intent.putExtra("com.sensetime.card.rectifiedImage", true);
            intent.putExtra("com.sensetime.card.orientation", Configuration.ORIENTATION_PORTRAIT);

            intent.putExtra("com.sensetime.card.rectifiedImage", true);
            // The result arrives later through onActivityResult with LINK_FACE_REQ.
            app.startActivityForResult(intent, LINK_FACE_REQ);
        }
    }


    /**
     * Sends the cropped image as Base64 together with the text fields of the scan result, under
     * the keys JavaScript expects; data must carry the scanResult parcel, or idCard is null.
     */
    public void receiveFront(Intent data) {

        WritableMap returnMap = Arguments.createMap();
        WritableMap resultMap = Arguments.createMap();

        IDCard idCard = data.getParcelableExtra("com.sensetime.card.scanResult");
        byte[] croppedImage = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
        String strCroppedImage = com.draderio.zsd.utils.Base64.encode(croppedImage);
        String strName = idCard.a();    //姓名
        String strSex = idCard.b();  //性别
        String strNation = idCard.c(); //民族
        String strBirthYear = idCard.d(); //出生年
        String strBirthMoth = idCard.e(); //出生月
        String strBirthDay = idCard.f(); //出生日
        String strAddress = idCard.g();  //地址
        String strID = idCard.h(); //身份证号码
        resultMap.putString("imgOriginCroped", strCroppedImage);
        resultMap.putString("strName", strName);
        resultMap.putString("strSex", strSex);
        resultMap.putString("strNation", strNation);
        resultMap.putString("strYear", strBirthYear);
        resultMap.putString("strMonth", strBirthMoth);
        resultMap.putString("strDay", strBirthDay);
        resultMap.putString("strAddress", strAddress);
        resultMap.putString("strID", strID);
        returnMap.putInt("code", 1);
        returnMap.putMap("result", resultMap);
        invokeCallback(returnMap);
    }

    /**
     * Same reply shape as receiveFront, but only the image and two back-side fields are sent.
     */
    public void receiveBack(Intent data) {

        WritableMap returnMap = Arguments.createMap();
        WritableMap resultMap = Arguments.createMap();

        IDCard idCard = data.getParcelableExtra("com.sensetime.card.scanResult");

        byte[] croppedImage = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
        String strCroppedImage = com.draderio.zsd.utils.Base64.encode(croppedImage);
        String authority = idCard.i();    //签发机关
        String validity = idCard.j();  //有效时间

        resultMap.putString("imgOriginCroped", strCroppedImage);
        resultMap.putString("strAuthority", authority);
        resultMap.putString("strValidity", validity);
        returnMap.putInt("code", 1);
        returnMap.putMap("result", resultMap);
        invokeCallback(returnMap);
    }


    /**
     * Description:开始人脸照脸识别
     */
    @ReactMethod
    public void startLiveness(Callback callback) {
        // Replaces any earlier pending callback before launching.
        this.mWelvaRexCallback = callback;
        startLiveness();
    }

    /**
     * When there is no current activity, or launching throws, name and idNumber are cleared and
     * nothing is launched.
     */
    private void startLiveness() {
        Activity app = getCurrentActivity();
        if (app != null) {
            try {
                Bundle bundle = new Bundle();
                // 指定活体返回的图片格式
                bundle.putString("outType", "multiImg");
                // 指定检测动作序列
                bundle.putString("com.welvarex.liveness.motionSequence", getActionSequence());
                // 是否开启声音提示
                bundle.putBoolean("soundNotice", true);
                // 指定检测难度
                bundle.putString("complexity", "normal");
                Intent livenessIntent = new Intent();
                livenessIntent.putExtras(bundle);
                livenessIntent.setClass(app, LivenessActivity.class);
                livenessIntent.putExtras(bundle);
                // Asks the liveness screen to return its image result; handlerLiveness reads it
                // from the same key in onComplete.
                livenessIntent.putExtra("key_detect_image_result", true);
                app.startActivityForResult(livenessIntent, LIVENESS_REQ);

            } catch (Exception e) {
                e.printStackTrace();
                name = null;
                idNumber = null;
            }
        } else {
            name = null;
            idNumber = null;
        }
    }

    /**
     * Uses a random order when the setting says so. Otherwise it uses the saved sequence, falling
     * back to BLINK, MOUTH, NOD, YAW when nothing is saved. The joined string fills the
     * motionSequence extra.
     */
    private String getActionSequence() {
        String actionSequence;
        if (LFSpUtils.isUseRandomSequence(getCurrentActivity())) {
            actionSequence = getRandomSequence();
        } else {
            actionSequence = LFSpUtils.getSavedSequence(getCurrentActivity());
            if (TextUtils.isEmpty(actionSequence)) {
                actionSequence = LFCommonUtils.joinSequence(getDefaultSequenceList());
            }
        }
        Log.i(TAG, "getActionSequence***" + actionSequence);
        return actionSequence;
    }

    /**
     * Draws positions 0 to 3 until all four distinct actions are collected, which gives a random
     * permutation. For example, draws 2, 2, 0, 3, 0, 1 give NOD, BLINK, YAW, MOUTH, with the
     * repeats skipped.
     */
    private String getRandomSequence() {
        Random mRandom = new Random();
        int actionCount = 4;
        List<String> actionSeqList = new ArrayList<>();
        // 直到收集齐全部不重复的动作
        while (true) {
            int c = mRandom.nextInt(actionCount);
            String str = getActionByPosition(c);
            if (!actionSeqList.contains(str)) {
                actionSeqList.add(str);
            } else {
                continue;
            }

            // Checked only after an action is added, so the loop ends exactly when the fourth
            // distinct action is added.
            if (actionSeqList.size() >= actionCount) {
                break;
            }
        }

        return LFCommonUtils.joinSequence(actionSeqList);
    }

    /**
     * Maps 0 to 3 to the four action names and any other position to an empty string;
     * getRandomSequence passes only 0 to 3 because it calls nextInt(4).
     */
    private String getActionByPosition(int position) {

        String result = "";
        switch (position) {
            case 0:
                result = "BLINK";
                break;
            case 1:
                result = "MOUTH";
                break;
            case 2:
                result = "NOD";
                break;
            case 3:
                result = "YAW";
                break;
            default:
                break;
        }
        return result;
    }

    private List<String> getDefaultSequenceList() {
        List<String> temp = new ArrayList<>();
        temp.add("BLINK");
        temp.add("MOUTH");
        temp.add("NOD");
        temp.add("YAW");
        return temp;
    }

    /**
     * Request codes other than these two are ignored, so results from unrelated activities leave
     * the callback untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LINK_FACE_REQ: {
                handlerWelvaRex(resultCode, data);

                break;
            }
            case LIVENESS_REQ: {//活体检测结果返回
                handlerLiveness(resultCode, data);
                break;
            }
        }
    }

    private void handlerWelvaRex(int resultCode, Intent data) {

        // Scanner result codes: 1 is success; 0, 2, 3 and 4 each answer with code 0 and their own
        // message; any other code sends nothing.
        switch (resultCode) {
            case 1:
                // Uses the side remembered at launch; execute launches the scanner only for side 0
                // or 1.
                if (mSide == 0) {
                    receiveFront(data);
                } else if (mSide == 1) {
                    receiveBack(data);
                }
                break;
            case 0: {
                WritableMap returnMap = Arguments.createMap();
                returnMap.putInt("code", 0);
                returnMap.putString("errorMsg", "验证取消");
                invokeCallback(returnMap);
            }
            break;
            case 3: {   // 初始化失败
                WritableMap returnMap = Arguments.createMap();
                returnMap.putInt("code", 0);
                returnMap.putString("errorMsg", "初始化失败");
                invokeCallback(returnMap);
            }
            break;
            case 2: {    // 相机不可用
                WritableMap returnMap = Arguments.createMap();
                returnMap.putInt("code", 0);
                returnMap.putString("errorMsg", "相机不可用");
                invokeCallback(returnMap);
            }
            break;
            case 4: {// 身份识别失败
                WritableMap returnMap = Arguments.createMap();
                returnMap.putInt("code", 0);
                returnMap.putString("errorMsg", "验证失败");
                invokeCallback(returnMap);
            }
            break;
        }
    }

    private void handlerLiveness(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.d(TAG, "去校验");
                // Reads the file that the liveness activity leaves under
                // LivenessActivity.resultPath on an io thread and delivers it on the main thread;
                // a missing file ends in onError with code 0.
                Observable.create(new ObservableOnSubscribe<byte[]>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<byte[]> e) throws Exception {
                        File file = new File(LivenessActivity.resultPath + File.separator + "livenessResult");
                        if (!file.exists()) {
                            throw new Exception("认证文件不存在");
                        }
                        FileInputStream in = new FileInputStream(file);
                        // The buffer is sized to the whole file, and the log compares the single
                        // read's byte count with the file length.
                        byte[] authrizeEncryptData = new byte[(int) file.length()];
                        int length = in.read(authrizeEncryptData);
                        Log.d(TAG, "length: " + length + " ====> " + (length == file.length()));
                        in.close();
                        // onNext stores the bytes before onComplete builds the reply, so
                        // resultBytes is set by the time it is encoded.
                        e.onNext(authrizeEncryptData);

                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<byte[]>() {
                    byte[] resultBytes;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull byte[] bytes) {
                        setResultBytes(bytes);
                    }

                    public void setResultBytes(@NonNull byte[] resultBytes) {
                        this.resultBytes = resultBytes;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        WritableMap returnMap = Arguments.createMap();
                        returnMap.putInt("code", 0);
                        returnMap.putString("errorMsg", e.getMessage());
                        invokeCallback(returnMap);
                    }

                    @Override
                    public void onComplete() {
                        WritableMap returnMap = Arguments.createMap();
                        WritableMap resultMap = Arguments.createMap();
                        // The first image in the intent's image result becomes faceImage, sent
                        // alongside the Base64 file contents as encryTarData.
                        LFReturnResult lfReturnResult = (LFReturnResult) data.getSerializableExtra("key_detect_image_result");
                        byte[] detectImage = lfReturnResult.getImageResults()[0].image;
                        String resultDesc = com.draderio.zsd.utils.Base64.encode(resultBytes);
                        String strDetectImage = com.draderio.zsd.utils.Base64.encode(detectImage);

                        resultMap.putString("encryTarData", resultDesc);
                        resultMap.putString("faceImage", strDetectImage);
                        returnMap.putInt("code", 1);
                        returnMap.putMap("result", resultMap);
                        invokeCallback(returnMap);
                    }
                });
                break;
            // Cancel clears name and idNumber and answers with code 0; other result codes send
            // nothing.
            case Activity.RESULT_CANCELED:
                name = null;
                idNumber = null;
                WritableMap returnMap = Arguments.createMap();
                returnMap.putInt("code", 0);
                returnMap.putString("errorMsg", "认证失败");
                invokeCallback(returnMap);
                break;
        }

    }


    /**
     * Description:执行回调
     *
     * @param map
     */
    public void invokeCallback(WritableMap map) {
        // Each stored callback is invoked at most once; later results with no new start call are
        // dropped.
        if (mWelvaRexCallback != null) {
            mWelvaRexCallback.invoke(map);
            mWelvaRexCallback = null;
        }
    }
}
