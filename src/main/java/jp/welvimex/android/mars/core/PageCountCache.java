/*
 * Carries the page indexes of one book together with the layout settings they were computed under,
 * as one entry of the engine's page count cache message. Every value is filled through setters,
 * and only the screen width, the bottom margin and the content id can be read back. Fields hold 0,
 * false or null until their setter runs.
 */
package jp.welvimex.android.mars.core;

import jp.welvimex.android.mars.core.setting.FontFamily;

/**
 * Page count of a book computed for one set of layout settings.
 */
public class PageCountCache {
	private int formatVersion;
	private AuxiliaryPresentationType auxiliaryPresentationType;
	private int screenWidth;
	private int screenHeight;
	private int dpi;
	/**
	 * The enum fields stay null until they are set, and ViewerCore's decoder sets them from
	 * single-byte ordinals.
	 */
	private ScreenOrientation screenOrientation;
	private boolean spread;
	private SynthesisType synthesisType;
	private int fontSize;
	private FontFamily fontFamily;
	private float lineSpacing;
	private boolean vertical;
	private int marginTop;
	private int marginBottom;
	private int marginLeft;
	private int marginRight;
	/**
	 * ViewerCore reads contentId and settingsKey as an int length followed by that many UTF-8
	 * bytes.
	 */
	private String contentId;
	private String settingsKey;
	/**
	 * The array given to the setter is stored as is, without copying, so later changes to the
	 * caller's array show here.
	 */
	private int[] pageIndexes;

	public void setFormatVersion(int formatVersion) {
		this.formatVersion= formatVersion;
	}

	public void setAuxiliaryPresentationType(AuxiliaryPresentationType auxiliaryPresentationType) {
		this.auxiliaryPresentationType= auxiliaryPresentationType;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth= screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight= screenHeight;
	}

	public void setDpi(int dpi) {
		this.dpi= dpi;
	}

	public void setScreenOrientation(ScreenOrientation screenOrientation) {
		this.screenOrientation= screenOrientation;
	}

	public void setSpread(boolean spread) {
		this.spread= spread;
	}

	public void setSynthesisType(SynthesisType synthesisType) {
		this.synthesisType= synthesisType;
	}

	public void setFontSize(int fontSize) {
		this.fontSize= fontSize;
	}

	public void setFontFamily(FontFamily fontFamily) {
		this.fontFamily= fontFamily;
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing= lineSpacing;
	}

	public void setVertical(boolean vertical) {
		this.vertical= vertical;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop= marginTop;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom= marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft= marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight= marginRight;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId= contentId;
	}

	public void setSettingsKey(String settingsKey) {
		this.settingsKey= settingsKey;
	}

	public void setPageIndexes(int[] pageIndexes) {
		this.pageIndexes= pageIndexes;
	}
}
