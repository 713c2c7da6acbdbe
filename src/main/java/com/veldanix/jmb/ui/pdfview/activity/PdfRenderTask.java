/*
 * Renders every page of a local PDF to bitmaps on a background thread, saves them to the album,
 * and reports the outcome to the caller's Handler. onPreExecute shows a progress view on the UI
 * thread. doInBackground passes the string arguments to renderPages, and onPostExecute hands the
 * resulting list, or null on any failure, to handleResult. handleResult hides the loading view and
 * posts SAVE_SUCCESS with the bitmaps or SAVE_FAILED with a message. The context is cast to
 * BasicActivity in both UI callbacks, so it must be one.
 */
package com.veldanix.jmb.ui.pdfview.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 将pdf逐页渲染为图片并保存到相册，结果通过Handler通知界面
 */
public class PdfRenderTask extends AsyncTask{

    private static final String TAG = "a";

    /**
     * Used for display metrics, for the album save, and for the BasicActivity cast in the UI
     * callbacks.
     */
    private Context context;

    /**
     * Receives exactly one message per run, built in handleResult.
     */
    private Handler handler;

    public PdfRenderTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BasicActivity) context).showProgress("正在处理，请稍等。。。");
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The varargs array passed to execute is cast to String[]; only its first element, the PDF
        // path, is read.
        return renderPages((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((List<Bitmap>) o);
    }

    /**
     * Returns null when the path is empty, the file is missing, the document has no pages, or
     * anything throws; otherwise it returns the bitmaps in page order after they have been saved.
     */
    protected List<Bitmap> renderPages(String... strings) {
        String path = strings[0];
        if (TextUtils.isEmpty(path)){
            return null;
        }
        // Declared outside the try so the finally block can close the descriptor and renderer on
        // every exit, including the early returns.
        ParcelFileDescriptor pfd = null;
        PdfRenderer renderer = null;
        try {
            File pdfFile = new File(path);
            if (!pdfFile.exists()){
                return null;
            }
            pfd=ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer=new PdfRenderer(pfd);

            final int pageCount = renderer.getPageCount();
            if (pageCount <= 0){
                return null;
            }
            List<Bitmap> bitmaps = new ArrayList<>();
            for (int i=0; i < pageCount; i++){
                PdfRenderer.Page pdfPage = renderer.openPage(i);
                // Converts PDF points (1/72 inch) to pixels, with the integer division done first:
                // at densityDpi 480 the factor is 480/72 = 6, so a 612-point-wide page becomes
                // 3672 px; at 160 dpi the factor is 2.
                int width = context.getResources().getDisplayMetrics().densityDpi / 72 * pdfPage.getWidth();
                int height = context.getResources().getDisplayMetrics().densityDpi / 72 * pdfPage.getHeight();
                Bitmap mBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(mBitmap);
                // Fills with white first so areas the page leaves transparent end up white in the
                // saved image.
                mCanvas.drawColor(Color.WHITE);
                mCanvas.drawBitmap(mBitmap, 0f, 0f, null);
                pdfPage.render(mBitmap, new Rect(0,0,width,height),null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                bitmaps.add(mBitmap);
                // The page is closed before the next openPage, because PdfRenderer allows only one
                // page open at a time.
                pdfPage.close();
            }
            if (bitmaps.size() == 0){
                return null;
            }
            // The save runs on the background thread before returning, so by the time SAVE_SUCCESS
            // is posted the album write has already been attempted.
            FileUtils.saveBitmapsToAlbum(context, bitmaps);

            return bitmaps;
        } catch (Exception fnfe) {
            fnfe.printStackTrace();
            return null;
        } finally {
            if (renderer != null){
                try {
                    renderer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pfd != null){
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; a null list is the single failure signal from
     * renderPages.
     */
    protected void handleResult(List<Bitmap> bitmaps) {
        super.onPostExecute(bitmaps);
        ((BasicActivity) context).hideLoading();
        Message msg = handler.obtainMessage();
        if (bitmaps == null){
            msg.what = ReadPdfActivity.SAVE_FAILED;
            msg.obj = "转换失败，请重试";
        } else {
            msg.what = ReadPdfActivity.SAVE_SUCCESS;
            msg.obj = bitmaps;
        }
        handler.sendMessage(msg);
    }



    /**
     * Writes each bitmap as a quality-100 JPEG named by the current millisecond into the download
     * folder, recycling a bitmap once its stream is closed, then broadcasts a media scan for the
     * folder.
     */
    private void saveImages(List<Bitmap> bitmaps) {
        File dir = new File(FileUtils.getExternalDir().getAbsolutePath() + "/jmb/download");

        for (int i=0; i < bitmaps.size(); i++){
            if (!dir.exists()){
                dir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File localFile = new File(dir, fileName);
            Log.d(TAG, "图片全路径localFile = " + dir.getAbsolutePath() + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(localFile);
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(fos!=null){
                    try {
                        fos.close();
                        bitmaps.get(i).recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dir.getPath()))));
        Log.d(TAG, "已保存到手机相册");
    }
}
