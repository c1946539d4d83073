package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$10
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$10(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * Reads an int and then a boolean. The order must match the sender, and every feedback
	 * listener gets the same pair.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		int pagination= inDataInput.readInt();
		boolean pagenationE= inDataInput.readBoolean();
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onStateReceived(pagination, pagenationE);
		}
		return true;
	}
}
