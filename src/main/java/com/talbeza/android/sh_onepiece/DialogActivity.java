/*
 * Shows the alert dialogs that intents ask for and finishes once none is open. pendingDialogs has
 * one entry per open dialog. Types 1 and 2 are keyed by type with the value -1; other dialogs are
 * keyed by the listener's hashCode, with the message id as the value. onNewIntent skips a request
 * that matches an open dialog, and every dialog callback goes through dismissDialog.
 */
package com.talbeza.android.sh_onepiece;

import android.content.Intent;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

import java.util.HashMap;

public class DialogActivity extends CustomActivity {
	
	public final HashMap<Integer, Integer> pendingDialogs = new HashMap<Integer,Integer>();

	/**
	 * alertType 1 and 2 show fixed dialogs and ignore the other arguments. Any other value shows
	 * the messageId string with a cancel option: two buttons when a negative label is given, one
	 * button otherwise.
	 */
	public final void showDialog(final int alertType, int messageId, final String btnLabelPositive, final String btnLabelNegative) {
		
		switch (alertType) {
		case 1:
			pendingDialogs.put(1, -1);
			MGDialogManager.showMaintenanceDialog(DialogActivity.this, new MGDialogManager.SingleBtnAlertDlgListener() {
				
				@Override
				public void onConfirm() {
					dismissDialog(DialogActivity.this, alertType, this);
				}
			});
			break;
			
		case 2:
			pendingDialogs.put(2, -1);
			MGDialogManager.showVersionUpDialog(this, new MGDialogManager.SingleBtnAlertDlgListener() {
				@Override
				public void onConfirm() {
					dismissDialog(DialogActivity.this, alertType, this);
				}
			});
			break;
			
		default:
			String message = this.getResources().getString(messageId);
			
			if (btnLabelNegative != null) {
				
				final MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
					
					@Override
					public void onResult(boolean doSelected) {
						dismissDialog(DialogActivity.this, 0, this);
					}

					@Override
					public void onCancel() {
						dismissDialog(DialogActivity.this, 0, this);
					}
				};
				
				pendingDialogs.put(listener.hashCode(), messageId);
				MGDialogManager.showTwinButtonDialogWithCancel(this, message, btnLabelPositive, btnLabelNegative, true, listener);
			} else {
				
				final MGDialogManager.SingleBtnAlertDlgListenerWithCancel listener = new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
					
					@Override
					public void onConfirm() {
						dismissDialog(DialogActivity.this, 0, this);
					}

					@Override
					public void onCancel() {
						dismissDialog(DialogActivity.this, 0, this);
					}
				};
				
				pendingDialogs.put(listener.hashCode(), messageId);
				MGDialogManager.showMessageDialogWithCancel(this, message, btnLabelPositive, true, listener);
			}
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent must carry extras. A missing alert_type means 0, which is a plain message
		// dialog.
		showDialog(this.getIntent().getExtras().getInt("alert_type", 0), this.getIntent().getExtras().getInt("messageid"), this.getIntent().getExtras().getString("btn_label_positive"), this.getIntent().getExtras().getString("btn_label_negative"));
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		// 同じダイアログを表示中なら何もしない
		boolean isShow = (intent.getExtras().getInt("alert_type", 0) != 0 && this.pendingDialogs.containsKey(intent.getExtras().getInt("alert_type", 0))) || this.pendingDialogs.containsValue(intent.getExtras().getInt("messageid"));
		
		// A request counts as a duplicate when its nonzero alert type is already a key, or when
		// its message id is already stored as a value. For example, while a message dialog for id
		// 5 is open, another request with messageid 5 is dropped.
		if (isShow) {
			return;
		}
		
		showDialog(intent.getExtras().getInt("alert_type", 0), intent.getExtras().getInt("messageid"), intent.getExtras().getString("btn_label_positive"), intent.getExtras().getString("btn_label_negative"));
	}
	
	/**
	 * A dialogKey of 0 means the entry is keyed by the listener's hashCode, so the same listener
	 * object must be passed. For example, with two dialogs open, the first close leaves one entry
	 * and the second close finishes the activity.
	 */
	public static void dismissDialog(DialogActivity activity, int dialogKey, Object listener ) {
		if (dialogKey == 0) {
			activity.pendingDialogs.remove(listener.hashCode());
		} else {
			activity.pendingDialogs.remove(dialogKey);
		}
		if (activity.pendingDialogs.size() <= 0) {
			activity.finish();
		}
	}
}
