/*
 * Shows a grid of JPEG photos found on external storage, lets the user pick up to a limit passed
 * in the starting intent, and returns the picks as nine path extras. initData reads the limit and
 * nine existing paths, attaches an adapter with no list, and starts a background scan. When the
 * scan finishes, the adapter gets the found files and the waiting view is hidden. Item clicks
 * toggle a row's check box and keep selectedStates, selectedPositions and selectedCount in step.
 * Confirm fills each slot whose file does not exist with a picked photo, in slot order. The return
 * button and the back key set the result with only the flag.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChoosePhotoActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = "ChoosePhotoActivity";
    /**
     * Kept equal to the size of selectedPositions, because onItemClick increments and decrements
     * it only together with adding to and removing from that set.
     */
    private int selectedCount = 0;//global count
    private Button btnReturn, btnConfirm;
    /**
     * Read from the photoSelectTotal extra, with a default of 0. With 0, every first pick is
     * refused, because selectedCount >= maxCount already holds.
     */
    private int maxCount = 0;
    private GridView gridView;
    /**
     * Stays null until the scan finishes, so the adapter built in initData reports zero rows until
     * then.
     */
    private List<File> photoFiles;
    private List<String> existingFiles;
    private PhotoGridAdapter photoAdapter;
    private int index;
    /**
     * Nine result slots. A slot counts as free whenever its path names no existing file.
     */
    private String image1Path = "", image2Path = "", image3Path = "", image4Path = "", image5Path = "",
            image6Path = "", image7Path = "", image8Path = "", image9Path = "";
    /**
     * Grid positions of picked photos, taken from the check box tags. Confirm reads these to index
     * photoFiles.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    /**
     * Check state per grid position, read by the adapter so recycled rows show the right state.
     * Positions never set read as false.
     */
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    /**
     * Never assigned after this line, so the return button and the back key always send false,
     * while confirm sends true.
     */
    private boolean returnFlag = false;
    /**
     * The one result code sent on every exit path.
     */
    private final int resultCode = 1000;
    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_choose);
        // 初始化视图
        this.findViews();
        this.initData();
        this.bindListeners();
    }

    private void findViews() {
        btnReturn = (Button) findViewById(R.id.btn_return);
        // The confirm button. Its id is the one onClick tests in its second branch.
        btnConfirm = (Button) findViewById(R.id.img_num_show);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    /**
     * Needs btnConfirm from findViews for the counter text. The adapter must be set before the
     * task starts, because onPhotosLoaded calls setPhotos on it. THREAD_POOL_EXECUTOR lets the
     * scan run in parallel with other AsyncTasks rather than queueing behind them.
     */
    private void initData() {
        maxCount = getIntent().getIntExtra("photoSelectTotal", 0);
        index = getIntent().getIntExtra("index", 0);
        // Missing extras become "", so the later new File(path) calls always get a non-null path.
        // new File(null) would throw.
        image1Path = getIntent().getStringExtra("fimg1")==null ? ""
                : getIntent().getStringExtra("fimg1");
        image2Path = getIntent().getStringExtra("fimg2")==null ? ""
                : getIntent().getStringExtra("fimg2");
        image3Path = getIntent().getStringExtra("fimg3")==null ? ""
                : getIntent().getStringExtra("fimg3");
        image4Path = getIntent().getStringExtra("fimg4")==null ? ""
                : getIntent().getStringExtra("fimg4");
        image5Path = getIntent().getStringExtra("fimg5")==null ? ""
                : getIntent().getStringExtra("fimg5");
        image6Path = getIntent().getStringExtra("fimg6")==null ? ""
                : getIntent().getStringExtra("fimg6");
        image7Path = getIntent().getStringExtra("fimg7")==null ? ""
                : getIntent().getStringExtra("fimg7");
        image8Path = getIntent().getStringExtra("fimg8")==null ? ""
                : getIntent().getStringExtra("fimg8");
        image9Path = getIntent().getStringExtra("fimg9") ==null ? ""
                : getIntent().getStringExtra("fimg9");
        btnConfirm.setText("完成(" + selectedCount + "/" + maxCount + ")");
        photoAdapter = new PhotoGridAdapter(photoFiles, this);
        gridView.setAdapter(photoAdapter);
        new LoadPhotosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindListeners() {
        this.btnReturn.setOnClickListener(this);
        this.btnConfirm.setOnClickListener(this);
        this.gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_return) {
            Intent intent = new Intent(this, FeedBackActivity2.class);
            intent.putExtra("returnFlag", returnFlag);
            this.setResult(resultCode, intent);
            finish();
        } else if (id == R.id.img_num_show) {
            // Each picked photo goes into the first slot, from 1 to 9, whose file does not exist.
            // A picked photo whose own file is gone is skipped, and a photo is dropped once all
            // nine slots hold existing files. Example: slots 1 and 3 hold existing files and two
            // photos are picked, so the first goes to slot 2 and the second to slot 4.
            Intent intent = new Intent(this, FeedBackActivity2.class);
            intent.putExtra("returnFlag", true);
            for (int i : selectedPositions) {
                File recodeImgPath = photoFiles.get(i);
                if (!new File(image1Path).exists() && recodeImgPath.exists()) {
                    image1Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image2Path).exists() && recodeImgPath.exists()) {
                    image2Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image3Path).exists() && recodeImgPath.exists()) {
                    image3Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image4Path).exists() && recodeImgPath.exists()) {
                    image4Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image5Path).exists() && recodeImgPath.exists()) {
                    image5Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image6Path).exists() && recodeImgPath.exists()) {
                    image6Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image7Path).exists() && recodeImgPath.exists()) {
                    image7Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image8Path).exists() && recodeImgPath.exists()) {
                    image8Path = recodeImgPath.getAbsolutePath();
                } else if (!new File(image9Path).exists() && recodeImgPath.exists()) {
                    image9Path = recodeImgPath.getAbsolutePath();
                }
            }
            intent.putExtra("fimg1", image1Path);
            intent.putExtra("fimg2", image2Path);
            intent.putExtra("fimg3", image3Path);
            intent.putExtra("fimg4", image4Path);
            intent.putExtra("fimg5", image5Path);
            intent.putExtra("fimg6", image6Path);
            intent.putExtra("fimg7", image7Path);
            intent.putExtra("fimg8", image8Path);
            intent.putExtra("fimg9", image9Path);
            // count carries the limit, not the number of photos picked.
            intent.putExtra("count", maxCount);
            this.setResult(resultCode, intent);
            finish();
        }
    }

    /**
     * Creates a new list, stored in existingFiles, that holds the path only when its file exists,
     * so it has zero or one entry.
     */
    private List<String> collectExisting(String imageStrPath) {
        existingFiles = new ArrayList<String>();
        if (new File(imageStrPath).exists()) {
            existingFiles.add(imageStrPath);
        }
        return existingFiles;
    }

    /**
     * Gathers the .jpg files of the app photo folder plus every file in DCIM/Camera, whatever its
     * extension. Then, for each slot whose file exists, it removes the first listed file whose
     * name appears inside that slot's path.
     */
    private List<File> getUnselectedPhotos() {
        List<File> dcimPhotos = new ArrayList<File>();
        File dcimDir = new File(FileUtils.getExternalDir() + "/" + StringUtils.getPhotoDirName());
        if (dcimDir.exists()) {
            final File[] files = dcimDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                final File f = files[i];
                if (f.getName().endsWith(".jpg")) {
                    dcimPhotos.add(f);
                }
            }

        }
        File cameraDir = new File(FileUtils.getExternalDir().getAbsolutePath() + "/DCIM/Camera");
        if (cameraDir.exists()) {
            final File[] files = cameraDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                final File f = files[i];
                dcimPhotos.add(f);
            }
        }
        if (new File(image1Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image1Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    // Leaving the for-each right after remove means the loop never takes another
                    // step over the changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
        if (new File(image2Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image2Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image3Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image3Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image4Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image4Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image5Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image5Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image6Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image6Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image7Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image7Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image8Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image8Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        if (new File(image9Path).exists()) {
            for (File photo : dcimPhotos) {
                if (image9Path.contains(photo.getName())) {
                    dcimPhotos.remove(photo);
                    break;
                }
            }
        }
        return dcimPhotos;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen the same way the return button does, sending the result
        // before finish and consuming no further handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, FeedBackActivity2.class);
            intent.putExtra("returnFlag", returnFlag);
            this.setResult(resultCode, intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The scan runs on a worker thread in doInBackground. onPostExecute then hands the list to the
     * grid on the main thread.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, List<File>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<File> doInBackground(Void... args) {
            return scanPhotos(args);
        }

        @Override
        protected void onPostExecute(List<File> result) {
            onPhotosLoaded(result);
        }

        protected List<File> scanPhotos(Void... args) {
            // Reset, search and fetch must run in this order on StringUtils. photoFiles is written
            // here on the worker thread and read on the main thread only after onPostExecute.
            StringUtils.resetFoundFiles();
            StringUtils.findFiles(new File(FileUtils.getExternalDir() + "/"), ".jpg");
            photoFiles = StringUtils.getFoundFiles();

            return photoFiles;
        }

        /**
         * Runs on the main thread. It gives the adapter the same list the scan stored in
         * photoFiles, and only then hides the waiting view.
         */
        protected void onPhotosLoaded(List<File> result) {
            super.onPostExecute(result);
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_choose_img_unselect_selector));
            photoAdapter.setPhotos(photoFiles);
            photoAdapter.notifyDataSetChanged();
            findViewById(R.id.waiting_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check box tag holds the position that getView stored, so the set and the
        // per-position states use the same index.
        PhotoGridAdapter.PhotoViewHolder holder = (PhotoGridAdapter.PhotoViewHolder) view.getTag();
        CheckBox checkBox = holder.checkBox;
        Integer selectedPosition = (Integer) checkBox.getTag();
        checkBox.toggle();
        selectedStates.put(position, checkBox.isChecked());
        boolean isSelected = selectedStates.get(position);
        if (isSelected && !selectedPositions.contains(selectedPosition)) {
            // A new pick at the limit is toggled straight back and a tip is shown, so
            // selectedCount never passes maxCount. Example: maxCount 3 and selectedCount 3, so
            // tapping an unchecked photo leaves it unchecked and shows the tip, while tapping a
            // checked one removes it and the count drops to 2.
            if (selectedCount >= maxCount) {
                checkBox.toggle();
                selectedStates.put(position, checkBox.isChecked());
                showTipDialog("不能超过" + maxCount + "张照片!");
                return;
            }
            selectedPositions.add(selectedPosition);
            selectedCount++;
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_confirm_choose_img_selector));
            btnConfirm.setText("完成(" + selectedCount + "/" + maxCount + ")");
            Logger.e(TAG, "选中" + position);
        } else if (!isSelected && selectedPositions.contains(selectedPosition)) {
            selectedPositions.remove(selectedPosition);
            selectedCount--;
            // Only the step down to zero disables confirm and restores the unselected background.
            // Every pick enables it again.
            if (selectedCount == 0) {
                btnConfirm.setEnabled(false);
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.btn_choose_img_unselect_selector));
            }
            btnConfirm.setText("完成(" + selectedCount + "/" + maxCount + ")");
            Logger.e(TAG, "取消选中" + position);
        }
    }

    /**
     * An inner class, so getView reads the activity's selectedStates directly.
     */
    public class PhotoGridAdapter extends BaseAdapter {

        private PhotoViewHolder holder;

        private List<File> photos;
        private LayoutInflater inflater;
        private Context context;

        public PhotoGridAdapter() {

        }

        public void setPhotos(List<File> photos) {
            this.photos = photos;
        }

        public PhotoGridAdapter(List<File> photos, Context context) {
            this.photos = photos;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public class PhotoViewHolder {
            private ImageView thumbnail;
            private CheckBox checkBox;
        }

        @Override
        public int getCount() {
            // Zero rows while the list is still null before the scan finishes.
            return photos != null ? photos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public File getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new PhotoViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_photo_choose, null);
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.img_normal);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.ItemCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            // Recycled views keep the previous row's check state, so each bind resets it from
            // selectedStates and re-tags the box with this position for onItemClick.
            holder.checkBox.setChecked(selectedStates.get(position));
            holder.checkBox.setTag(position);
            final File photo = photos.get(position);
            // Thumbnails load through Glide, which keeps its own memory and disk caches.
            Glide.with(context).load(photo).into(holder.thumbnail);
            Logger.log("tag", photo.getAbsolutePath());

            return convertView;
        }


    }

    /**
     * The positive button has no listener, so tapping it only closes the dialog.
     */
    public void showTipDialog(String tip) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(tip)
                .setIcon(
                        android.R.drawable.ic_dialog_info)
                .setPositiveButton(getString(R.string.person_dialog_confirm), null).show();
    }
}
