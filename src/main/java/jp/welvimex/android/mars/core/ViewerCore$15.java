package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$15
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$15(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	/**
	 * The result code comes before the request id, and both go to the single request result
	 * handler.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		int inResult= inDataInput.readInt();
		int inRequestId= inDataInput.readInt();
		ViewerCore.getRequestResultHandler(viewerCore).onResult(inResult, inRequestId);
		return true;
	}
}
