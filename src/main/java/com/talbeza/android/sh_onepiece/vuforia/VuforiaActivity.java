/*
 * Runs an image-recognition camera screen. It gathers target keys for the intent's id, makes sure
 * target data is on disk (downloading it when group data is present), then starts a
 * VuforiaApplicationSession. A null error in onInitError means success: it adds the GL view and
 * renderer under the reticle overlay and starts the camera. The VuforiaTrackerListener hooks
 * create, load, start, stop and destroy ObjectTracker data sets from the image directory, entering
 * only subdirectories named in dataSetNames. The first recognized target opens the intent's url in
 * the browser and closes the activity.
 */
package com.talbeza.android.sh_onepiece.vuforia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.vuforia.utils.VuforiaException;
import com.talbeza.android.sh_onepiece.vuforia.utils.VuforiaGLView;
import com.talbeza.android.util.DownloadTask;
import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.STORAGE_TYPE;
import com.vuforia.State;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VuforiaActivity extends Activity implements VuforiaTrackerListener, ImageTargetListener {

    public VuforiaApplicationSession applicationSession;
    public VuforiaUtils vuforiaUtils;
    /**
     * Filled by loadDataSets and emptied by destroyDataSets; each entry was loaded and activated
     * on the object tracker.
     */
    public List<DataSet> dataSets;
    /**
     * Target keys for the intent's id; they decide which subdirectories loadDataSetsFrom descends
     * into.
     */
    public ArrayList<String> dataSetNames;
    /**
     * Set by the first recognized target, so later detections do nothing.
     */
    public boolean targetHandled = false;

    public VuforiaGLView glView;
    public RelativeLayout overlayLayout;
    public VuforiaRenderer renderer;

    public boolean needsOrientationReset = false;

    public final DownloadTask.OnDownloadListener downloadListener = new DownloadTask.OnDownloadListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onProgress(int value) {

        }

        @Override
        public void onResult(int res) {
            // A nonzero result means the download failed. Zero starts the session the same way as
            // the already-downloaded branch in onCreate.
            if (res != 0) {
                showDownloadError();
            } else {
                applicationSession = new VuforiaApplicationSession(VuforiaActivity.this);
                applicationSession.initSession(VuforiaActivity.this, 1);
            }
        }

        @Override
        public void onCancel() {
            // Cancelling the download closes the activity.
            finish();
        }
    };

    public final void showDownloadError() {
        MGDialogManager.showSingleButtonDialogWithCancel(VuforiaActivity.this, null, getString(R.string.vuforia_download_error),
                getString(R.string.MGV_DLG_LABEL_OK), false, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        onConfirm();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // リチクル表示
        this.overlayLayout =
                (RelativeLayout) View.inflate(this, R.layout.camera_overlay_reticle, null);
        addContentView(overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Looked up before setOverlayVisible is first called, because that method does nothing
        // while this field is null.
        this.loadingIndicator = overlayLayout.findViewById(R.id.loading_indicator);

        // Vuforiaイメージ情報を取得
        vuforiaUtils = new VuforiaUtils(this);

        String id = getIntent().getStringExtra("id");
        ArrayList<String> targetKeys = new ArrayList<String>();
        // With no group data, or no entry for this id, targetKeys stays empty, and only .xml files
        // at the top of the image directory get loaded.
        if (VuforiaUtils.vuforiaDataGroups != null) {
            LinkedList<VuforiaData> list = VuforiaUtils.vuforiaDataGroups.get(id);
            if (list != null) {
                for (VuforiaData data : list) {
                    String target = data.getUrl();
                    targetKeys.add(VuforiaUtils.getTargetKey(target));
                }
            }
        }
        dataSetNames = targetKeys;

        setOverlayVisible(true);

        // Present group data means a fresh download. Otherwise any data downloaded earlier is
        // used, and with neither, the error dialog closes the activity.
        if (VuforiaUtils.vuforiaDataGroups != null) {
            vuforiaUtils.downloadVuforiaTargetImages(downloadListener);
        } else if (vuforiaUtils.hasDownloadedData()) {
            applicationSession = new VuforiaApplicationSession(this);
            applicationSession.initSession(this, 1);
        } else {
            showDownloadError();
        }

    }

    @Override
    public void onDestroy() {
        try {
            if (applicationSession != null) {
                applicationSession.stopSession();
            }
        } catch (VuforiaException e) {
            Log.e("PUBLIS", "VuforiaActivity:" + e.getErrorMessage());
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The GL view is hidden and paused before the session pauses; without a session,
        // Vuforia.onPause is called directly.
        if (glView != null) {
            glView.setVisibility(View.INVISIBLE);
            glView.onPause();
        }
        try {
            if (applicationSession == null) {
                Vuforia.onPause();
            } else {
                applicationSession.pauseSession();
            }
        } catch (VuforiaException e) {
            Log.e("PUBLIS", "VuforiaActivity:" + e.getErrorMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loading indicator is shown again on each resume and hidden once setContinuousFocus
        // runs.
        setOverlayVisible(true);
        if (needsOrientationReset) {
            // Requesting landscape and then portrait leaves portrait as the requested orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (applicationSession != null) {
            applicationSession.resumeSession();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (applicationSession != null) {
            applicationSession.onConfigurationChanged();
        }
    }

    @Override
    public void onInitError(VuforiaException e) {
        // A non-null exception is only logged: no GL view is added and the loading indicator stays
        // visible.
        if (e != null) {
            Log.e("PUBLIS", "VuforiaActivity:" + e.getErrorMessage());
            return;
        }

        // Initialize the GLView with proper flags
        glView = new VuforiaGLView(this);
        glView.initialize(Vuforia.requiresAlpha());

        // レンダラーのプロパティ設定
        // Setup the renderer of the GLView
        this.renderer = new VuforiaRenderer(this, applicationSession, this);
        glView.setRenderer(renderer);
        renderer.setActive(true);

        // The GL view is added after the overlay, so the overlay is brought back to the front and
        // made transparent, letting the camera image show through the reticle.
        addContentView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlayLayout.bringToFront();
        overlayLayout.setBackgroundColor(Color.TRANSPARENT);

        applicationSession.startCamera(0);
    }

    // 連続自動フォーカスを設定
    @Override
    public void setContinuousFocus() {

        // Always enable continuous autofocus
        // (with fall back if necessary, in order of fallback)
        if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)) {
            // Falls back from continuous to triggered autofocus and then to normal mode, each step
            // only if the previous mode is refused.
            if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO)) {
                CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
            }
        }
        setOverlayVisible(false);
    }

    // イメージターゲット認識後の処理
    @Override
    public void onTargetFound(String name) {
        // The lock on the activity plus the flag let only the first call open the browser, even if
        // several calls race.
        synchronized (this) {
            if (targetHandled) {
                return;
            }
            targetHandled = true;

            Intent i = this.getIntent();
            // The browser opens the url extra from the intent; the recognized target name is not
            // used.
            String targetURL = i.getStringExtra("url");

            Bundle opt = new Bundle();
            opt.putBoolean("withoutHeader", true);
            opt.putBoolean("useExtInterface", true);
            BrowserStarter.open(this, targetURL, BrowserStarter.BrowserType.DEFAULT, opt);
            finish();
        }
    }

    @Override
    public void onTrackingState(State state) {
    }

    @Override
    public boolean destroyDataSets() {
        ObjectTracker ot = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (ot == null)
            return false;

        // 有効なデータセットを削除
        // Destroy the data sets:
        boolean success = true;
        if (dataSets != null && !dataSets.isEmpty()) {
            for (DataSet dataSet : dataSets) {
                if (dataSet != null && dataSet.isActive()) {
                    // A data set that is the tracker's active set at index 0 is deactivated before
                    // it is destroyed. Any failed step sets success to false, but the loop goes on
                    // and the list is cleared regardless. Inactive entries are skipped.
                    if ((ot.getActiveDataSet(0).equals(dataSet) && !ot.deactivateDataSet(dataSet)) || !ot.destroyDataSet(dataSet)) {
                        success = false;
                    }
                }
            }
            dataSets.clear();
        }
        return success;
    }


    @Override
    public void resumeGLView() {
        if (glView != null) {
            glView.setVisibility(View.VISIBLE);
            glView.onResume();
        }
    }


    @Override
    public boolean initTracker2() {
        // トラッカーを設定
        // Indicate if the trackers were initialized correctly
        boolean result = true;

        TrackerManager tManager = TrackerManager.getInstance();
        Tracker tracker = tManager.initTracker(ObjectTracker.getClassType());
        // Returns false only when the tracker manager returns no tracker.
        if (tracker == null) {
            result = false;
        }

        return result;
    }

    @Override
    public boolean startTracker() {
        // トラッキング開始
        boolean result = true;

        // Returns true even when no object tracker exists.
        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker != null)
            objectTracker.start();

        return result;
    }

    @Override
    public boolean loadDataSets() {
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker == null) {
            return false;
        }

        try {
            // A new list is made on each call; any exception while loading makes the result false.
            dataSets = new LinkedList<DataSet>();
            loadDataSetsFrom(new File(vuforiaUtils.getImageDirectory()), objectTracker);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // データが見つからない場合
        if (dataSets == null || dataSets.isEmpty()) {
            // Posted to the UI thread, since the dialog is a UI operation and this method may be
            // called from another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadError();
                }
            });
            return false;
        }

        return true;
    }

    public final void loadDataSetsFrom(File dir, ObjectTracker objectTracker) {
        if (dir == null) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (!file.exists()) {
                continue;
            }
            // Only directories named in dataSetNames are entered: with names [a], a/t.xml is
            // loaded but b/t.xml is not. Every .xml file met along the way is loaded, activated
            // and kept.
            if (file.isDirectory() && dataSetNames.indexOf(file.getName()) >= 0) {
                loadDataSetsFrom(file, objectTracker);
            } else if (file.getName().endsWith(".xml")) {
                DataSet dataSet = objectTracker.createDataSet();
                dataSet.load(file.getAbsolutePath(), STORAGE_TYPE.STORAGE_ABSOLUTE);
                objectTracker.activateDataSet(dataSet);
                dataSets.add(dataSet);
            }
        }
    }

    @Override
    public boolean stopTracker() {
        boolean result = true;

        // トラッキング停止
        // Stop the tracker:
        Tracker objectTracker = TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
        // As in startTracker, the result is true whether or not a tracker was found.
        if (objectTracker != null) {
            objectTracker.stop();
        }

        return result;
    }

    @Override
    public boolean deinitTracker2() {
        TrackerManager tManager = TrackerManager.getInstance();
        // Returns true in every case.
        tManager.deinitTracker(ObjectTracker.getClassType());

        return true;
    }

    public View loadingIndicator;

    public final void setOverlayVisible(boolean visible) {
        // Hiding uses GONE, so the indicator takes no layout space.
        if (loadingIndicator == null) {
            return;
        }

        if (visible) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }
}
