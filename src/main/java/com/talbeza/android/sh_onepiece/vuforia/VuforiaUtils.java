/*
 * Keeps a static set of image-target records grouped by a type string, compares it with a JSON
 * record of earlier downloads stored in preferences, and fetches only new or newer zip files.
 * downloadVuforiaTargetImages checks every URL, splits the records into pendingUrls and
 * upToDateData, deletes other entries under the image directory, then starts the first download
 * with internalListener. Each success moves the finished URL into downloadedTargets and starts the
 * next, so downloads run one at a time. After the last one, each zip is unzipped in its own
 * directory and, if all succeed, the whole current set is saved as JSON before the caller's
 * listener gets 0.
 */
package com.talbeza.android.sh_onepiece.vuforia;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.SLIM;
import com.talbeza.android.util.DownloadTask;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VuforiaUtils {
	/**
	 * Static, so it is shared by every instance; it stays null until addVuforiaData first runs.
	 */
	public static HashMap<String, LinkedList<VuforiaData>> vuforiaDataGroups;
	public Activity activity;
	public MGDatabaseManager databaseManager;
	/**
	 * FIFO of URLs still to fetch; internalListener assumes its head is the one currently
	 * downloading.
	 */
	public LinkedList<String> pendingUrls = new LinkedList<>();
	/**
	 * Target directories of finished downloads; they are unzipped together only after the queue
	 * empties.
	 */
	public LinkedList<String> downloadedTargets = new LinkedList<>();
	public DownloadTask.OnDownloadListener resultListener;
	/**
	 * Parsed from the stored JSON and keyed by target key (zip file name without ".zip").
	 */
	public HashMap<String, VuforiaData> downloadedDataMap;
	/**
	 * Stored records whose timestamp is not older than the current one; their directories survive
	 * the cleanup pass.
	 */
	public HashMap<String, VuforiaData> upToDateData = new HashMap<>();

	// インナークラス
	public DownloadTask.OnDownloadListener internalListener = new DownloadTask.OnDownloadListener() {
		@Override
		public void onResult(int resultCode) {
			// Code 0 means one file finished and 1 is passed on as a cancel. Any other code is
			// reported as -1 and the remaining URLs are never started.
			switch (resultCode) {
				case 0:
					// If the activity is finishing, processing stops and the caller's listener is
					// never called.
					if (activity.isFinishing()) {
						return;
					}
					// ダウンロードしたファイルの保存先を退避しておく
					downloadedTargets.add(getTargetPath(pendingUrls.pop()));
					// 後続のダウンロードがあれば続ける、なければ次のアクションに移す
					if (!pendingUrls.isEmpty()) {
						// The next download starts from inside this callback, which keeps
						// downloads sequential.
						downloadTarget(pendingUrls.getFirst(), internalListener);
						break;
					}
					// いずれかの解凍に失敗した場合は失敗と判定する
					boolean unzipResult = true;
					for (String targetDir : downloadedTargets) {
						// For targetDir ".../vuforia_iamge/foo" this builds
						// ".../vuforia_iamge/foo/foo.zip", the path where downloadTarget saved the
						// file.
						String target = targetDir + "/" + targetDir.substring(targetDir.lastIndexOf("/") + 1, targetDir.length()) + ".zip";
						boolean result = MGFileManager.unzipFile(target, targetDir, null);
						// The loop keeps going after a failure, so every zip is tried and each
						// failure is logged.
						unzipResult = result && unzipResult;
						if (!result) {
							Log.e("PUBLIS", "VuforiaUtils:unzipNewDownloadTargetFile unzip failed.");
						}
					}
					if (unzipResult) {
						// ダウンロード済みデータを保存する
						saveDownloadedData();
						resultListener.onResult(0);
					} else {
						resultListener.onResult(-1);
					}
					break;
				case 1:
					resultListener.onResult(1);
					break;
				default:
					resultListener.onResult(-1);
			}
		}

		@Override
		public void onPrepared() {
			// Do nothing
		}

		@Override
		public void onProgress(int progress) {
			// Do nothing
		}

		// A cancel is reported to the caller as 1.
		@Override
		public void onCancel() {
			// ダウンロードキャンセル時は、即座にcanceled要求を投げる
			resultListener.onResult(1);
		}
	};

	public VuforiaUtils() {}

	/**
	 * ダウンロードURLが有効なzipファイルを指しているか確認する
	 *
	 * @return ダウンロードURLが正しい場合はtrue, ダウンロードURLが正しくない場合はfalse
	 */
	public static boolean isValidDownloadUrl(String downloadUrl) {
		String fileName = getFileNameFromUrl(downloadUrl);
		if (fileName == null) {
			Log.e("PUBLIS", "VuforiaUtils:checkDownloadUrl fileName is null.");
			return false;
		}
		if (!fileName.endsWith(".zip")) {
			Log.e("PUBLIS", "VuforiaUtils:checkDownloadUrl fileName is not zip.");
			return false;
		}
		// A bare ".zip" name leaves an empty target name and is rejected.
		String pathName = stripZipExtension(fileName);
		if (pathName == null || pathName.isEmpty()) {
			Log.e("PUBLIS", "VuforiaUtils:checkDownloadUrl fileName is too short.");
			return false;
		}
		return true;
	}

	public static String getFileNameFromUrl(String downloadUrl) {
		Uri uri = Uri.parse(downloadUrl);
		return uri.getLastPathSegment();
	}

	public static String stripZipExtension(String fileName) {
		// Drops the last four characters, so callers must already know the name ends in ".zip".
		return fileName.substring(0, fileName.length() - 4);
	}

	/**
	 * The same key is used as the stored-map key and as the target's directory name.
	 */
	public static String getTargetKey(String downloadUrl) {
		return stripZipExtension(getFileNameFromUrl(downloadUrl));
	}

	public final String getImagePath(String targetName) {
		return getImageDirectory() + "/" + targetName;
	}

	/**
	 * For ".../foo.zip" this gives getImageDirectory() + "/foo".
	 */
	public final String getTargetPath(String downloadUrl) {
		return getImagePath(stripZipExtension(getFileNameFromUrl(downloadUrl)));
	}

	/**
	 * Records every current entry, keyed by target key, so entries missing from the groups drop
	 * out of the stored record.
	 */
	public final void saveDownloadedData() {
		if (vuforiaDataGroups == null) {
			return;
		}

		HashMap<String, VuforiaData> newDownloaded = new HashMap<>();
		for (LinkedList<VuforiaData> dataList : vuforiaDataGroups.values()) {
			for (VuforiaData data : dataList) {
				// If two groups hold the same key, the record iterated later overwrites the
				// earlier one.
				newDownloaded.put(getTargetKey(data.getUrl()), data);
			}
		}
		Gson gson = new Gson();
		String jsonStr = gson.toJson(newDownloaded);
		// This stores every current entry, not just the ones downloaded. It is not saved when
		// unzipping failed.
		databaseManager.putPreference("vuforia_downloaded_vuforia_data", jsonStr);
	}

	/**
	 * The zip is saved inside its own target directory, e.g. ".../vuforia_iamge/foo/foo.zip", and
	 * the task runs on the thread-pool executor.
	 */
	public final void downloadTarget(String downloadUrl, DownloadTask.OnDownloadListener listener) {
		MGFileManager fileManager = ((PBApplication)activity.getApplication()).getFileManager();
		File imageDir = new File(getImagePath(stripZipExtension(getFileNameFromUrl(downloadUrl))));
		File zipFile = new File(imageDir, getFileNameFromUrl(downloadUrl));
		String savePath = zipFile.getAbsolutePath();
		DownloadTask task = new DownloadTask(fileManager, listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl, savePath);
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty directory.
	 */
	public final void deleteRecursively(File file) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Records are appended, so adding the same data twice keeps both copies.
	 */
	public static void addVuforiaData(String type, VuforiaData data) {
		if (vuforiaDataGroups == null) {
			vuforiaDataGroups = new HashMap<>();
		}
		if (vuforiaDataGroups.get(type) == null) {
			LinkedList<VuforiaData> tmp = new LinkedList<>();
			tmp.add(data);
			vuforiaDataGroups.put(type, tmp);
		} else {
			vuforiaDataGroups.get(type).add(data);
		}
	}

	/**
	 * Only checks that a non-empty JSON string is stored; the string is not parsed.
	 */
	public boolean hasDownloadedData() {
		String jsonStr = databaseManager.getPreference("vuforia_downloaded_vuforia_data");
		return !(jsonStr == null || jsonStr.isEmpty());
	}

	public VuforiaUtils(Activity activity) {
		this.activity = activity;
		this.databaseManager = ((PBApplication)activity.getApplication()).getDatabaseManager();
	}

	/**
	 * Vuforiaのターゲットイメージの保存先ディレクトリパスを取得する
	 */
	public String getImageDirectory() {
		// SLIM.dataDir is joined directly, with no separator added.
		return SLIM.dataDir + "vuforia_iamge";
	}

	/**
	 * Reports -2 for a missing activity or an invalid URL and -3 when no records were added.
	 * Otherwise it reports the download outcome: 0 for success, 1 for a cancel, -1 for a failure.
	 */
	public void downloadVuforiaTargetImages(DownloadTask.OnDownloadListener _listener) {
		if (_listener == null) {
			Log.e("PUBLIS", "VuforiaUtils:downloadVuforiaTargetImages listener is null.");
			return;
		}
		if (activity == null) {
			Log.e("PUBLIS", "VuforiaUtils:downloadVuforiaTargetImages activity is null.");
			_listener.onResult(-2);
			return;
		}
		// Only null is rejected; an empty map goes on with nothing to download.
		boolean isDataValid = vuforiaDataGroups != null;
		if (!isDataValid) {
			Log.e("PUBLIS", "VuforiaUtils:downloadVuforiaTargetImages download target url list is not loaded or empty.");
			_listener.onResult(-3);
			return;
		}
		// ダウンロードURLの妥当性を確認する
		for (LinkedList<VuforiaData> datas : vuforiaDataGroups.values()) {
			for(VuforiaData data : datas) {
				// All URLs are checked before any state changes, so one bad URL aborts the whole
				// run.
				if (!isValidDownloadUrl(data.getUrl())) {
					Log.e("PUBLIS", "VuforiaUtils:downloadVuforiaTargetImages download target url is invalid.");
					_listener.onResult(-2);
					return;
				}
			}
		}
		// vuforiaDataGroupsからpendingUrlsへの追加とupToDateDataの準備
		List<String> newUrl = new LinkedList<>();
		// downloadedDataの生成
		String downloadedDataString = databaseManager.getPreference("vuforia_downloaded_vuforia_data");
		// If the stored JSON cannot be parsed, the map falls back to empty and every target is
		// downloaded again.
		if (downloadedDataString != null && !downloadedDataString.isEmpty()) {
			HashMap<String, VuforiaData> tmpData;
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<HashMap<String, VuforiaData>>() {
				}.getType();
				tmpData = gson.fromJson(downloadedDataString, type);
			} catch (JsonParseException e) {
				Log.e("PUBLIS", "VuforiaUtils:translateDownloadedVuforiaDataStringToMap fail to parse json.");
				tmpData = new HashMap<>();
			}
			downloadedDataMap = tmpData;
		} else {
			downloadedDataMap = new HashMap<>();
		}
		upToDateData.clear();
		// 新規または更新と判断されたDownloadデータをnewUrlに入れ、最新のVuforiaDataだった際はupToDateDataに保管
		for (LinkedList<VuforiaData> datas : vuforiaDataGroups.values()) {
			for(VuforiaData data : datas) {
				// 既存のマップにない場合は新規にダウンロードする
				String key = getTargetKey(data.getUrl());
				VuforiaData downloadedData = downloadedDataMap.get(key);
				// For example, a stored timestamp of 100 against a current 120 triggers a
				// download, while 120 against 120 counts as up to date.
				if (downloadedData == null) {
					newUrl.add(data.getUrl());
				} else if (downloadedData.getTimestamp() < data.getTimestamp()) {
					// 更新された場合新たにダウンロードする
					newUrl.add(data.getUrl());
				} else {
					// 最新のデータの場合
					upToDateData.put(key, downloadedData);
				}
			}
		}
		// ダウンロード対象の登録
		pendingUrls.clear();
		// Both lists are cleared so entries from an earlier run do not carry over.
		downloadedTargets.clear();
		pendingUrls.addAll(newUrl);
		resultListener = _listener;

		// imagefolderの中で最新のデータに含まれないものを削除する
		File outputDirectory = new File(getImageDirectory());
		if (outputDirectory.exists()) {
			for (File file : outputDirectory.listFiles()) {
				String name = file.getName();
				// Keeps only directories whose names are up-to-date keys. Stray files and the
				// directories of targets about to be downloaded again are removed.
				if ( upToDateData.get(name) == null ) {
					deleteRecursively(file);
				}
			}
		}

		// ダウンロードの実行
		if( pendingUrls.isEmpty() ) {
			// Even with nothing to fetch, saving keeps the stored record in step with the current
			// groups.
			saveDownloadedData();
			resultListener.onResult(0);
		} else {
			// 1枚ずつ順番にダウンロードする
			downloadTarget(pendingUrls.getFirst(), internalListener);
		}
	}
}
