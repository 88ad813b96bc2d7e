/*
 * Compares the installed version name with the server's, asks the user, then downloads the APK in
 * base64 chunks on a worker thread and launches the installer. Either checkUpdate or
 * otherCheckUpdate must run first, because isUpdate fills apkInfo, which every later step reads.
 * The thread shares offset, progress, cancelUpdate and mSavePath with the UI side. It reports
 * through UpdateHandler (what 1 progress, 2 install, 3 error toast) and through the caller's
 * handler, which gets what 5 on every path except a completed download.
 */
package cn.dravito.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.dravito.access.SystemProxy;
import cn.dravito.domain.ApkFileInfo;
import cn.dravito.domain.BizResult;
import cn.dravito.domain.args.DownloadUpdateFileArgs;
import cn.dravito.spas.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class UpdateManager {
	private Context mContext;
	private final String LTAG = UpdateManager.class.getSimpleName();
	private ApkFileInfo apkInfo;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	private String mSavePath;
	private int progress;
	private boolean cancelUpdate = false;
	public static String TIME_OUT = "time out";
	private int offset = 0;
	/**
	 * Each chunk request asks for 102400 bytes.
	 */
	private final int PACK_SIZE = 1024 * 100;
	private UpdateHandler mHandler;
	private Handler ohandler;

	/**
	 * Created in the constructor with the no-argument Handler constructor, so it runs on the
	 * constructing thread's Looper, and that thread needs one.
	 */
	private class UpdateHandler extends Handler {
		WeakReference<UpdateManager> mManager;

		UpdateHandler(UpdateManager um) {
			super();
			mManager = new WeakReference<UpdateManager>(um);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateManager manager = mManager.get();
			switch (msg.what) {
			case 1:
				// Reads the progress field that the download thread writes just before sending
				// what 1.
				manager.mProgress.setProgress(progress);
				break;
			case 2:
				manager.installApk();
				break;
			case 3:
				manager.showTip(mContext.getString(R.string.download_error));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The caller's handler must treat what 5 as the end of the update flow.
	 */
	public UpdateManager(Context context, Handler _handler) {
		mHandler = new UpdateHandler(this);
		mContext = context;
		ohandler = _handler;
	}

	public void checkUpdate() throws Exception {
		// The application context must be an AppContext; when offline, this throws with a
		// user-facing message instead of checking.
		if (!((AppContext) mContext.getApplicationContext()).isNetworkConnected())
			throw new Exception(mContext.getString(R.string.no_network_msg));
		if (isUpdate()) {
			showNoticeDialog();
		} else {
			msgUpdateCheckFinished();
		}
	}

	/**
	 * Unlike checkUpdate, this skips the network check and shows an up-to-date toast instead of
	 * messaging the handler.
	 */
	public void otherCheckUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		} else {
			Toast.makeText(
					mContext,
					mContext.getString(R.string.update_lastet_msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isUpdate() {
		String versionNameInLocal = getVersionNameInLocal(mContext);
		getVersionInfoInServer();
		if (apkInfo == null || apkInfo.Version == null
				|| versionNameInLocal == null) {
			return false;
		} else {
			// Any difference counts, not only a newer server version: local "1.2" against server
			// "1.1" still offers an update.
			return (versionNameInLocal.compareTo(this.apkInfo.Version) != 0);
		}
	}

	private void getVersionInfoInServer() {
		try {
			BizResult<ApkFileInfo> re = SystemProxy.getInstance(mContext)
					.GetUpdateFileInfo("SecurtyPlatApp.apk");
			// A null or unsuccessful reply sets apkInfo to null, which makes isUpdate answer
			// false.
			this.apkInfo = re != null && re.Success ? re.Data : null;
		} catch (Exception e) {
			Log.e(LTAG, ComFunc.getExceptionMessage(e));
		}
	}

	private String getVersionNameInLocal(Context context) {
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo("cn.dravito.spas", PackageManager.GET_META_DATA);
			return packageInfo.versionName;
		} catch (Exception e) {
			Log.e(LTAG, ComFunc.getExceptionMessage(e));
		}
		return null;
	}

	private void showTip(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	private void showNoticeDialog() {
		// The context must be an Activity; no dialog is shown on one that is finishing.
		if (!((Activity) mContext).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.soft_update_title);
			builder.setMessage(R.string.soft_update_info);
			builder.setPositiveButton(R.string.soft_update_updatebtn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDownloadDialog();
						}
					});
			builder.setNegativeButton(R.string.soft_update_later,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							msgUpdateCheckFinished();
						}
					});
			Dialog noticeDialog = builder.create();
			// The dialog cannot be cancelled, so the flow always continues through one of the two
			// buttons.
			noticeDialog.setCancelable(false);
			noticeDialog.show();
		}
	}

	private void msgUpdateCheckFinished() {
		Message msg = Message.obtain();
		msg.what = 5;
		ohandler.sendMessage(msg);
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.item_update_progress, null);
		this.mProgress = (ProgressBar) v.findViewById(R.id.update_progress);

		builder.setView(v);
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The thread checks the flag only between chunks, so one more chunk may be
						// written; installApk also refuses to run once the flag is set.
						cancelUpdate = true;
						msgUpdateCheckFinished();
					}
				});

		this.mDownloadDialog = builder.create();
		this.mDownloadDialog.setCancelable(false);
		this.mDownloadDialog.show();

		downloadApk();
	}

	private void downloadApk() {
		// A new download starts from the file's beginning, also after an earlier one was cancelled.
		offset = 0;
		cancelUpdate = false;
		new downloadApkThread().start();
	}

	private File getApkFile() throws IOException {
		// Canonical paths resolve ".." and links, so a server file name such as "../x.apk" lands
		// outside the download directory and is rejected. mSavePath is set by the download thread,
		// so this must run after that.
		File dir = new File(mSavePath).getCanonicalFile();
		File apkFile = new File(dir, apkInfo.FileName).getCanonicalFile();
		// Appending the separator stops a sibling directory such as "download2" from passing the
		// prefix test.
		if (!apkFile.getPath().startsWith(dir.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + apkInfo.FileName);
		}
		return apkFile;
	}

	private void installApk() {
		File apkfile;
		try {
			apkfile = getApkFile();
		} catch (IOException e) {
			Log.e(LTAG, ComFunc.getExceptionMessage(e));
			return;
		}
		if ((!(apkfile.exists())) || (cancelUpdate)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	private class downloadApkThread extends Thread {
		public void run() {
			FileOutputStream fos = null;
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = ComFunc.getStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = getApkFile();
					fos = new FileOutputStream(apkFile);
					// For example, with FileSize 250000, chunks start at offsets 0, 102400 and
					// 204800, and the last chunk returns 45600 bytes.
					while ((offset < apkInfo.FileSize) && !cancelUpdate) {
						DownloadUpdateFileArgs qry = new DownloadUpdateFileArgs();
						qry.FileName = apkInfo.FileName;
						qry.PackSize = PACK_SIZE;
						qry.Offset = offset;

						BizResult<String> re = SystemProxy.getInstance(mContext)
								.DownloadUpdateFilePackage(qry);
						String strReturn = re != null && re.Success ? re.Data
								: null;
						// An empty or failed chunk ends the download; the dialog is closed here
						// because this early return skips the final dismiss.
						if ((strReturn == null || strReturn.length() == 0)) {
							mHandler.sendEmptyMessage(3);
							fos.close();
							mDownloadDialog.dismiss();
							msgUpdateCheckFinished();// 失败
							return;
						}
						byte[] buf = Base64Util.decode(strReturn);
						fos.write(buf, 0, buf.length);
						offset += buf.length;
						// Float division gives whole percentages, e.g. 102400 / 250000 gives 40.
						progress = (int) (((float) offset / apkInfo.FileSize) * 100);
						mHandler.sendEmptyMessage(1);
						if (offset >= apkInfo.FileSize) {
							// The install request is sent before the stream is closed after the
							// loop; the loop then stops rather than checking the condition again.
							mHandler.sendEmptyMessage(2);
							break;
						}
					}
					fos.close();
				} else {
					msgUpdateCheckFinished();
				}
			} catch (Exception e) {
				Log.e(LTAG, ComFunc.getExceptionMessage(e), e);
				mHandler.sendEmptyMessage(3);
				msgUpdateCheckFinished();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
			}
			// Reached after success, missing storage or an exception, so the dialog closes on each
			// of those paths.
			mDownloadDialog.dismiss();
		}
	}
}
