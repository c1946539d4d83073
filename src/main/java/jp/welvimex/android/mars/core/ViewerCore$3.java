package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

/**
 * エラーコードを受け取りエラーリスナーに通知する
 */
public class ViewerCore$3
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$3(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		// An unknown code maps to OTHER_ERROR, but a code of 0 makes fromCode throw. Each listener
		// gets its own ViewerError.
		int errorCodeValue= inDataInput.readInt();

		for (ViewerErrorListener viewerErrorListener: ViewerCore.getErrorListeners(viewerCore)) {
			viewerErrorListener.onError(new ViewerError(ViewerError.ErrorCodeType.fromCode(errorCodeValue)));
		}
		return true;
	}
}
