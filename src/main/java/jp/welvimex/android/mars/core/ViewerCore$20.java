package jp.welvimex.android.mars.core;

import java.io.DataInput;
import java.io.IOException;

import jp.welvimex.android.mars.core.setting.FontFamily;

public class ViewerCore$20
		implements
			ViewerCore.MessageHandler {
	public final ViewerCore viewerCore;

	public ViewerCore$20(ViewerCore viewerCore) {
		this.viewerCore= viewerCore;
	}

	@Override
	public boolean handleMessage(DataInput inDataInput) throws IOException {
		// Without a listener the message is dropped at once and its payload is left unread.
		if (ViewerCore.getPageCountCacheListener(viewerCore) == null) {
			return true;
		}

		// A count of zero yields an empty array, which is still delivered to the listener.
		int caches_count= inDataInput.readInt();
		PageCountCache[] caches= new PageCountCache[caches_count];

		for (int i= 0; i < caches_count; ++i) {
			PageCountCache cache= new PageCountCache();
			// Fields must be read in exactly the sender's order. Single bytes hold enum ordinals
			// or booleans, and only 1 means true.
			cache.setFormatVersion(inDataInput.readInt());
			cache.setAuxiliaryPresentationType(AuxiliaryPresentationType.values()[inDataInput.readByte()]);
			cache.setScreenWidth(inDataInput.readInt());
			cache.setScreenHeight(inDataInput.readInt());
			cache.setDpi(inDataInput.readInt());
			cache.setScreenOrientation(ScreenOrientation.values()[inDataInput.readByte()]);
			cache.setSpread(inDataInput.readByte() == 1);
			cache.setSynthesisType(SynthesisType.values()[inDataInput.readByte()]);
			cache.setFontSize(inDataInput.readInt());
			cache.setFontFamily(FontFamily.values()[inDataInput.readByte()]);
			cache.setLineSpacing(inDataInput.readFloat());
			cache.setVertical(inDataInput.readByte() == 1);
			cache.setMarginTop(inDataInput.readInt());
			cache.setMarginBottom(inDataInput.readInt());
			cache.setMarginLeft(inDataInput.readInt());
			cache.setMarginRight(inDataInput.readInt());
			cache.setContentId(ViewerCore.readString(viewerCore, inDataInput));
			cache.setSettingsKey(ViewerCore.readString(viewerCore, inDataInput));
			// Each cache ends with a length-prefixed int array; for example, a length of 3 is
			// followed by three ints.
			int pageIndexesLength= inDataInput.readInt();
			int[] pageIndexes= new int[pageIndexesLength];
			for (int index= 0; index < pageIndexesLength; ++index) {
				pageIndexes[index]= inDataInput.readInt();
			}
			cache.setPageIndexes(pageIndexes);
			caches[i]= cache;
		}

		ViewerCore.getPageCountCacheListener(viewerCore).onCacheChanged(caches);
		return true;
	}
}
