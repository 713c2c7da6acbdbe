/*
 * Feeds a gallery with an endless, wrapping sequence of ad items. Each item is either a ready-made
 * View, which is placed into a container, or an AdInfo, whose picture is drawn from an assets path
 * or from a cached file. When an AdInfo's picture is flagged as updated, or no usable local copy
 * exists, getView shows a progress bar and starts a background DownloadTask. That task decodes the
 * remote image, writes it as a JPEG under adPath, records the new path through AdLogic and then
 * draws it. loadingViews marks image views that have a download in flight, and boundIds lets a
 * finished download check that its view still shows the same ad.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.ui.base.glide.GlideOptions;
import com.veldanix.jmb.logic.message.db.AdLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.utils.BitmapUtils;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter<T extends Object> extends BaseAdapter {
    /**
     * Cache directory for downloaded ad images, on external storage by default. The constructor
     * replaces it with the app's internal files directory when external storage is not mounted,
     * and because the field is static that change affects every adapter instance.
     */
    public static String adPath = FileUtils.getExternalDir().getAbsolutePath() + "/jmb/ad/";
    private final String tag = "GalleryAdapter";
    private List<T> items;
    private Context context;
    private GlideImageService imageLoader;
    /**
     * Image views that have a running download, keyed to the ad id. The background task adds the
     * entry and its completion callback removes it, and the map is cleared whenever the item list
     * changes.
     */
    private Map<View, String> loadingViews = new HashMap<>();
    /**
     * Ad id each image view is currently bound to.
     */
    private Map<View, String> boundIds = new HashMap<>();
    /**
     * Holder for the row being bound; it is reassigned on every getView call, so it only has
     * meaning within that call.
     */
    private GalleryAdapter.ViewHolder viewHolder;

    public GalleryAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        imageLoader = new GlideImageService();
        loadingViews.clear();
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            adPath = this.context.getApplicationContext().getFilesDir().getAbsolutePath() + "/jmb/ad/";
        }
    }

    /**
     * Replaces the data and forgets the in-flight markers, so recycled views can start downloads
     * for the new items.
     */
    public void setItems(List<T> list) {
        this.items = list;
        this.loadingViews.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a third-party ad view through an unchecked cast, so the list must be able to hold
     * View objects; getView then renders the view with the native-ad layout.
     */
    public void addView(View v) {
        this.items.add((T) v);
        this.loadingViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports an effectively endless count so the gallery can scroll forever; getItem wraps
        // the position with modulo. An empty items list reports no rows at all.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Two row layouts, one for View items and one for pictures, so convertView recycling never
     * hands a picture row to a View item or the reverse.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for View items and 1 for anything else; this must agree with the branch in
        // getView that inflates the layout.
        return getItem(position) instanceof View ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Wraps the endless position onto the list: with 3 items, position 7 gives 7 % 3 = 1, the
        // second item. getCount reports 0 for an empty list, so no position reaches this line in
        // that case.
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        // The raw, unwrapped position is used as the id, so the same item gets a different id on
        // each lap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item's runtime type chooses both the layout that is inflated and the binding path
        // taken below.
        Object item = getItem(position);
        // A new row is inflated for each item kind and its child views are cached in the tag;
        // recycled rows of the same view type reuse them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (item instanceof View) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_native_ad, null);
                viewHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.native_ad_container);

            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ad_view, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_view);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item instanceof View) {
            // 第三方广告
            View ad = (View) item;
            // This container already shows this exact ad view, so there is nothing to rebind.
            if (viewHolder.frameLayout.getChildCount() > 0 && viewHolder.frameLayout.getChildAt(0) == ad) {
                return convertView;
            } else {
                if (viewHolder.frameLayout.getChildCount() > 0) {
                    viewHolder.frameLayout.removeAllViews();
                }
                // A View can have only one parent, so the ad is detached from whatever container
                // held it before, such as another recycled row. Adding it while it is still
                // attached would throw IllegalStateException.
                if (ad.getParent() != null) {
                    ViewGroup parent1 = (ViewGroup) ad.getParent();
                    parent1.removeView(ad);
                }
                viewHolder.frameLayout.addView(ad);
            }
        } else {
            AdInfo ad = (AdInfo) getItem(position);
            // Records which ad this image view now shows, so a download that finishes later for an
            // earlier ad on the same recycled view does not draw over it.
            boundIds.put(viewHolder.imageView, ad.getId());
            try {
                if (!TextUtils.isEmpty(ad.getLocalPath()) && ad.getLocalPath().startsWith("assets://")) {//检测本地图片（assets路径）
                    InputStream is = this.context.getAssets().open(ad.getLocalPath().substring(9));
                    if (is != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapUtils.decodeSampledBitmap(ad.getLocalPath(), 450 * 432);
                        } catch (OutOfMemoryError e1) {
                            // An OutOfMemoryError while decoding is caught, and the row simply
                            // stays without a picture.
                            e1.printStackTrace();
                        }
                        if (bitmap != null) {
                            loadImage(viewHolder.imageView, bitmap);
                        }
                    }
                } else if (!StringUtils.isEmpty(ad.getLocalPath()) && new File(ad.getLocalPath()).exists()) {//检测是否已存在缓存文件
                    // Otherwise a cached file is used, provided its path still exists on disk.
                    loadImage(viewHolder.imageView, new File(ad.getLocalPath()));
                }
            } catch (Exception e) {
                Logger.e(tag, e);
            }
            //需要更新或者本地没有
            if (ad.isPicUpdated() || StringUtils.isEmpty(ad.getLocalPath()) || !ad.getLocalPath().startsWith("assets://") && !new File(ad.getLocalPath()).exists()) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                //异步任务
                if (!loadingViews.containsKey(viewHolder.imageView)) {
                    // THREAD_POOL_EXECUTOR lets downloads for several rows run in parallel instead
                    // of queuing on AsyncTask's serial default executor.
                    new DownloadTask(viewHolder.imageView, viewHolder.progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AdInfo[]{ad});
                }
            }
        }

        return convertView;
    }

    /**
     * 加载图片（Bitmap 或本地文件）
     * @param imageView
     * @param file
     */
    private void loadImage(ImageView imageView, Object file) {
        // Draws a Bitmap (wrapped in a BitmapDrawable) or a File through the Glide service with a
        // rounded-corner option of 25. An object of any other type draws nothing, and null returns
        // at once.
        if (file == null)
            return;
        if(file instanceof Bitmap) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), (Bitmap) file);
            imageLoader.setRequestOptions(GlideOptions.roundedCornerOptions(25, -1, -1))
                    .loadDrawable(context, imageView, drawable);
        } else if(file instanceof File) {
            File f = (File) file;
            imageLoader.setRequestOptions(GlideOptions.roundedCornerOptions(25, -1, -1))
                    .loadFile(context, imageView, f);
        }
    }

    /**
     * Cached child views of one row: native ad rows set only frameLayout, and picture rows set
     * only imageView and progressBar.
     */
    class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        FrameLayout frameLayout;
    }

    private class BitmapLoadTask extends AsyncTask {
        private ImageView imageView;
        private ProgressBar progressBar;
        private AdInfo ad;

        public BitmapLoadTask(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadBitmap((AdInfo[]) params);
        }

        protected BitmapDrawable downloadBitmap(AdInfo... params) {
            ad = params[0];
            loadingViews.put(imageView, ad.getId());
            BitmapDrawable drawable = null;
            try {
                if (StringUtils.isEmpty(ad.getDownloadUrl())) {
                    return null;
                }
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(ad.getDownloadUrl(), 450 * 432);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                    File file = new File(adPath);
                    boolean dir = file.exists() ? true : file.mkdirs();
                    if (dir) {
                        String urlStr = ad.getDownloadUrl().substring(ad.getDownloadUrl().lastIndexOf("/") + 1, ad.getDownloadUrl().lastIndexOf("."));
                        File imageFile = new File(adPath + urlStr.trim() + "_" + ".img");
                        boolean fileReady = !imageFile.exists() ? imageFile.createNewFile() : true;
                        if (fileReady) {
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                                fos.close();
                                AdLogic.getInstance().updateLocalPath(ad, imageFile.getAbsolutePath());
                                ad.setPicUpdated(false);
                                ad.setLocalPath(imageFile.getAbsolutePath());
                            }
                        }
                    }
                } else {
                    drawable = null;
                }
            } catch (Exception e1) {
                Logger.e(tag, e1);
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapLoaded((BitmapDrawable) result);
        }

        protected void onBitmapLoaded(BitmapDrawable drawable) {
            super.onPostExecute(drawable);
            if (drawable != null) {
                loadImage(imageView, drawable);
                imageView.setTag(drawable);
            }
            progressBar.setVisibility(View.GONE);
            loadingViews.remove(imageView);
        }

    }

    /**
     * Downloads one AdInfo picture in the background. doInBackground decodes the remote image,
     * saves it and returns the file, and onPostExecute then runs on the UI thread to draw it and
     * hide the progress bar. The views held here belong to the row the task was started for, and
     * that row may have been rebound to another ad since.
     */
    private class DownloadTask extends AsyncTask {
        private ImageView imageView;
        private ProgressBar progressBar;
        private AdInfo ad;

        public DownloadTask(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadAd((AdInfo[]) params);
        }

        protected File downloadAd(AdInfo... params) {
            ad = params[0];
            loadingViews.put(imageView, ad.getId());
            try {
                if (StringUtils.isEmpty(ad.getDownloadUrl())) {
                    return null;
                }
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(ad.getDownloadUrl(), 450 * 432);
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    File file = new File(adPath);
                    boolean dir = file.exists() ? true : file.mkdirs();
                    if (dir) {
                        // The file name is the part of the URL between the last '/' and the last
                        // '.': for .../ads/banner01.png the cache file is adPath +
                        // "banner01_.img". A URL with no '.' after its last '/' makes substring
                        // throw, and the catch below logs it and returns null.
                        String urlStr = ad.getDownloadUrl().substring(ad.getDownloadUrl().lastIndexOf("/") + 1, ad.getDownloadUrl().lastIndexOf("."));
                        File imageFile = new File(adPath + urlStr.trim() + "_" + ".img");
                        // An existing file with the same name is overwritten rather than reused.
                        boolean fileReady = !imageFile.exists() ? imageFile.createNewFile() : true;
                        if (fileReady) {
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            // Writes a JPEG at quality 100. Only after a successful write are the
                            // stored path, the updated flag and the in-memory path changed, so the
                            // next getView reads the file instead of downloading again.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                                fos.close();
                                AdLogic.getInstance().updateLocalPath(ad, imageFile.getAbsolutePath());
                                ad.setPicUpdated(false);
                                ad.setLocalPath(imageFile.getAbsolutePath());
                            }
                        }
                        return imageFile;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e1) {
                Logger.e(tag, e1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onDownloaded((File) result);
        }

        protected void onDownloaded(File file) {
            super.onPostExecute(file);
            // Draws only if the view is still bound to the ad this task fetched; otherwise a
            // recycled row could show the wrong picture. The progress bar and the busy marker are
            // reset in either case.
            if (file != null && TextUtils.equals(ad.getId(), boundIds.get(imageView))) {
                loadImage(imageView, file);
            }
            progressBar.setVisibility(View.GONE);
            loadingViews.remove(imageView);
        }

    }
}
