package jp.welvimex.android.mars.core;

import android.os.Handler;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$9
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$9(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		final int requestId= inDataInput.readInt();
		final boolean enabled= inDataInput.readBoolean();
		// With no looper given, the handler uses the current thread's looper, so this code must
		// run on a thread that has one.
		Handler handler= new Handler();
		// リスナーへの通知を少し遅らせて行う
		Runnable runnable= new Runnable() {
			@Override
			public void run() {
				for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
					viewerFeedbackListener.onEventReceived(requestId, enabled);
				}
			}
		};
		// Listeners run about 5 ms later on that looper, after this method has already returned
		// true.
		handler.postDelayed(runnable, 5);
		return true;
	}
}
