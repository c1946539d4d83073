// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Display settings of a {@link BookPageView}. The stand-in renderer shows page images, so it uses
 * the colours, the loading image and the preview page count; the text settings are only kept.
 */
public class Configuration {

    /** Which of the book's font families text is set in. */
    public enum FontFace {
        AUTHOR,
        SERIF,
        SANS_SERIF
    }

    /** Whether the gutter between the two pages of a spread is drawn. */
    public enum GutterDisplayMode {
        VISIBLE,
        INVISIBLE
    }

    /** How pages are laid out in landscape. */
    public enum LandscapeSyntheticSpread {
        SINGLE_SCROLLABLE,
        DOUBLE
    }

    Axis pageAlignmentDirection = Axis.HORIZONTAL;
    String headerFontFamily;
    String standardFontFamily;
    String serifFontFamily;
    String sansSerifFontFamily;
    FontFace fontFace = FontFace.AUTHOR;
    int fontSize = 100;
    MarginSet margin = new MarginSet(0, 0, 0, 0);
    int foregroundColor = Color.BLACK;
    int backgroundColor = Color.WHITE;
    int blankSpaceColor = Color.WHITE;
    int interpageSpace;
    GutterDisplayMode gutterDisplayMode = GutterDisplayMode.VISIBLE;
    Bitmap loadingImage;
    String userStyleSheet;
    LandscapeSyntheticSpread landscapeSyntheticSpread = LandscapeSyntheticSpread.SINGLE_SCROLLABLE;
    /** Pages that may be shown; 0 means all. */
    int contentsPreviewPageCount;

    public void setPageAlignmentDirection(Axis axis) {
        pageAlignmentDirection = axis;
    }

    public void setHeaderFontFamily(String family) {
        headerFontFamily = family;
    }

    public void setStandardFontFamily(String family) {
        standardFontFamily = family;
    }

    public void setSerifFontFamily(String family) {
        serifFontFamily = family;
    }

    public void setSansSerifFontFamily(String family) {
        sansSerifFontFamily = family;
    }

    public void setFontFace(FontFace face) {
        fontFace = face;
    }

    /** Text size in percent of the standard size. */
    public void setFontSize(int percent) {
        fontSize = percent;
    }

    public void setMargin(MarginSet margin) {
        this.margin = margin;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    /** Colour behind a page. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Colour of the view area that no page covers. */
    public void setBlankSpaceColor(int color) {
        blankSpaceColor = color;
    }

    public void setInterpageSpace(int space) {
        interpageSpace = space;
    }

    public void setGutterDisplayMode(GutterDisplayMode mode) {
        gutterDisplayMode = mode;
    }

    /** Image shown while a page is not loaded yet. */
    public void setLoadingImage(Bitmap image) {
        loadingImage = image;
    }

    public void setUserStyleSheet(String css) {
        userStyleSheet = css;
    }

    public void setLandscapeSyntheticSpread(LandscapeSyntheticSpread spread) {
        landscapeSyntheticSpread = spread;
    }

    /** Limits the book to its first pages (look-inside); 0 shows every page. */
    public void setContentsPreviewPageCount(int count) {
        contentsPreviewPageCount = count;
    }
}
