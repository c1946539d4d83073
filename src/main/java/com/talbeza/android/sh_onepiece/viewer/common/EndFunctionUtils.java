/*
 * Finds, decrypts and parses the top and end layer files of a downloaded content, and uses the end
 * layer to decide which content follows. loadLayerBytes produces the plain layer bytes.
 * loadEndLayers and loadEnqueteLayers parse those bytes into the end-function and enquete dialog
 * data. startPrepareNextContent runs a background task that reads the end layer, then either
 * defers to the base task's next-content logic or checks the content the layer names. The outcome
 * is stored in nextContentId and prepared, then passed to any registered listener.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGNativeManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGLayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Reads the top/end layer of a content and prepares the next content.
 */
public class EndFunctionUtils
{
    /**
     * Called from the task's result callback after nextContentId and prepared have been updated.
     */
    public interface OnPrepareFinishedListener
    {
        public void onPrepareFinished(EndFunctionUtils source, boolean success, String nextContentId);
    }

    private class CheckAndPrepareNextContentTask extends MGLayerView.PrepareNextContentTask
    {
        public CheckAndPrepareNextContentTask(Context context, MGPurchaseContentsManager purchaseContentsManager, String key, MGLayerView.PrepareNextContentTask.OnResultListener prepareNectListener)
        {
            super(context, purchaseContentsManager, key, prepareNectListener);
        }

        /**
         * Runs off the UI thread; -1 reports failure and 0 success.
         */
        @Override
        public Long doInBackground(String... params)
        {
            EndFunction.EndFunctionDlgInfo endFunctionDlgInfo = new EndFunction.EndFunctionDlgInfo();
            EndFunction.EnqueteDlgInfo enqueteDlgInfo = new EndFunction.EnqueteDlgInfo();
            // This also sets linkUrl on the outer object as a side effect.
            if(!loadEndLayers(endFunctionDlgInfo, enqueteDlgInfo))
            {
                return Long.valueOf(-1);
            }
            if(endFunctionDlgInfo.contentId == null)
            {
                return Long.valueOf(-1);
            }
            // The comparison ignores case, so "Next" or "NEXT" also select the base task's own
            // next-content lookup.
            if(endFunctionDlgInfo.contentId.toLowerCase().equals("next"))
            {
                return super.doInBackground(params);
            } else
            {
                // The end layer names the next content directly.
                if(findAvailableContent(endFunctionDlgInfo.contentId) == null)
                {
                    return Long.valueOf(-1);
                }
                nextContentId = endFunctionDlgInfo.contentId;
                return Long.valueOf(0L);
            }
        }
    }

    public final Activity activity;

    public final String contentId;
    public final MGPurchaseContentsManager purchaseManager;
    public final MGFileManager fileManager;
    public final String key;
    public final String extraKey;
    public final ContentCheckUtil.ContentCheckUtilForViewer contentChecker;
    /**
     * Non-null while a prepare task is running; the result callback clears it so another task can
     * be started.
     */
    public MGLayerView.PrepareNextContentTask prepareTask = null;
    /**
     * Set to true once a result has been handled, whether or not it succeeded.
     */
    public boolean prepared = false;
    /**
     * Null before any handled result, empty when the result gave no known content, otherwise the
     * next content's id.
     */
    public String nextContentId = null;
    /** Link of the end layer, read by loadEndLayers; null when it has none. */
    public String linkUrl = null;
    public OnPrepareFinishedListener prepareFinishedListener = null;

    public EndFunctionUtils(Activity activity, String contentId, MGPurchaseContentsManager purchaseManager, MGFileManager fileManager, String key, String extraKey, ContentCheckUtil.ContentCheckUtilForViewer contentChecker)
    {
        this.activity = activity;
        this.contentId = contentId;
        this.purchaseManager = purchaseManager;
        this.fileManager = fileManager;
        this.key = key;
        this.extraKey = extraKey;
        this.contentChecker = contentChecker;
    }

