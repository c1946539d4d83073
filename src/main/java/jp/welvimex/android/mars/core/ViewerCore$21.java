package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$21
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$21(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		int requestId= inDataInput.readInt();
		boolean result= inDataInput.readBoolean();
		// A null from take means no pending jump has this id. The message is then ignored, after
		// both fields were read.
		PageJumpListener requester= ViewerCore.getPageJumpListeners(viewerCore).take(requestId);
		if (requester == null) {
			return true;
		}
		for (ViewerFeedbackListener viewerFeedbackListener: ViewerCore.getFeedbackListeners(viewerCore)) {
			viewerFeedbackListener.onPageJumpFinished(requester, result);
		}
		return true;
	}
}
