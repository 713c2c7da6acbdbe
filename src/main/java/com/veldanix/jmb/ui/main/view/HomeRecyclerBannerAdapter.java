/*
 * Feeds the looping banner with ad items: AdInfo objects are drawn as images loaded by Glide from
 * their download URL, and a single native ad View is moved into the page that stands for it.
 * getItemCount and getItem turn a list of two or more items into an effectively endless range by
 * reporting Integer.MAX_VALUE and reducing each position modulo the list size. setNativeAdView and
 * clearAdViews edit the items and hand a copy back to the banner through setData, so setCallback
 * must supply the banner and callback before either is used.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veldanix.jmb.R;
import com.veldanix.jmb.ad.AdCallback;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.ui.base.glide.GlideOptions;
import com.veldanix.jmb.framework.ui.base.recycleview.MultiTypeRecycleViewAdapter;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.message.db.AdLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.BitmapUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页广告轮播
 */
public class HomeRecyclerBannerAdapter extends MultiTypeRecycleViewAdapter {


    /**
     * The VIEW_TYPE and ITEM_TYPE pairs share the values 0 and 1, so either pair can be compared
     * with getItemViewType.
     */
    public static final int VIEW_TYPE_IMAGE = 0;
    public static final int VIEW_TYPE_NATIVE = 1;


    //广告位
    public static final int ITEM_TYPE_IMAGE = 0;
    public static final int ITEM_TYPE_NATIVE = 1;

    HomeRecyclerBanner.OnPagerClickListener clickListener;
    private GlideImageService glideHelper;
    private HomeRecyclerBanner banner;
    private View nativeAdView;
    private Handler handler;
    private AdCallback callback;
    private final String TAG = "HomeRecyclerBannerAdapter";

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    private Map<View, String> loadingTasks = new HashMap<>();
    private Context context;
    /**
     * Field initializers run before the constructor body, so this external-storage path is set
     * first and initDownloadDir may then replace it.
     */
    public String downloadDir = FileUtils.getExternalDir().getAbsolutePath() + "/jmb/ad/";

    public void setCallback(AdCallback callback, HomeRecyclerBanner banner, int currentIndex) {
        this.callback = callback;
        this.banner = banner;
        this.currentIndex = currentIndex;
    }

    private int currentIndex = 0;


    public HomeRecyclerBannerAdapter(Context context, List data, AdapterItemListener
            adapterItemListener) {
        super(context, data, adapterItemListener);
        // context is assigned before initDownloadDir, which needs it for the fallback path.
        this.context = context;
        initDownloadDir();
    }


