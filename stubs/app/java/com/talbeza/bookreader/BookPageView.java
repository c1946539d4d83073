// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
// It lays out nothing: it pages over the EPUB's spine, one page per spine item, and shows the
// page's image scaled to fit (fixed-layout comics, whose pages are images).
package com.talbeza.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbeza.bookreader.container.Container;
import com.talbeza.bookreader.container.EpubPublication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a book page by page. Page numbers start at 1. Reading the book ("analysis") and loading
 * page images run on a worker thread; every listener and callback is called on the main thread.
 */
public class BookPageView extends View {

    /** How a page turn is animated. */
    public enum PageAnimationType {
        SLIDE,
        CURL,
        SCROLL
    }

    /** Told when the book starts and ends being read; pages are known only after it ends. */
    public interface AnalysisListener {
        void onAnalysisStarted();

        void onAnalysisFinished();
    }

    /** Told after the pages on screen changed. */
    public interface PageChangeListener {
        void onPageChanged();
    }

    /** Told when the reader tries to turn past the last page. */
    public interface EndOfBookListener {
        void onEndOfBook();
    }

    /** Told of a single tap on the page. */
    public interface TapEventListener {
        void onTap(MotionEvent event);
    }

    /** Supplies the view laid over a link area to highlight it. */
    public interface LinkAreaHighlightViewProvider {
        View getLinkAreaHighlightView();
    }

    private final Configuration configuration = new Configuration();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;

    private AnalysisListener analysisListener;
    private PageChangeListener pageChangeListener;
    private EndOfBookListener endOfBookListener;
    private TapEventListener tapEventListener;
    private LinkAreaHighlightViewProvider linkAreaHighlightViewProvider;
    private CustomViewListener customViewListener;
    private String advertisementDeployments;
    private AdvertisementViewProvider advertisementViewProvider;
    private PageAnimationType pageAnimationType = PageAnimationType.SLIDE;
    private int slideAnimationDuration;
    private float scale = 1.0F;
    private float maxClampedScale = 1.0F;

    private Container container;
    private EpubPublication publication;
    private boolean analyzing;
    /** Where to go once the book is read, or null for the current or first page. */
    private Uri pendingReference;
    /** The page on screen, 0 before the book is read. */
    private int currentPage;
    private Bitmap pageImage;

    public BookPageView(Context context) {
        this(context, null);
    }

