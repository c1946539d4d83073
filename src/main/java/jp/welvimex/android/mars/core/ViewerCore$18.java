package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$18
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$18(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * Reads one string and hands it to each feedback listener through onResultReceived. Always
	 * returns true.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		String result= ViewerCore.readString(viewerCore, inDataInput);
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onResultReceived(result);
		}
		return true;
	}
}
