package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$16
		implements
			ViewerCore.MessageHandler {
	public ViewerCore$16(ViewerCore viewerCore) {
	}

	/**
	 * Reads nothing from the input and only reports the message as handled.
	 */
	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		return true;
	}
}