    public BookPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapEventListener != null) {
                    tapEventListener.onTap(e);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (configuration.pageAlignmentDirection == Axis.VERTICAL) {
                    if (Math.abs(velocityY) > Math.abs(velocityX)) {
                        // Swiping up shows the next page.
                        turnPage(velocityY < 0);
                    }
                } else if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Swiping to the left brings in the page on the right.
                    goNeighborPage(velocityX < 0 ? PhysicalDirection.RIGHT : PhysicalDirection.LEFT, null);
                }
                return true;
            }
        });
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Starts reading the book; the analysis listener is told when its pages are known.
     *
     * @param resumeUri the page to open (as given by {@link #requestAcsBookmark}), or null for the first
     */
    public void openBook(Container container, Uri resumeUri) {
        this.container = container;
        publication = null;
        currentPage = 0;
        pageImage = null;
        pendingReference = resumeUri;
        startAnalysis();
    }

    /** Analyses the book again (e.g. after its file list changed), staying on the current page. */
    public void requestAnalysis() {
        if (container == null) {
            return;
        }
        if (currentPage > 0) {
            pendingReference = referenceOf(currentPage);
        }
        startAnalysis();
    }

    public boolean isAnalyzing() {
        return analyzing;
    }

    /** The number of pages, 0 while the book is not read. */
    public int getTotalPageCount() {
        if (publication == null) {
            return 0;
        }
        int count = publication.getSpineList().length;
        int preview = configuration.contentsPreviewPageCount;
        return preview > 0 && preview < count ? preview : count;
    }

    /** The numbers of the pages on screen, or null before the book is read. */
    public int[] getCurrentPageNumbers() {
        return currentPage > 0 ? new int[]{currentPage} : null;
    }

    public void goPageAtNumber(int pageNumber, ResultCallback<Boolean> callback) {
        boolean moved = !analyzing && pageNumber >= 1 && pageNumber <= getTotalPageCount();
        if (moved) {
            showPage(pageNumber);
        }
        reply(callback, moved);
    }

    public void goPageAtReference(Uri reference, ResultCallback<Boolean> callback) {
        goPageAtNumber(pageNumberOf(reference), callback);
    }

    /**
     * Turns to the page on the given side: the left one is the next page in a right-to-left
     * book, the right one in a left-to-right book.
     */
    public void goNeighborPage(PhysicalDirection direction, ResultCallback<Boolean> callback) {
        boolean rightToLeft = publication != null && publication.isRightToLeft();
        reply(callback, turnPage(rightToLeft ? direction == PhysicalDirection.LEFT : direction == PhysicalDirection.RIGHT));
    }

    /** Answers the page number of a reference, or -1 when it is not a page of the book. */
    public void requestPageNumberAtReference(Uri reference, ResultCallback<Integer> callback) {
        reply(callback, pageNumberOf(reference));
    }

    /** Answers a reference to the page on screen (for bookmarks and resuming), or null. */
    public void requestAcsBookmark(ResultCallback<Uri> callback) {
        reply(callback, analyzing || currentPage == 0 ? null : referenceOf(currentPage));
    }

    /** A file of the book has arrived: retries what was waiting for it. */
    public void onDownloadFinished(String path) {
        if (container == null) {
            return;
        }
        if (publication == null) {
            startAnalysis();
        } else if (pageImage == null && currentPage > 0) {
            loadPageImage(currentPage);
        }
    }

    public void onStart() {
        if (publication != null && pageImage == null && currentPage > 0) {
            loadPageImage(currentPage);
        }
    }

    /** Drops the page image while the view is not seen; {@link #onStart} loads it again. */
    public void onStop() {
        pageImage = null;
    }

    public void destroy() {
        worker.shutdownNow();
        container = null;
        publication = null;
        pageImage = null;
    }

    public float getScale() {
        return scale;
    }

    /** Zooms the page, between 1 and the largest scale allowed. */
    public void setScale(float scale) {
        this.scale = Math.max(1.0F, Math.min(maxClampedScale, scale));
        invalidate();
    }

    public void setMaxClampedScale(float maxScale) {
        maxClampedScale = maxScale;
    }

    public void setPageAnimationType(PageAnimationType type) {
        pageAnimationType = type;
    }

    public void setSlideAnimationDuration(int duration) {
        slideAnimationDuration = duration;
    }

    public void setAnalysisListener(AnalysisListener listener) {
        analysisListener = listener;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setEndOfBookListener(EndOfBookListener listener) {
        endOfBookListener = listener;
    }

    public void setTapEventListener(TapEventListener listener) {
        tapEventListener = listener;
    }

    public void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider provider) {
        linkAreaHighlightViewProvider = provider;
    }

    public void setCustomViewListener(CustomViewListener listener) {
        customViewListener = listener;
    }

    /**
     * Sets where advertisements go, e.g. {version:1,advertisements:[{ID:"startpage_ad", afterPage:0}]},
     * or null for none. The stand-in keeps it but places no advertisement pages.
     */
    public void setAdvertisementDeployments(String deployments) {
        advertisementDeployments = deployments;
    }

    public void setAdvertisementViewProvider(AdvertisementViewProvider provider) {
        advertisementViewProvider = provider;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MarginSet margin = configuration.margin;
        float left = margin.left;
        float top = margin.top;
        float width = getWidth() - margin.left - margin.right;
        float height = getHeight() - margin.top - margin.bottom;
        if (pageImage == null) {
            canvas.drawColor(configuration.backgroundColor);
            Bitmap loading = configuration.loadingImage;
            if (loading != null) {
                canvas.drawBitmap(loading, left + (width - loading.getWidth()) / 2, top + (height - loading.getHeight()) / 2, paint);
            }
            return;
        }
        canvas.drawColor(configuration.blankSpaceColor);
        float fit = Math.min(width / pageImage.getWidth(), height / pageImage.getHeight()) * scale;
        float w = pageImage.getWidth() * fit;
        float h = pageImage.getHeight() * fit;
        RectF page = new RectF(left + (width - w) / 2, top + (height - h) / 2, 0, 0);
        page.right = page.left + w;
        page.bottom = page.top + h;
        paint.setColor(configuration.backgroundColor);
        canvas.drawRect(page, paint);
        canvas.drawBitmap(pageImage, null, page, paint);
    }

    /** Moves one page forward or back; past the last page the end-of-book listener is told. */
    private boolean turnPage(boolean forward) {
        if (analyzing || currentPage == 0) {
            return false;
        }
        int page = currentPage + (forward ? 1 : -1);
        if (page > getTotalPageCount()) {
            if (endOfBookListener != null) {
                endOfBookListener.onEndOfBook();
            }
            return false;
        }
        if (page < 1) {
            return false;
        }
        showPage(page);
        return true;
    }

    private void startAnalysis() {
        analyzing = true;
        if (analysisListener != null) {
            analysisListener.onAnalysisStarted();
        }
        final Container target = container;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final EpubPublication read = (EpubPublication) target.getPublication();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAnalyzed(target, read);
                    }
                });
            }
        });
    }

    /** A null publication means its files are not there yet: {@link #onDownloadFinished} retries. */
    private void onAnalyzed(Container target, EpubPublication read) {
        if (target != container || read == null) {
            return;
        }
        publication = read;
        analyzing = false;
        int page = pendingReference != null ? pageNumberOf(pendingReference) : -1;
        pendingReference = null;
        if (page < 1) {
            page = Math.max(1, Math.min(currentPage, getTotalPageCount()));
        }
        if (analysisListener != null) {
            analysisListener.onAnalysisFinished();
        }
        if (getTotalPageCount() > 0) {
            showPage(page);
        }
    }

    private void showPage(int page) {
        if (page != currentPage) {
            pageImage = null;
        }
        currentPage = page;
        invalidate();
        loadPageImage(page);
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged();
        }
    }

    /** Loads the page's image on the worker; it is shown if the page is still on screen. */
    private void loadPageImage(final int page) {
        final Container target = container;
        final EpubPublication.SpineItem item = publication.getSpineList()[page - 1];
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                try {
                    String imagePath = findPageImage(target, item);
                    if (imagePath != null) {
                        InputStream in = target.openFile(imagePath);
                        try {
                            image = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    Log.w("bookreader", "page " + page + " not readable yet: " + e);
                } catch (XmlPullParserException e) {
                    Log.w("bookreader", "page " + page + " not parsable: " + e);
                }
                final Bitmap loaded = image;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target == container && page == currentPage) {
                            pageImage = loaded;
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    /**
     * The path of a page's image: the spine item itself when it is an image, else the first
     * &lt;img src&gt; or &lt;image href&gt; of its document; null when it has none.
     */
    private static String findPageImage(Container container, EpubPublication.SpineItem item) throws IOException, XmlPullParserException {
        if (item.mediaType != null && item.mediaType.startsWith("image/")) {
            return item.path;
        }
        XmlPullParser parser = EpubPublication.open(container, item.path);
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev != XmlPullParser.START_TAG) {
                continue;
            }
            String name = EpubPublication.localName(parser.getName());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String attribute = EpubPublication.localName(parser.getAttributeName(i));
                if (("img".equals(name) && "src".equals(attribute)) || ("image".equals(name) && "href".equals(attribute))) {
                    return EpubPublication.resolvePath(item.path, parser.getAttributeValue(i));
                }
            }
        }
        return null;
    }

    /** The page whose document a reference points to, or -1. */
    private int pageNumberOf(Uri reference) {
        if (publication == null || reference == null) {
            return -1;
        }
        String path = reference.getPath();
        EpubPublication.SpineItem[] spine = publication.getSpineList();
        for (int i = 0; i < getTotalPageCount(); i++) {
            if (spine[i].path.equals(path)) {
                return i + 1;
            }
        }
        return -1;
    }

    private Uri referenceOf(int page) {
        return Uri.parse(publication.getSpineList()[page - 1].path);
    }

    private static <T> void reply(ResultCallback<T> callback, T value) {
        if (callback != null) {
            callback.accept(value);
        }
    }
}
