package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$11
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$11(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * Reads one string and passes it to every feedback listener through onTextReceived. Always
	 * reports the message as handled.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		String result= ViewerCore.readString(viewerCore, inDataInput);
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onTextReceived(result);
		}
		return true;
	}
}
