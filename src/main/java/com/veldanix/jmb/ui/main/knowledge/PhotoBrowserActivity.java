/*
 * Shows a full-screen pager of photos passed in the Intent as a BrowserPhotoInfo, opening at the
 * photo marked active. Each page is a PhotoView that Glide fills either from a URL or, for entries
 * of type "1", from Base64-decoded bytes; tapping a photo closes the screen. loadedStates records
 * which pages Glide has finished. Together with currentIndex it decides whether the center image
 * shows a spinning loading icon, nothing, or an error icon. The save button first asks for storage
 * permission; once granted, the primary page's image is saved to the album as a bitmap, or for a
 * GIF it is downloaded again on a background thread and written to external storage, with the
 * outcome shown in a dialog.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.healthknowledge.model.BrowserPhoto;
import com.veldanix.jmb.logic.healthknowledge.model.BrowserPhotoInfo;
import com.veldanix.jmb.ui.main.view.photoview.PhotoView;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoBrowserActivity extends BasicActivity implements View.OnClickListener,
        PermissionHelper.PermissionCallback {


    /**
     * The src of the photo marked active; it is used only to find the starting index.
     */
    private String currentSrc = "";// the path of the image is current
    private List<BrowserPhoto> photos = new ArrayList<BrowserPhoto>();// the photo list
    private ImageView crossImage;// cross button
    private TextView photoOrderText;// the number of the current images/the total number of the images
    private ImageView centerImage;// the center image, shows loading or error state
    private TextView saveText;// the button of save
    private PhotoViewPager pager;
    private ObjectAnimator loadingAnimator;
    private BrowserPhotoInfo photoInfo;
    private View currentView;
    /**
     * One slot per photo, holding the photo's own index once Glide reports it ready and -1
     * otherwise, so page i is loaded exactly when loadedStates[i] == i; after page 2 loads, slot 2
     * holds 2, and it goes back to -1 when the pager destroys that page.
     */
    private int[] loadedStates = null;

    /**
     * 0~(photos.size-1) : 图片的索引, 准备加载或者已经加载完成
     * -1 : 没有加载或者加载失败
     */

    /**
     * 当前显示的图片的索引
     */
    private int currentIndex = -1;

    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_browser);
        permissionHelper = new PermissionHelper(this);

        // The Intent must carry a BrowserPhotoInfo whose active index falls inside its image list;
        // otherwise these lines throw and the activity fails to start.
        photoInfo = (BrowserPhotoInfo) getIntent().getSerializableExtra("browserPhotoInfo");
        photos = photoInfo.getImgs();
        currentSrc = photos.get(photoInfo.getActive()).getSrc();

        // Sized once from the same list the adapter counts, so every position passed to markLoaded
        // or markUnloaded is in range.
        loadedStates = new int[photos.size()];
        resetLoadedStates();

        photoOrderText = (TextView) this.findViewById(R.id.photoOrderTv);
        saveText = (TextView) this.findViewById(R.id.saveTv);
        saveText.setOnClickListener(this);

        centerImage = (ImageView) this.findViewById(R.id.centerIv);
        crossImage = (ImageView) this.findViewById(R.id.crossIv);
        crossImage.setVisibility(View.GONE);
        crossImage.setOnClickListener(this);

        // 15dp of space between two pages, in pixels
        pager = (PhotoViewPager) this.findViewById(R.id.pager);
        pager.setPageMargin((int) (15 * getResources().getDisplayMetrics().density));

        // page adapter that loads each photo
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // An entry that is null or has an empty src gets no view at that position.
                if (photos.get(position) == null
                        || TextUtils.isEmpty(photos.get(position).getSrc()))
                    return null;

                PhotoView photoView = new PhotoView(PhotoBrowserActivity.this);
                // A tap anywhere on the photo closes the browser.
                photoView.setOnPhotoTapListener((view, x, y) -> finish());
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // For Base64 entries the src string is decoded and Glide loads the raw bytes;
                // other entries are loaded from the src string as given.
                Glide.with(PhotoBrowserActivity.this)
                        .load(isBase64Photo(photos.get(position)) ?
                                Base64.decode(photos.get(position).getSrc(), Base64.DEFAULT) :
                                photos.get(position).getSrc())
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target target, boolean isFirstResource) {
                                // The pager also loads pages next to the current one, so only the
                                // current page's failure changes the center icon; returning false
                                // lets Glide carry on with its normal handling of the target.
                                if (position == currentIndex) {
                                    hideLoading();
                                    showLoadError();
                                }

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model,
                                                           Target target, DataSource dataSource, boolean isFirstResource) {
                                // Glide passes the resource untyped here; it is cast to Drawable
                                // and handled in onImageReady.
                                return onImageReady((Drawable) resource, model, target,
                                        dataSource, isFirstResource);
                            }

                            public boolean onImageReady(Drawable resource, Object model,
                                                        Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                // Marked even when the page is off screen, so selecting it later
                                // in onPageSelected skips the spinner.
                                markLoaded(position);
                                if (position == currentIndex) {
                                    hideLoading();
                                }

                                return false;
                            }
                        }).into(photoView);

                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page the pager discards loses its loaded mark, so coming back to it shows the
                // spinner until Glide reports it again.
                markUnloaded(position);
                container.removeView((View) object);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // Tracks the view of the primary page, which saveCurrentImage reads.
                currentView = (View) object;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // Falls back to the first page when the active src matches no photo.
        currentIndex = findCurrentIndex() == -1 ? 0 : findCurrentIndex();
        pager.setCurrentItem(currentIndex);
        pager.setTag(currentIndex);

        // Glide usually has not finished yet at this point, so the slot is still -1 and the
        // spinner shows until the first ready callback hides it.
        if (loadedStates[currentIndex] != currentIndex) {
            showLoading();
        }

        // The counter is 1-based, so index 0 of five photos shows "1/5".
        photoOrderText.setText((currentIndex + 1) + "/" + photos.size());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The spinner shows only if Glide has not yet finished the newly selected page.
                if (loadedStates[position] != position) {
                    showLoading();
                } else {
                    hideLoading();
                }

                currentIndex = position;
                photoOrderText.setText((position + 1) + "/" + photos.size());
                pager.setTag(position);
            }
        });
    }

    private boolean isBase64Photo(BrowserPhoto browserPhoto) {
        // Base64 entries are recognised by type "1"; a null photo is never treated as Base64.
        return browserPhoto != null && TextUtils.equals("1", browserPhoto.getType());
    }

    private int findCurrentIndex() {
        // Matches by src with equals, so with duplicate srcs the first matching index wins.
        if (photos == null || currentSrc == null) return -1;

        for (int i = 0; i < photos.size(); ++i) {
            if (currentSrc.equals(photos.get(i).getSrc())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.saveTv) {
            // Saving only happens in onGranted after the storage permission is granted; onDenied
            // does nothing.
            permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
        }
    }

    private void showLoading() {
        centerImage.setVisibility(View.VISIBLE);
        centerImage.setImageResource(R.drawable.loading);
        // The animator is created once and reused: one full turn every 2000 ms, repeated until
        // cancelled. On API 18 and above, setAutoCancel cancels any other animator on the same
        // target and property when this one starts.
        if (loadingAnimator == null) {
            loadingAnimator = ObjectAnimator.ofFloat(centerImage, "rotation", new float[]{0, 360});
            loadingAnimator.setDuration(2000);
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                loadingAnimator.setAutoCancel(true);
            }
        }
        loadingAnimator.start();
    }

    public void hideLoading() {
        stopLoadingAnimation();
        centerImage.setVisibility(View.GONE);
    }

    /**
     * Replaces the spinner with the error icon and keeps the center image visible.
     */
    private void showLoadError() {
        centerImage.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
        centerImage.setImageResource(R.drawable.load_error);
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }

        // Cancels any view animation attached to centerImage as well as the property animator.
        if (centerImage.getAnimation() != null) {
            centerImage.getAnimation().cancel();
        }
    }

    private void markLoaded(int position) {
        loadedStates[position] = position;
    }

    private void markUnloaded(int position) {
        loadedStates[position] = -1;
    }

    private void resetLoadedStates() {
        for (int i = 0; i < loadedStates.length; i++) {
            loadedStates[i] = -1;
        }
    }

    private void saveCurrentImage() {
        // currentView is set by setPrimaryItem and stays null until a page has become primary, in
        // which case nothing is saved.
        PhotoView photoView = (PhotoView) currentView;
        if (photoView != null) {
            // Still images are saved from their bitmap, GIFs are fetched again by src, and any
            // other drawable type is rejected with a message.
            if (photoView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable loadedDrawable = (BitmapDrawable) photoView.getDrawable();
                if (loadedDrawable == null) {
                    return;
                }

                Bitmap bitmap = loadedDrawable.getBitmap();
                if (bitmap == null) {
                    return;
                }

                // Both outcomes show their dialog through runOnUiThread, so it does not matter
                // which thread the callback runs on.
                FileUtils.saveBitmapToAlbum(this, bitmap, new FileUtils.SaveCallback() {
                    @Override
                    public void onSuccess() {
                        notifySaveSuccess();
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> showSaveFailure());
                    }

                    private void showSaveFailure() {
                        showLongMessageDialog("保存失败");
                    }
                });
            } else if (photoView.getDrawable() instanceof GifDrawable) {
                // The GIF download runs on a new thread so network work stays off the main thread.
                new Thread(() -> downloadGif()).start();
            } else {
                showLongMessageDialog("格式不支持");
            }
        }
    }

    private void downloadGif() {
        try {
            // Fetches the src of the current photo as given rather than reading the displayed
            // drawable; download errors are caught and only logged.
            byte[] bytes = StringUtils.downloadBytes(photos.get(currentIndex).getSrc());
            saveGifFile(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveGifFile(byte[] bytes) {
        // The name is a 14-digit timestamp followed by "screen_shot.gif", so two saves within the
        // same second get the same name and the second overwrites the first.
        String dateFormat = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String filename = dateFormat + "screen_shot.gif";
        String filePath = FileUtils.getExternalDir() + "/" + filename;
        File file = new File(filePath);

        try {
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(bytes, 0, bytes.length);
            fout.flush();
            fout.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showLongMessageDialog("保存失败"));
            return;
        }

        // The media scanner broadcast makes the new file appear in the gallery.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

        notifySaveSuccess();
    }

    private void notifySaveSuccess() {
        runOnUiThread(() -> showSaveSuccess());
    }

    private void showSaveSuccess() {
        showLongMessageDialog("保存成功");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the spinner and lets go of the page views before the base teardown.
        stopLoadingAnimation();
        currentView = null;
        if(pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGranted() {
        saveCurrentImage();
    }

    @Override
    public void onDenied() {

    }
}
