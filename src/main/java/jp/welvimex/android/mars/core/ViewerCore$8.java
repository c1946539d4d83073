package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 読書位置IDの受信処理
 */
public class ViewerCore$8
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$8(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		int requestId= inDataInput.readInt();
		ArrayList<ReadingPositionIdentifier> identifiers= new ArrayList<ReadingPositionIdentifier>();
		// Exactly two slots are always read, so the list always holds two entries in the order
		// they arrive.
		for (int i= 0; i < 2; ++i) {
			boolean appeared= inDataInput.readBoolean();
			// An absent slot still gets an empty identifier, so each entry keeps its position.
			if (!appeared) {
				identifiers.add(new ReadingPositionIdentifier());
			} else {
				// A present slot carries two ints and then three strings, in this order.
				int docId= inDataInput.readInt();
				int textLength= inDataInput.readInt();
				String cssSelector= ViewerCore.readString(viewerCore, inDataInput);
				String range= ViewerCore.readString(viewerCore, inDataInput);
				String previousText= ViewerCore.readString(viewerCore, inDataInput);
				Object[] params= {docId, textLength, cssSelector, range, previousText};
				MarsView.CssSelectorContainer cssSelectorContainer= new MarsView.CssSelectorContainer(docId, cssSelector);
				identifiers.add(new ReadingPositionIdentifier(
						docId, textLength, cssSelector, range,
						previousText, cssSelectorContainer));
			}
		}

		for (ViewerStateListener viewerStateListener: ViewerCore.getStateListeners(viewerCore)) {
			viewerStateListener.onReceiveReadingPositionIds(requestId, identifiers);
		}
		return true;
	}
}
