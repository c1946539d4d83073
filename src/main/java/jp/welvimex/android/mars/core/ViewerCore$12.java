package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$12
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$12(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * Reads one string and hands it unchanged to each feedback listener through onJsonReceived.
	 * Always returns true.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		String jsonStr= ViewerCore.readString(viewerCore, inDataInput);
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onJsonReceived(jsonStr);
		}
		return true;
	}
}
