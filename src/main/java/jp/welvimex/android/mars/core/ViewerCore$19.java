package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$19
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$19(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * The request id precedes the data string, and both reach every feedback listener unchanged.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		int requestId= inDataInput.readInt();
		String data= ViewerCore.readString(viewerCore, inDataInput);
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onDataReceived(requestId, data);
		}
		return true;
	}
}
