/*
 * Test screen that makes sure a bundled sample PDF exists in app storage and loads it into a
 * PDFView when button1 is tapped. When the file is missing, onCreate starts copyAssetToFile on a
 * background thread. onClick reads the same sample.pdf path that PDFViewerActivity writes to.
 * onCreate also logs toDirectoryPath for two sample ids.
 */
package com.draderio.zsd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvetec.pdf_vudroid.PDFView;
import com.ralvetec.pdf_vudroid.listener.OnPageChangeListener;
import com.draderio.zsd.R;
import com.draderio.zsd.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TestActivity extends Activity implements View.OnClickListener {


    PDFView pdfView;

    /**
     * Zero-pads the id to ten digits and splits it into two-digit segments, each followed by the
     * separator. For example, 59057 becomes 0000059057, then 00/00/05/90/57/ when the separator is
     * "/". A null id returns an empty string.
     */
    public String toDirectoryPath(Integer id) {
        String path = "";
        if (id == null) {
            return path;
        }

        String pathId = String.format("%010d", id);
        String result = "", pathTemp = "";
        int index = 0, addIndex = 2;
        // The loop stops once fewer than two characters remain; for ten digits that is after five
        // segments (index 0, 2, 4, 6, 8).
        while (index <= pathId.length() - addIndex) {
            pathTemp = pathId.substring(index, index + addIndex);
            result += pathTemp + File.separator;
            index += addIndex;
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        File dir = FileUtils.getStorageDir(getApplicationContext());
        File pdfFile = new File(dir, "sample.pdf");
        // Copies only when the file is missing, so an existing file is kept, including one written
        // by PDFViewerActivity.
        if (!pdfFile.exists()) {
            copyAssetToFile(pdfFile);
        }
        ((Button) findViewById(R.id.button1)).setOnClickListener(this);
        // With "/" as the separator, 58492 logs as 00/00/05/84/92/.
        Log.e("asadasdadsa", "59057: " + toDirectoryPath(59057)
                + ", 58492: " + toDirectoryPath(58492));

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button1) {
            File dir = FileUtils.getStorageDir(getApplicationContext());
            File pdfFile = new File(dir, "sample.pdf");
            // Reads the same sample.pdf path that onCreate copies into.
            pdfView.a(pdfFile)
                    .a(1)
                    .a(new OnPageChangeListener() {
                        @Override
                        public void a(int page, int pageCount) {
                            Toast.makeText(getApplicationContext(), page + " / " + pageCount, Toast.LENGTH_SHORT).show();
                        }
                    }).a();
        }

    }


    /**
     * Copies the bundled asset in 8192-byte chunks. A failed copy deletes the partial file, so the
     * next start copies again.
     */
    private void copyAssetToFile(final File file) {
        new Thread(new Runnable() {
            public void run() {
                // Try-with-resources closes both streams before the catch runs, so the delete acts
                // on a closed file.
                try (InputStream in = getAssets().open("sample.pdf");
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int c;
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                } catch (IOException ignore) {
                    file.delete();
                }
            }
        }).start();
    }

}
