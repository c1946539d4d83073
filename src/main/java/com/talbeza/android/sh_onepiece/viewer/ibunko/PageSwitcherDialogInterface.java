/*
 * Contract for a page-switching UI that can be shown, dismissed, and report its dismissal.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.content.DialogInterface;

/**
 * ページ切替UIのインタフェースです
 *
 */
public interface PageSwitcherDialogInterface {
	void show();
	void dismiss();
	void setOnDismissListener(DialogInterface.OnDismissListener listener);
}
