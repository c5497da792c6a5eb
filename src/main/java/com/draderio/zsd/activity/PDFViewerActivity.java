/*
 * Shows a PDF that arrives in the launching intent as a Base64 string. onCreate binds the views
 * and calls openPdfFromIntent. That method shows a loading dialog, then decodes the data and
 * writes it to a fixed file on a background thread. It then hands the path to openPdf on the UI
 * thread, which also sets the result code and a result extra for the caller. One Handler and one
 * HideDialogRunable hide the dialog either when loading ends or after a ten-second timeout;
 * hideLoading copes with being called by both.
 */
package com.draderio.zsd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.pdf_vudroid.PDFView;
import com.ralvetec.pdf_vudroid.listener.OnPageChangeListener;
import com.draderio.zsd.R;
import com.draderio.zsd.dialog.LoadingDialog;
import com.draderio.zsd.utils.Base64;
import com.draderio.zsd.utils.ErrorHandle;
import com.draderio.zsd.utils.FileUtils;

import java.io.File;

/**
 * Description:pdf浏览器
 * <p>
 */
public class PDFViewerActivity extends Activity implements View.OnClickListener {

    public static String TAG = "PDFViewerActivity";

    private PDFView pdfView = null;
    private TextView titleView;

    // 用于显示正在加载中的对话框
    private LoadingDialog loadingDialog = null;
    /**
     * Created during construction on the main thread, so both the timeout and the completion post
     * run hideLoading on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Ten seconds in milliseconds; after this the dialog is hidden even if decoding or rendering
     * has not finished.
     */
    private final int dialogTimeout = 10 * 1000;
    /**
     * A single shared instance serves both the timeout and the completion post; the second run
     * finds the dialog not showing and does nothing.
     */
    private HideDialogRunable hideDialogRunnable = new HideDialogRunable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        findViewById(R.id.closeReader).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titleTv);
        // Bar colouring needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor and setNavigationBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.actionbar_background_dark));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.actionbar_background_dark));
        }
        // Called last, so pdfView and titleView are already bound when the loading path touches
        // them.
        openPdfFromIntent(getIntent());
    }


    private void openPdfFromIntent(Intent intent) {
        showLoading();
        // The timeout is posted before any work starts. When data is empty, writeBase64ToFile
        // returns an empty path, nothing is posted back, and this timeout is what hides the
        // dialog.
        handler.postDelayed(hideDialogRunnable, dialogTimeout);
        final String data = intent.getStringExtra("data");
        String docName = intent.getStringExtra("docName");
        String title = intent.getStringExtra("title");
        // The title view keeps its layout visibility unless a non-empty title extra is supplied.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        try {
            // Decoding and writing the file run off the UI thread; only openPdf, which touches the
            // view, is posted back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String pdfPath = writeBase64ToFile(data);
                    // An empty path means there was no data or the write failed; in that case no
                    // result is set here.
                    if (!TextUtils.isEmpty(pdfPath)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // A true return sets RESULT_OK with a success message in the
                                // result extra; otherwise RESULT_CANCELED with a failure message.
                                if (openPdf(pdfPath)) {
                                    intent.putExtra("result", "打开pdf成功");
                                    PDFViewerActivity.this.setResult(RESULT_OK, intent);
                                } else {
                                    intent.putExtra("result", "打开pdf失败");
                                    PDFViewerActivity.this.setResult(RESULT_CANCELED, intent);
                                }
                                // Hides the dialog as soon as loading ends; the pending timeout
                                // still runs later and finds nothing to hide.
                                handler.post(hideDialogRunnable);
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception e) {
            // Only failures in creating or starting the thread land here; errors inside the worker
            // are caught by writeBase64ToFile and openPdf themselves.
            handler.post(hideDialogRunnable);
            ErrorHandle.handle(TAG, e);
        }
    }

    /**
     * Description:将base64字符串保存为pdf文件
     */
    private String writeBase64ToFile(String data) {

        // Returns the absolute path of the written file, or an empty string on empty input, on a
        // failed write, or on any exception such as malformed Base64.
        try {
            if (TextUtils.isEmpty(data)) {
                return "";
            }

            byte[] dataByte = Base64.decode(data);
            File dir = FileUtils.getStorageDir(getApplicationContext());

            // Fixed file name in the app storage directory, so each load replaces the previous
            // document; TestActivity reads the same path.
            File pdfFile = new File(dir, "sample.pdf");
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            boolean result = FileUtils.writeToFile(dataByte, pdfFile.getAbsolutePath());
            if (result) {
                return pdfFile.getAbsolutePath();
            }
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }
        return "";
    }

    /**
     * Description:打开pdf文档
     */
    private boolean openPdf(String pdfPath) {

        // Returns false for an empty path or when setting up the view throws; such exceptions are
        // logged through ErrorHandle.
        try {
            if (!TextUtils.isEmpty(pdfPath)) {
                File file = new File(pdfPath);
                if (file.isFile() && file.exists()) {
                    pdfView.a(file).a(1)
                            .a(new OnPageChangeListener() {
                                @Override
                                public void a(int page, int pageCount) {
                                    // Shows the callback's page and page count as "page /
                                    // pageCount" in a short toast.
                                    Toast.makeText(getApplicationContext(), page + " / " + pageCount, Toast.LENGTH_SHORT).show();
                                }
                            }).a();
                }
                return true;
            }
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // The close button behaves exactly like the system back key.
        if (R.id.closeReader == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // After super.onBackPressed the activity is finishing, so hideLoading only drops the
        // dialog reference.
        super.onBackPressed();
        hideLoading();
        loadingDialog = null;
    }


    /**
     * 显示个正在加载中的对话框
     */
    public void showLoading() {
        // Creates the dialog once and reuses it; while finishing it only clears the reference. The
        // back key may cancel the dialog, but a tap outside may not.
        try {
            if (isFinishing()) {
                loadingDialog = null;
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelableByBack(true);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏个正在加载中的对话框
     */
    public void hideLoading() {
        // Dismisses only a dialog that is currently showing, so calls after the first one do
        // nothing.
        try {
            if (isFinishing()) {
                loadingDialog = null;
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted through the shared handler for both the timeout and the completion paths.
     */
    private class HideDialogRunable implements Runnable {

        @Override
        public void run() {
            hideLoading();
        }
    }
}