    private void initDownloadDir() {
        glideHelper = new GlideImageService();
        loadingTasks.clear();
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, the app's internal files directory is used
        // instead.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {//不能存储
            downloadDir = context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/jmb/ad/";
        }
    }

    public void setOnItemClickListener(HomeRecyclerBanner.OnPagerClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, final int position) {
        // position can be anything up to Integer.MAX_VALUE; getItem reduces it onto the list.
        int viewType = getItemViewType(position);
        Object object = getItem(position);

        if (viewType == ITEM_TYPE_IMAGE) {
            final AdInfo adInfo = (AdInfo) object;
            ImageView pagerImage = (ImageView) holder.convertView.findViewById(R.id.pic_view);
            ProgressBar progressBar = (ProgressBar) holder.convertView.findViewById(R.id.progress_bar);

            // The listener captures this adapter position and resolves it again on click, reaching
            // the same item through the modulo.
            pagerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPagerClick(getItem(position));
                    }
                }
            });

            String url = adInfo.getDownloadUrl();

            glideHelper.loadUrlWithOptions(context, pagerImage,
                    url, 25, R.drawable.ad_default, R.drawable.ad_default);
        } else {
            FrameLayout nativeAdcontainer = (FrameLayout) holder.convertView.findViewById(R.id.native_ad_container);
            ImageButton closeButton = (ImageButton) holder.convertView.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAdViews();
                }
            });

            // A recycled container may still hold the ad from an earlier bind, so it is emptied
            // before adding.
            if (nativeAdcontainer.getChildCount() > 0) {
                nativeAdcontainer.removeAllViews();
            }

            View view = nativeAdView;
            // A View may have only one parent and addView throws if it already has one; since many
            // positions map to the same native ad, it is detached from whichever page held it
            // before.
            if (nativeAdView.getParent() != null) {
                ViewGroup vp = (ViewGroup) nativeAdView.getParent();
                vp.removeView(nativeAdView);
            }
            nativeAdcontainer.addView(view);
        }
    }

    @Override
    public Object getItem(int position) {
        // For 3 items, position 301 gives 301 % 3 = 1, the second item; getItemCount reports 0 for
        // an empty list, so the RecyclerView binds no position that would divide by zero here.
        return items.get(position % items.size());
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        // A single item is not looped and cannot be swiped past itself; two or more report
        // Integer.MAX_VALUE so swiping seems endless.
        if (items.size() < 2) {
            return items.size();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public void setItems(List list) {
        super.setItems(list);
    }

    public void setNativeAdView(View adView) {
        // Does nothing before setItems has supplied a list, and nativeAdView then stays unset too.
        if (items == null) return;

        nativeAdView = adView;
        // Any earlier View is removed first, so the list holds at most one native ad, placed at
        // the end.
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof View) {
                iterator.remove();//去掉adView
            }
        }

        items.add(items.size(), adView);

        List dataList = new ArrayList<>();
        dataList.addAll(items);
        // banner.setData sets this adapter's items again from the copy, rebuilds the dots and
        // restarts scrolling; banner is null until setCallback runs.
        banner.setData(dataList);
    }


    public void clearAdViews() {
        callback.paused = true;

        Iterator it = items.iterator();
        while (it.hasNext()) {//去掉adView
            Object obj = it.next();
            if (obj instanceof View) {//去掉广告view
                it.remove();
            }
        }

        List dataList = new ArrayList<>();
        dataList.addAll(items);
        // With the ad removed, a list of fewer than two items stops looping and auto-scrolling.
        banner.setDataWithReset(dataList, true);//去掉广告view
        // handler is optional; without setHandler no message is sent.
        if (handler != null) {
            handler.sendEmptyMessage(302);//更新广告数据(删除广告)
        }
    }

    private void loadImage(ImageView image, Object source) {
        if (source == null) {
            return;
        }
        if (source instanceof Bitmap) {
            BitmapDrawable pic = new BitmapDrawable(context.getResources(), (Bitmap) source);
            glideHelper.setRequestOptions(GlideOptions.roundedCornerOptions(25, -1, -1))
                    .loadDrawable(context, image,
                            pic);
        } else if (source instanceof File) {
            File file = (File) source;
            glideHelper.setRequestOptions(GlideOptions.roundedCornerOptions(25, -1, -1))
                    .loadFile(context, image,
                            file);
        }
    }


    private class AdImageTask extends AsyncTask<AdInfo, Void, File> {
        private ImageView imageView;
        private ProgressBar progressBar;
        private AdInfo adInfo;

        public AdImageTask(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        protected File doInBackground(AdInfo... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(File res) {
            onImageReady(res);
        }

        /**
         * 在后台线程中执行，下载图片
         */
        protected File downloadImage(AdInfo... params) {
            adInfo = params[0];
            loadingTasks.put(imageView, adInfo.getId());
            try {
                if (StringUtils.isBlank(adInfo.getDownloadUrl())) return null;

                Bitmap ret = BitmapUtils.decodeSampledBitmap(adInfo.getDownloadUrl(), 360 * 540);
                if (ret != null) {
                    new BitmapDrawable(
                            HomeRecyclerBannerAdapter.this.context.getResources(), ret);
                    File dir = new File(downloadDir);
                    if (dir.exists() || dir.mkdirs()) {

                        String filename = adInfo.getDownloadUrl().substring(adInfo.getDownloadUrl().lastIndexOf("/") + 1,
                                adInfo.getDownloadUrl().lastIndexOf("."));
                        File file = new File(downloadDir + filename.trim() + "_" + ".img");
                        if (file.exists() || file.createNewFile()) {
                            FileOutputStream fos = new FileOutputStream(file);
                            if (ret.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                                fos.flush();
                                fos.close();
                                AdLogic.getInstance().updateLocalPath(adInfo, file.getAbsolutePath());
                                adInfo.setPicUpdated(false);//图片没有更新
                                adInfo.setLocalPath(file.getAbsolutePath());
                            }
                        }
                        return file;//图片已更新
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            return null;
        }


        /**
         * 在UI线程中执行，替换图片
         */
        protected void onImageReady(File res) {
            super.onPostExecute(res);
            if (res != null) {
                loadImage(imageView, res);
            }
            progressBar.setVisibility(View.GONE);
            loadingTasks.remove(imageView);
        }
    }
}
