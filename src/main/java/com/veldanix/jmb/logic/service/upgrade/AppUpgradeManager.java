/*
 * Downloads an APK from a URL, shows an animated progress notification, then opens the package
 * installer on success or shows a toast on failure. A lazily created singleton holds at most one
 * UpgradeTask. startUpgrade ignores calls while a task exists, and every end path (result, cancel,
 * reset) sets the field back to null so a later download can start. The progress value and the
 * notification are shared between the progress callback and a Timer thread, guarded by one lock.
 */
package com.veldanix.jmb.logic.service.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncTaskX;
import com.veldanix.jmb.framework.asyncquery.HttpConnectionFactory;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 不用service 下载apk
 */
@Deprecated
public class AppUpgradeManager {

	private final String TAG = "AppUpgradeManager";
	private static AppUpgradeManager instance = null;
	private UpgradeTask upgradeTask;
	private Context appContext;

	private AppUpgradeManager() {
		appContext = AppDroid.getInstance().getApplicationContext();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor
	 * captures the application context once.
	 */
	public synchronized static AppUpgradeManager getInstance() {
		if( instance == null )
			instance = new AppUpgradeManager();

		return instance;
	}

	public void startUpgrade(String url) {

		if( StringUtils.isEmpty(url) )
			return;

		// A non-null task means a download is underway, so a second URL is dropped rather than
		// queued. The task is run on AsyncTask's thread pool executor.
		if( upgradeTask == null ) {
			upgradeTask = new UpgradeTask();
			upgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	/**
	 * Does nothing when no download is running.
	 */
	public void cancelUpgrade() {
		if( upgradeTask != null )
			upgradeTask.cancel();
	}

	private class UpgradeTask extends AsyncTaskX<String, Integer, Boolean> {

		private NotificationManager notificationManager;
		private Notification notification;
		private File apkFile;
		/**
		 * Four frames the timer cycles through to animate the status-bar icon; iconIndex wraps
		 * from 3 back to 0.
		 */
		int[] iconIds = { R.drawable.upgrade_icon0, R.drawable.upgrade_icon1,
				R.drawable.upgrade_icon2, R.drawable.upgrade_icon3 };
		private int iconIndex;
		private Timer timer = new Timer();
		private int progress;
		/**
		 * Serializes the timer thread and onProgressUpdate, which both rebuild contentView and
		 * repost the same notification.
		 */
		private Object lock = new Object();

		@Override
		protected void onStart() {
			super.onStart();
			final Context context = AppDroid.getInstance().getApplicationContext();

			// Picks the target file: jmb.apk under the external dir's /jmb/download/ when storage
			// is mounted, otherwise in the app's files directory.
			if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
				File storageDir = new File(FileUtils.getExternalDir().getAbsolutePath() + "/jmb/download/");
				if( !storageDir.exists() )
					storageDir.mkdirs();

				apkFile = new File(storageDir, "jmb.apk");

				try {
					if( apkFile.exists() )
						apkFile.deleteOnExit();
					else
						apkFile.createNewFile();
				} catch ( Exception e ) {
					Logger.e(TAG, e);
				}

			} else {
				apkFile = new File(AppDroid.getInstance().getFilesDir(), "jmb.apk");
				try {
					if( apkFile.exists() )
						apkFile.deleteOnExit();
					else
						apkFile.createNewFile();
				} catch ( Exception e ) {
					Logger.e(TAG, e);
				}
			}

			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 0 is used for posting, every update and the final cancel, so all of
			// them address the same entry.
			notification = new Notification(iconIds[iconIndex], context.getResources().getString(R.string.update_now),
					System.currentTimeMillis());
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.update_progress_view);
			notification.contentView.setTextViewText(R.id.progressbar_text, "0%");
			notification.contentView.setProgressBar(R.id.progressbar, 100, 0, false);
			Intent intent = new Intent(context, MainPageUIActivity.class); // 点击通知栏进行的操作
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

			notificationManager.notify(0, notification);
			// After one second and then every 500 ms, advances the icon frame and reposts with the
			// last stored progress. The icon therefore keeps animating even while no bytes arrive.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					iconIndex++;
					if( iconIndex > 3 )
						iconIndex = 0;
					synchronized ( lock ) {
						notification.icon = iconIds[iconIndex];
						notification.contentView = new RemoteViews(context.getPackageName(),
								R.layout.update_progress_view);
						notification.contentView.setTextViewText(R.id.progressbar_text, progress + "%");
						notification.contentView.setProgressBar(R.id.progressbar, 100, progress, false);
						notificationManager.notify(0, notification);
					}
				}
			}, 1000, 500);
		}

		@Override
		protected Boolean downloadApk(String... params) {
			HttpURLConnection http = null;
			InputStream input = null;
			FileOutputStream fos = null;

			try {
				http = HttpConnectionFactory.getInstance().openConnection(params[0]);

				long totalSize = http.getContentLength();
				input = http.getInputStream();
				byte[] buffer = new byte[2048];
				int nread = 0;
				long nDownloaded = 0;

				// A path under /data/data means the internal fallback was chosen, so the
				// same-named file in the app's files directory is opened through openFileOutput in
				// world-readable mode.
				if( apkFile.getAbsolutePath().startsWith("/data/data") )
					fos = AppDroid.getInstance().getApplicationContext().openFileOutput("jmb.apk", Context.MODE_WORLD_READABLE);

				else
					fos = new FileOutputStream(apkFile);

				while( (nread = input.read(buffer)) != -1 ) {
					// Cancellation is checked once per 2048-byte read and returns false, leaving
					// the partial file in place.
					if( isCancelled() ) {
						input.close();
						return false;
					}
					nDownloaded += nread;
					// Percentage from byte counts: for example, 512000 of 2048000 bytes gives
					// 51200000 / 2048000 = 25.
					int progress = (int) (nDownloaded * 100 / totalSize);
					publishProgress(progress);

					fos.write(buffer, 0, nread);
					fos.flush();
				}

				return true;

			} catch ( Exception e ) {
				Logger.e(TAG, e);
				return false;
			} finally {
				// Both streams are closed on every path; a close failure is logged and does not
				// change the returned result.
				try {
					if( fos != null )
						fos.close();
					if( input != null )
						input.close();
				} catch ( Exception e ) {
					Logger.e(TAG, e);
				}

			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			synchronized ( lock ) {
				notification.contentView = new RemoteViews(appContext.getPackageName(), R.layout.update_progress_view);
				// Stored so the timer thread reposts the latest percentage on its next tick.
				progress = values[0];
				notification.contentView.setTextViewText(R.id.progressbar_text, values[0] + "%");
				notification.contentView.setProgressBar(R.id.progressbar, 100, values[0], false);
				notificationManager.notify(0, notification);
			}
		}

		@Override
		protected void resetState(Boolean cancelled) {
			upgradeTask = null;

			notificationManager.cancel(0);
			timer.cancel();
		}

		public void cancel() {
			// The slot is cleared before cancel(true), so startUpgrade may begin a new task
			// straight away.
			upgradeTask = null;
			notificationManager.cancel(0);
			cancel(true);
			timer.cancel();
		}

		@Override
		protected void onResultReady(Boolean result) {
			super.onResultReady(result);
			upgradeTask = null;
			timer.cancel();
			notificationManager.cancel(0);

			if( result ) {

				Intent intent = new Intent(Intent.ACTION_VIEW); // 安装新版本应用
				if( apkFile.getAbsolutePath().startsWith("/data/data") )
					intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()),
							"application/vnd.android.package-archive");
				else
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);

			}
			else {
				Toast.makeText(appContext,
						appContext.getResources().getString(R.string.app_name) + "升级下载失败, 请稍后尝试", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
