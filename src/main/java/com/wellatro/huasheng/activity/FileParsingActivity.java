/*
 * Previews a PDF from savePath and, on import, returns the key under which the page pictures sit
 * in BaseApplication.aCache. The key is dir plus name. If the cache already holds a non-empty list
 * under that key, the key is returned at once. Otherwise FileUtil.parserPdf renders the pages in a
 * background task and returns the key. Progress flows through praserHandler: a non-zero what is
 * the page being saved, and zero closes the dialog.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows a PDF (extras dir, name, savePath) and on import turns its pages into pictures; the result
 * extra "base64" is the aCache key of the page list.
 */
@ContentView(R.layout.fragment_file_pre)
public class FileParsingActivity extends BaseActivity {

    @ViewInject(R.id.pdf_view)
    private PDFView pdfView;
    public static final String PATHS_KEY = "paths";
    public static final String FILEID_KEY = "fileId";

    private String dir;
    private String name;
    private String savePath;
    private String base64Key;
    /**
     * Page count from the PDF view's load callback; it is used only in the progress toast and
     * reads 0 until loading completes.
     */
    private int count;

    @Override
    protected void init(Bundle savedInstanceState) {
        try {
            dir = getIntent().getStringExtra("dir");
            name = getIntent().getStringExtra("name");
            savePath = getIntent().getStringExtra("savePath");
        } catch (AssertionError e) {
            Toast.makeText(FileParsingActivity.this, "解析失败", Toast.LENGTH_SHORT);
            return;
        }
        // Created on the main thread, so messages that parserPdf sends from the background task
        // are handled here and may show toasts and close the dialog.
        praserHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what carries the page number being saved; for example, page 3 of a 10-page file
                // puts 3 and 10 into the toast, and 0 means finished.
                if (msg.what != 0) {
                    int count = msg.what;
                    Util.showTextToast(BaseApplication.getApplication(), "正在保存第" + count + "张图片总过" + FileParsingActivity.this.count + "张");
                } else {
                    ProgressUtil.getInstance().dismissDialog();
                }
            }
        };
        // 显示过渡dialog
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        // The dialog opened above stays up until loadComplete fires.
        pdfView.fromFile(new File(savePath))
                .defaultPage(1)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        Util.showTextToast(BaseApplication.getApplication(), page + "/" + pageCount + "页");
                    }
                }).swipeVertical(true).onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbPages) {
                FileParsingActivity.this.count = nbPages;
                //移除过渡dialog
                ProgressUtil.getInstance().dismissDialog();
            }
        }).load();
    }

    private Handler praserHandler;

    @Event({R.id.back_lyt, R.id.import_lyt})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lyt:
                finish();
                break;
            case R.id.import_lyt:
                // Cached page lists are keyed by this same concatenation, so the same dir and name
                // always map to the same entry.
                String fileId = dir + name;
                List<String> strings = (List<String>) BaseApplication.aCache.getAsObject(fileId);
                if (strings != null && strings.size() > 0) {
                    strings.clear();
                    base64Key = fileId;
                    setResult();
                } else {
                    // Rendering pages is slow, so it runs off the main thread. setResult waits for
                    // onPostExecute, which runs on the main thread after parserPdf has returned
                    // the key.
                    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected void onPostExecute(Object o) {
                            setResult();
                            super.onPostExecute(o);
                        }

                        @Override
                        protected void onPreExecute() {
                            ProgressUtil.getInstance().showDialog(fragmentManager, "");
                            Util.showTextToast(BaseApplication.getApplication(), "准备保存图片总过");
                            super.onPreExecute();
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            Log.e("2asd", "doInBackground: " );
                            // parserPdf both saves the pages and reports progress to
                            // praserHandler; its return value becomes the result key.
                            base64Key = FileUtil.parserPdf(savePath, dir, name,praserHandler);
                            return null;
                        }
                    };
                    task.execute();
                }
                break;
        }
    }

    private void setResult() {
        Intent i = new Intent();
        // The caller gets RESULT_OK with whatever base64Key holds, including null if parserPdf
        // returned null.
        i.putExtra("base64", base64Key);
        setResult(RESULT_OK, i);
        finish();
    }

}
