/*
 * Repeats a download-content deletion once. When the first delete reports completion, the callback
 * asks the same manager to delete the same content id again. It passes an empty listener, so the
 * chain stops there. ViewerUtil's two delete helpers create it.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;

public final class RetryDeleteDownloadContentsListener
  implements MGPurchaseContentsManager.DeleteDownloadContentsListener
{
  public final MGPurchaseContentsManager manager;
  public final String contentId;

  public RetryDeleteDownloadContentsListener(MGPurchaseContentsManager paramMGPurchaseContentsManager, String paramString)
  {
    this.manager = paramMGPurchaseContentsManager;
    this.contentId = paramString;
  }

  @Override
  public void onDeleteDownloadContents()
  {
    this.manager.deleteDownloadContents(this.contentId, new MGPurchaseContentsManager.DeleteDownloadContentsListener()
    {
      @Override
      public void onDeleteDownloadContents()
      {
      }
    });
  }
}
