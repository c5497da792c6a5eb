/*
 * Runs a guided face-liveness check: it reads the requested motions and an output folder from the
 * launching intent, then reacts to events from the embedded FaceOverlapFragment. Each event is
 * moved onto the UI thread by dispatchLivenessEvent. Motion events update the prompt text, the
 * demo animation, the progress dots and the voice prompt. A pass event saves the result bytes and
 * returns them to the caller, while failure or wait events lead to a retry dialog. The countdown
 * controller, the sensor listener and the media player are shared across these paths, and the
 * lifecycle methods attach and detach them.
 */
package com.welvarex.liveness.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvarex.liveness.LFLivenessSDK;
import com.welvarex.liveness.R;
import com.welvarex.liveness.util.LFMediaPlayer;
import com.welvarex.liveness.util.LFReturnResult;
import com.welvarex.liveness.util.LFSensorManager;
import com.welvarex.liveness.util.LivenessUtils;
import com.welvarex.liveness.view.CircleTimeView;
import com.welvarex.liveness.view.LFGifView;
import com.welvarex.liveness.view.WelvarexAlertDialog;
import com.welvarex.liveness.view.TimeViewContoller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class LivenessActivity extends Activity {

    /**
     * Not read anywhere else in this class.
     */
    public static String sequenceJsonKey = "sequence_json";

    private ViewGroup progressDots; //动作序列点顺序
    private View animFrame; //动画区域
    private LFGifView gifView; //动作演示
    private TextView noteText; //文字提示
    private CircleTimeView timeView;//时间计时器
    private RelativeLayout waitTimeNotice;

    private FaceOverlapFragment overlapFragment;

    private TimeViewContoller timeViewController;//时间控制
    private WelvarexAlertDialog alertDialog; //包含用户提示(取消，重新测试)
    private LinearLayout noticeLayout;

    private LFSensorManager sensorManager;

    /**
     * Static, so the path is shared by every instance and outlives this activity; onCreate
     * overwrites it on each launch.
     */
    public static String resultPath = "com.welvarex.liveness.resultPath"; //检测结果和视频的保存路径
    /**
     * Filled from the "outType" extra in onCreate; being static, the last launch's value is what
     * remains.
     */
    public   static  String outType ="";//用于指定输出结果的类型是base64编码还是URI

    private Context context;
    /**
     * Set to true only by showWait, so an activity that went into the waiting state shows the
     * failure dialog again on every later onResume.
     */
    private boolean restartPreview = false;
    private boolean soundNotice = true; //是否开启语音提醒
    private LFMediaPlayer mp = new LFMediaPlayer();

    /**
     * Motion names used to build one dot per motion and to pick voice prompts; read from the same
     * extra as motions, so index i in both arrays refers to the same step.
     */
    private String[] motionSequence = null;
    /**
     * Enum form of the same sequence; start() reads only its first entry, so it must hold at least
     * one motion.
     */
    private LFLivenessSDK.LFLivenessMotion[] motions = null;
    /**
     * One-based number of the last step dispatched (index + 1); restart() uses it to replay that
     * step's voice prompt.
     */
    private int currentIndex = 0; //当前index

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welvarex_activity_liveness);
        context = this;
        sensorManager = new LFSensorManager(this);
        // The launching intent must carry extras, because getExtras() is dereferenced straight
        // away.
        Bundle extras = getIntent().getExtras();
        motionSequence = LivenessUtils.parseMotionSequence(extras.getString("com.welvarex.liveness.motionSequence"));
        motions = LivenessUtils.parseMotions(extras.getString("com.welvarex.liveness.motionSequence"));
        // 未指定保存路径时使用外部存储下的liveness目录
        resultPath = extras.getString("com.welvarex.liveness.resultPath");
        if (resultPath == null) {
            // With no path extra, results go to a "liveness" folder under external storage with a
            // trailing separator, because the path is later used as a directory prefix.
            resultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "liveness"
                    + File.separator;
        }
        File dir = new File(resultPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        outType = extras.getString("outType");
        //是否打开语音提示
        soundNotice = extras.getBoolean("soundNotice");

        ((ImageButton) findViewById(R.id.welvarex_return_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDots = (ViewGroup) findViewById(R.id.viewGroup);
        // Adds one small 8dp dot with 8dp left spacing per motion; updateStep and
        // showFailureDialog later toggle each dot's enabled state to show progress.
        if (motionSequence.length >= 1) {
            for (int i = 0; i < motionSequence.length; i++) {

                TextView textView = new TextView(this);
                textView.setBackgroundResource(R.drawable.drawable_liveness_detect_bottom_cicle_bg_selector);
                textView.setEnabled(true);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(8),
                        dip2px(8));
                lp.leftMargin = dip2px(8);
                progressDots.addView(textView, lp);
            }
        }
        animFrame = findViewById(R.id.anim_frame);
        animFrame.setVisibility(View.INVISIBLE);
        // initViews attaches the liveness callback, so fragment events can arrive from this point
        // on.
        initViews();

        waitTimeNotice = (RelativeLayout) findViewById(R.id.wait_time_notice);
        // The wait notice starts visible and the prompt area hidden until the fragment sends
        // EVENT_START.
        waitTimeNotice.setVisibility(View.VISIBLE);
        noticeLayout = (LinearLayout) findViewById(R.id.noticeLinearLayout);
        noticeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * activity Lifecycle onPause,注销sensor并暂停语音
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The sensor listener is paired with the register call in onResume, so sensor data reaches
        // the fragment only while the activity is in the foreground.
        sensorManager.unregister(mSensorListener);
        mp.pause();
    }

    /**
     * activity Lifecycle onResume,重新注册sensor
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the retry dialog is up, audio stays paused so prompts do not play behind it.
        if (isAlertShowing()) {
            mp.pause();
        }
        sensorManager.register(mSensorListener);
        // After a wait event, coming back to the foreground always goes through the failure dialog
        // instead of resuming the current step.
        if (restartPreview) {
            showFailureDialog();
        }
    }

    /**
     * activity Lifecycle onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * activity Lifecycle onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both callbacks so late fragment or timer events cannot call into a destroyed
        // activity.
        if (overlapFragment != null) {
            overlapFragment.setLivenessCallBack(null);
            overlapFragment = null;
        }
        if (timeViewController != null) {
        timeViewController.setCallBack(null);
            timeViewController = null;
        }
    }


    /**
     * 初始化
     */
    private void initViews() {
        gifView = (LFGifView) findViewById(R.id.id_gv_play_action);
        noteText = (TextView) findViewById(R.id.noteText);
        timeView = (CircleTimeView) findViewById(R.id.time_view);
        timeViewController = new TimeViewContoller(timeView);

        overlapFragment = (FaceOverlapFragment) getFragmentManager().findFragmentById(R.id.overlapFragment);
        overlapFragment.setLivenessCallBack(livenessCallBack);

        ImageView maskImage= (ImageView) findViewById(R.id.image_mask);
        // Mask is decoded with the memory-saving options from decodeRawBitmap.
        Bitmap bitmap = decodeRawBitmap(context,R.drawable.welvarex_mask_background);
        maskImage.setImageBitmap(bitmap);
    }

    /**
     * Decodes a raw resource as RGB_565, two bytes per pixel instead of four, which is enough for
     * an image with no alpha channel.
     */
    public static Bitmap decodeRawBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream stream = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opt);
        try {
            // A failed close is ignored because the decoded bitmap is already in hand.
            stream.close();
        } catch (IOException ignore) {
            // The bitmap is already decoded.
        }
        return bitmap;
    }

    /**
     * 从资源里获取文本
     *
     * @param id 文本 id
     * @return 文本
     */
    private String loadString(final int id) {
        return getResources().getString(id);
    }

    /**
     * 展示gif 对应的动作
     *
     * @param res gif资源id，-1表示不更换
     */
    private void showMotionGif(int res) {
        // Passing -1 keeps the current animation and always falls through to reset the timer; with
        // a new resource, the timer is left alone while the failure dialog is showing.
        if (res != -1) {
            gifView.setMovieResource(res);
            if (isAlertShowing()) {
                // alert对话框显示的时候不显示时间控件
                return;
            }
        }

        timeViewController.reset();
        // When the countdown runs out, the fragment is told to start detecting, so each step
        // begins with a fresh countdown before detection.
        timeViewController.setCallBack(new TimeViewContoller.CallBack() {
            @Override
            public void onTimeout() {
                        overlapFragment.startDetection();
            }
        });
    }


    /**
     * 设置开始或结束检测
     *
     * @param start 是否要开始检测
     */
    private void setDetecting(boolean start) {
        // Guards calls made after onDestroy has cleared the fragment.
        if (overlapFragment == null)
            return;
        if (start)
            overlapFragment.startOverlap();
        else
            overlapFragment.stopOverlap();
    }

    /**
     * The fragment may call this from a worker thread, so it only logs and hands off to
     * dispatchLivenessEvent.
     */
    private FaceOverlapFragment.OnLivenessCallBack livenessCallBack = new FaceOverlapFragment.OnLivenessCallBack() {
        @Override
        public void onLivenessDetect(int value, int index, byte[] result, byte[] video, LFLivenessSDK.LFLivenessImageResult[] imageResults) {
            Log.i("LivenessActivity", "onLivenessDetect***value***" + value);
            dispatchLivenessEvent(value, index, result, video, imageResults);
        }
    };

    private void dispatchLivenessEvent(final int value, final int index, final byte[] result, final byte[] video, final LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        // All view and state changes run on the UI thread; when start() calls this from the UI
        // thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // index is zero-based from the fragment and position is one-based here, so the
                // first motion (index 0) becomes step 1.
                currentIndex = index + 1;
                if (value == LFLivenessSDK.LFLivenessMotion.BLINK.getValue()) {
                    updateStep(R.string.note_blink, R.raw.raw_liveness_detect_blink, index + 1);
                } else if (value == LFLivenessSDK.LFLivenessMotion.MOUTH.getValue()) {
                    updateStep(R.string.note_mouth, R.raw.raw_liveness_detect_mouth, index + 1);
                } else if (value == LFLivenessSDK.LFLivenessMotion.NOD.getValue()) {
                    updateStep(R.string.note_nod, R.raw.raw_liveness_detect_nod, index + 1);
                } else if (value == LFLivenessSDK.LFLivenessMotion.YAW.getValue()) {
                    updateStep(R.string.note_yaw, R.raw.raw_liveness_detect_yaw, index + 1);
                } else if (value == FaceOverlapFragment.EVENT_PASSED) {
                    // 检测通过，保存结果并返回
                    stopMediaPlaying(progressDots);
                    // Audio is stopped before saving so nothing keeps playing after the activity
                    // finishes.
                    saveResultAndFinish(result, video, imageResults);
                } else if (value == FaceOverlapFragment.EVENT_FAILED) {
                    // 检测失败
                    showFailureDialog();
                    //把dataResult图片写入硬盘
                    LivenessUtils.saveBytes(result, resultPath, "livenessResult");
                } else if (value == FaceOverlapFragment.EVENT_NO_CAMERA) {
                    // 检测失败
                    showFailureDialog();
                    LivenessUtils.saveBytes(result, resultPath, "livenessResult");
                } else if (value == FaceOverlapFragment.EVENT_WAIT) {
                    // EVENT_WAIT shows the wait notice, hides the prompts and drops the timer
                    // callback so no detection starts while waiting.
                    showWait();
                } else if (value == FaceOverlapFragment.EVENT_START) {
                    start();
                }
            }
        });
    }

    private void showWait() {
        waitTimeNotice.setVisibility(View.VISIBLE);
        restartPreview = true;
        if (timeViewController != null) {
            timeViewController.setCallBack(null);
        }
        noticeLayout.setVisibility(View.INVISIBLE);
    }

    private void start() {
            waitTimeNotice.setVisibility(View.GONE);
            // Overlap is switched off before the first step; detection itself starts only when
            // that step's countdown times out.
            setDetecting(false);
            noticeLayout.setVisibility(View.VISIBLE);
            animFrame.setVisibility(View.VISIBLE);
            // Feeds the first requested motion back through the normal event path, so step 1 is
            // set up just like any later step.
            dispatchLivenessEvent(motions[0].getValue(), 0, null, null, null);

    }

    /**
     * The view argument is not used; only the player is stopped.
     */
    private void stopMediaPlaying(ViewGroup progressDots) {
        mp.stop();
    }

    /**
     * 更新step
     *  @param text         text
     * @param res          gifImage
     * @param position     position
     */
    private void updateStep(int text, int res, int position) {
        noteText.setText(loadString(text));
        if (res != 0) {
            showMotionGif(res);

        }
        // Step 1 changes no dots; step n disables the dot at index n-2, so step 2 disables dot 0
        // and step 3 disables dot 1.
        if (position - 2 >= 0)
            progressDots.getChildAt(position - 2).setEnabled(false);
        playNotice(position);
    }

    private void playNotice(int position) {
        // Position is one-based; 0 (no step yet) plays nothing, and a name matching none of the
        // four motion strings also plays nothing.
        if (position > 0) {
            // Names are matched case-insensitively against string resources, so "BLINK" and
            // "blink" pick the same clip.
            if (motionSequence[position - 1].equalsIgnoreCase(getString(R.string.blink))) {
                if (soundNotice)
                    mp.play(context, "welvarex_notice_blink.mp3", true);
            } else if (motionSequence[position - 1].equalsIgnoreCase(getString(R.string.nod))) {
                if (soundNotice)
                    mp.play(context, "welvarex_notice_nod.mp3", true);
            } else if (motionSequence[position - 1].equalsIgnoreCase(getString(R.string.mouth))) {
                if (soundNotice)
                    mp.play(context, "welvarex_notice_mouth.mp3", true);
            } else if (motionSequence[position - 1].equalsIgnoreCase(getString(R.string.yaw))) {
                if (soundNotice)
                    mp.play(context, "welvarex_notice_yaw.mp3", true);
            }
        }
    }

    /**
     * What is returned depends on the launching intent: image results are added only when
     * "key_detect_image_result" is true, and the video path only when "key_detect_video_result" is
     * true. The same "key_detect_image_result" key carries the LFReturnResult back.
     */
    public void saveResultAndFinish(byte[] result, byte[] video, LFLivenessSDK.LFLivenessImageResult[] imageResults) {
        Intent intent = new Intent();
        LFReturnResult lfReturnResult=new LFReturnResult();
        if(getIntent().getBooleanExtra("key_detect_image_result",false))
        lfReturnResult.setImageResults(imageResults);
        if (video != null) {
            // Video bytes are written whenever present, even if the caller did not ask for their
            // path.
            String videoPath = LivenessUtils.saveBytes(video, resultPath, "livenessVideoResult.mp4");
            if(getIntent().getBooleanExtra("key_detect_video_result",false))
            lfReturnResult.setVideoResultPath(videoPath);
        }
        intent.putExtra("key_detect_image_result",lfReturnResult);
        // With null result bytes, the method returns before setting a result or finishing, and the
        // activity stays open.
        if (result != null) {
            LivenessUtils.saveBytes(result, resultPath, "livenessResult");
        } else {
            return;
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showFailureDialog() {
        // Only one dialog at a time; repeated failure or wait events while it is up do nothing.
        if (!isAlertShowing()) {
            if (motionSequence.length >= 1) {
                // Re-enables every dot so progress reads as reset while the dialog is shown.
                for (int i = 0; i < motionSequence.length; i++) {
                    View subView = progressDots.getChildAt(i);
                    if (subView != null) {
                        subView.setEnabled(true);
                    }
                }
            }
            stopTimer();
            hideContent();
            // Non-cancelable, so only its two buttons close it: Cancel ends the activity with
            // RESULT_CANCELED, and Retry restores the views, reattaches the callback and restarts.
            alertDialog = new WelvarexAlertDialog(context)
                    .initDialog()
                    .setCancelable(false)
                    .setTitle(loadString(R.string.welvarex_failure_dialog_title))
                    .setNegativeButton(loadString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithCode(RESULT_CANCELED);
                        }
                    })
                    .setPositiveButton(loadString(R.string.restart_preview), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContent();
                            overlapFragment.setLivenessCallBack(livenessCallBack);
                            restart();
                        }
                    });
            // Skips showing when the activity is already finishing, which avoids attaching a
            // dialog to a closing window.
            if (!((Activity) context).isFinishing()) {
                alertDialog.show();
                mp.stop();
            }
        }
    }

    private void hideContent() {
        if (gifView != null)
            gifView.setVisibility(View.GONE);
        if (progressDots != null)
            progressDots.setVisibility(View.GONE);
        if (noteText != null)
            noteText.setVisibility(View.GONE);
    }

    private void showContent() {
        if (gifView != null)
            gifView.setVisibility(View.VISIBLE);
        if (progressDots !=  null)
            progressDots.setVisibility(View.VISIBLE);
        if (noteText != null)
            noteText.setVisibility(View.VISIBLE);
    }

    private void stopTimer() {
        if (timeViewController != null) {
            timeViewController.stop();
        }
    }

    private void restart() {
        setDetecting(false);
        // Clears files saved by the failed attempt before retrying.
        LivenessUtils.deleteDirectory(resultPath);
        if (motionSequence.length >= 1) {
            // Same dot state as step 2 in updateStep: dot 0 disabled, the rest enabled.
            progressDots.getChildAt(0).setEnabled(false);
        }
        // -1 keeps the current animation but restarts the countdown, whose timeout starts
        // detection again.
        showMotionGif(-1);
        mp.stop();
        // Replays the voice prompt for the last step dispatched, not for step 1.
        playNotice(currentIndex);
    }

    private boolean isAlertShowing() {
        return alertDialog != null && alertDialog.isShowing();

    }


    /**
     * Sets the result code without data, then closes.
     */
    public void finishWithCode(int code) {
        this.setResult(code);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        Bundle data = new Bundle();
        // Unlike the return button, which finishes without a result, back returns RESULT_CANCELED
        // with a "result" message string.
        data.putString("result", "活体检测被取消!");
        it.putExtras(data);
        this.setResult(RESULT_CANCELED, it);
        super.onBackPressed();
        this.finish();
    }

    SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Forwards each reading's sensor type and values unchanged; this runs while
            // registered, between onResume and onPause.
            overlapFragment.pushSensorData(sensorEvent.sensor.getType(), sensorEvent.values);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };


    //  工具方法，根据手机分辨率从dp转为px
    private int dip2px(float dpValue) {
        // densityDpi / 160 gives px per dp, and the cast truncates: at 480 dpi, 8dp gives 24px; at
        // 420 dpi the scale is 2.625, so 8dp gives 21px.
        final float scale = getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale);
    }

}