    /**
     * Reads and decrypts the top or end layer file (XXXX_top_layer.* / XXXX_end_layer.*) of the content.
     *
     * @param isTopLayer true: top layer, false: end layer
     * @return decrypted layer data, or null
     */
    public final byte[] loadLayerBytes(boolean isTopLayer)
    {
        // Keys are turned into bytes with the platform default charset.
        byte[] escapedKey = key.getBytes();
        byte[] escapedExtraKey = (extraKey != null) ? extraKey.getBytes() : null;
        byte[] escapedHiddenHeaderToken = MGNativeManager.loadContentKey(MGFileManager.toFullPath(contentId, false));
        String end;
        byte[] buf = null;
        byte[] layerData;
        // The layer kind changes only the file name: <id>/<id>_end_layer.enc or the _top_layer
        // variant.
        if (! isTopLayer) { end = new String( "end"); }
        else {end = new String( "top"); }
        String layerPath = MGFileManager.toFullPath(contentId + File.separatorChar + contentId + "_" + end + "_layer.enc", false);

        // The .enc name is tried first and the .json.enc name second; if neither exists, null is
        // returned before any check.
        if (! fileManager.exists(layerPath))
        {
            layerPath = MGFileManager.toFullPath(contentId + File.separatorChar + contentId + "_" + end + "_layer.json.enc", false);
            if (! fileManager.exists(layerPath))
            {
                return null;
            }
        }

        boolean result = false;
        try
        {
            // The file must pass the content check before it is read; an IOException from the
            // check counts as a failed check.
            result = contentChecker.checkFile(layerPath);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            result = false;
        }

        if (! result)
        {
            return null;
        }

        try
        {
            layerData = fileManager.readFile(layerPath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        MGOnlineContentsListItem item;
        // The online content item decides which decrypt routine applies, so a content unknown to
        // the contents manager yields null even when its file exists.
        item = MGContentsManager.getOnlineContentsItem(contentId);
        if (item == null)
        {
            Log.e("PUBLIS", "EndFunctionUtils:getJsonArray() item is null");
            return null;
        }
        // readPages equal to 12 selects decrypt and any other value selects decryptEpub; each
        // retry below repeats the same choice.
        if( item.readPages == 12 ){
            buf = MGNativeManager.decrypt(layerData, escapedHiddenHeaderToken, escapedKey);
        } else{
            buf = MGNativeManager.decryptEpub(layerData, escapedHiddenHeaderToken, escapedKey);
        }

        // A result from the main key is returned at once, with no retry.
        if (buf != null)
        {
            return buf;
        }

        // Retry with an empty key, then with the extra key.
        final byte[] DUMMY_ASSIST_KEY = new byte[0];
        if( item.readPages == 12 ){
            buf = MGNativeManager.decrypt(layerData, escapedHiddenHeaderToken, DUMMY_ASSIST_KEY);
        } else{
            buf = MGNativeManager.decryptEpub(layerData, escapedHiddenHeaderToken, DUMMY_ASSIST_KEY);
        }

        // The extra key is tried only when the empty-key attempt also failed and an extra key was
        // given; otherwise the null result is returned.
        if (buf == null && extraKey != null)
        {
            if( item.readPages == 12 ){
                buf = MGNativeManager.decrypt(layerData, escapedHiddenHeaderToken, escapedExtraKey);
            } else{
                buf = MGNativeManager.decryptEpub(layerData, escapedHiddenHeaderToken, escapedExtraKey);
            }
        }

        return buf;
    }

    /**
     * @return true if preparing the next content has finished
     */
    public boolean isPrepared()
    {
        return prepared;
    }

    /**
     * Starts the task that prepares the next content id.
     *
     * @return true if the task was started
     */
    public boolean startPrepareNextContent()
    {
        // Only one task runs at a time; a call while one is running returns false and leaves that
        // task alone.
        if (prepareTask != null)
        {
            return false;
        }
        prepareTask = new CheckAndPrepareNextContentTask(activity, purchaseManager, key, new MGLayerView.PrepareNextContentTask.OnResultListener() {
            @Override
            public void onResult(int iResult, String previewId)
            {
                // While the activity is finishing, the result is dropped and no field or listener
                // is touched.
                if (activity.isFinishing())
                {
                    return;
                }
                // The id is reset to empty and replaced only when the result is 0 and the contents
                // manager knows the returned id. For example, result 0 with an unknown id leaves
                // it empty while success is still passed as true.
                nextContentId = "";
                if (iResult == 0L && MGContentsManager.getOnlineContentsItem(previewId) != null)
                {
                    nextContentId = previewId;
                }
                prepared = true;
                prepareTask = null;
                if(prepareFinishedListener == null)
                {
                    return;
                }
                prepareFinishedListener.onPrepareFinished(EndFunctionUtils.this, iResult == 0L, nextContentId);
            }
        });
        prepareTask.execute(contentId);
        return true;
    }

    /**
     * Prepares dlgInfo.
     *
     * @param dlgInfo [out]
     * @return true:success
     */
    public boolean loadEndLayers(EndFunction.EndFunctionDlgInfo dlgInfo, EndFunction.EnqueteDlgInfo enqueteDlgInfo)
    {
        // A missing file, a failed check or a failed decryption all end here as false.
        byte[] buf = loadLayerBytes(false);
        if (buf == null)
        {
            return false;
        }
        ArrayList<MGLayerView.MGLayerItem> items = null;
        try
        {
            items = MGLayerView.parseLayerItems(buf, 1, true);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        // Both dialog infos are filled from the same end-layer items; linkUrl is updated only when
        // this extraction succeeds.
        if (! MGLayerView.extractEndFunctionDlgInfo(items, dlgInfo, enqueteDlgInfo))
        {
            return false;
        }
        linkUrl = dlgInfo.linkUrl;

        return true;
    }

    /**
     * Prepares enqueteDlgInfo.
     *
     * @param enqueteDlgInfo [out]
     * @return true:success
     */
    public boolean loadEnqueteLayers(EndFunction.EnqueteDlgInfo enqueteDlgInfo)
    {
        // Enquete data is read from the top layer and parsed with 0 instead of the 1 used for the
        // end layer.
        byte[] buf = loadLayerBytes(true);
        if (buf == null)
        {
            return false;
        }
        ArrayList<MGLayerView.MGLayerItem> items = null;
        try
        {
            items = MGLayerView.parseLayerItems(buf, 0, true);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        if (!MGLayerView.extractEnqueteDlgInfo(items, enqueteDlgInfo))
        {
            return false;
        }
        return true;
    }

    /**
     * Set a listener that will be called back when 'nextContentId' is ready.
     *
     * @param listener listener that will be called back
     */
    public void setPrepareFinishedListener(OnPrepareFinishedListener listener)
    {
        this.prepareFinishedListener = listener;
    }

    /**
     * Returns the contentId which is read next.
     *
     * @return contentId
     */
    public String getNextContentId()
    {
        return nextContentId;
    }

    /**
     * @return true when the end layer read by loadEndLayers has a link
     */
    public boolean hasLinkUrl()
    {
        // Both null and an empty string count as no link.
        return linkUrl != null && !linkUrl.isEmpty();
    }

    /**
     * @return the link of the end layer, or null
     */
    public String getLinkUrl()
    {
        return linkUrl;
    }
}
