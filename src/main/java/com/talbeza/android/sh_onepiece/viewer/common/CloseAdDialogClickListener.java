/*
 * Cancels the held ad dialog on click, which runs the dialog's cancel listener; createAdDialog
 * attaches it to the close icon.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.AlertDialog;
import android.view.View;

public final class CloseAdDialogClickListener
  implements View.OnClickListener
{
  public final AlertDialog dialog;

  public CloseAdDialogClickListener(AlertDialog paramAlertDialog)
  {
    this.dialog = paramAlertDialog;
  }

  @Override
  public void onClick(View paramView)
  {
    this.dialog.cancel();
  }
}
