/*
 * Fetches a maintenance message off the main thread and shows it in a dialog that the caller has
 * already built. doInBackground requests url and returns the body text only for a non-empty
 * status-200 response, otherwise null. onPostExecute runs on the main thread, falls back to the
 * built-in under-maintenance string, turns <br> tags into newlines and shows dialog. url, context
 * and dialog must all be set before execute.
 */
package com.talbeza.android.sh_onepiece.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import com.talbeza.android.sh_onepiece.R;

public final class MGDialogManager$MaintenanceMessageTask extends AsyncTask<Void, Void, String>
{
    public String url;
    public Context context;
    public AlertDialog dialog;

    @Override
    public String doInBackground(Void... params)
    {
        MGConnectionManager.MGResponse response = MGConnectionManager.connectApi(url, null, false, false, 3000, 5000);
        String body = null;
        if(response != null)
        {
            byte[] data = response.body;
            // An empty or non-200 body counts as failure, so the fallback text is shown instead of
            // a blank message.
            if(data != null && response.statusCode == 200 && data.length != 0)
            {
                body = new String(data);
            }
        }
        return body;
    }

    @Override
    public void onPostExecute(String result)
    {
        if(result == null)
        {
            Log.e("PUBLIS", ">>>>> getMessageBodyAndShowDialog::result body == null!!");
            result = context.getString(R.string.MGV_DLG_MSG_UNDERMAINTENANCE);
        }
        // <br>タグを改行に置き換える
        dialog.setMessage(result.replaceAll("<[Bb][Rr]\\s*/?>", "\n"));
        try
        {
            dialog.show();
        }
        catch(WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }
    }
}
