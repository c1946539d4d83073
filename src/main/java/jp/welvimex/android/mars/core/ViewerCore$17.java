package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

public class ViewerCore$17
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$17(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		// The id is read first, and its receiver is taken out of the pending set, so each id is
		// answered once.
		int requestId= inDataInput.readInt();

		TextReceiver textReceiver= ViewerCore.getTextReceivers(viewerCore).take(requestId);
		// Only a byte of exactly 1 counts as success, and the text string follows only in that
		// case.
		boolean succeeded= inDataInput.readByte() == 1;
		if (succeeded) {
			String text= ViewerCore.readString(viewerCore, inDataInput);
			textReceiver.onGotText(text);
		} else {
			textReceiver.onFailGettingText();
		}
		return true;
	}
}
