package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$13
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$13(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * Same shape as the JSON message, but delivered through onJsonResultReceived. The string is
	 * not parsed here.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		String jsonStr= ViewerCore.readString(viewerCore, inDataInput);
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onJsonResultReceived(jsonStr);
		}
		return true;
	}
}
