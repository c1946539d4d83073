// Stand-in for the page renderer engine (com.talbeza.bookreader), which is not available.
package com.talbeza.bookreader.container;

import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An EPUB as described by its package document: the spine (reading order) and the navigation
 * lists. Read with {@link #read(Container, String)}.
 */
public class EpubPublication implements Publication {

    /** One document of the reading order. */
    public static final class SpineItem {
        public final String id;
        /** Path from the book's root. */
        public final String path;
        public final String mediaType;

        public SpineItem(String id, String path, String mediaType) {
            this.id = id;
            this.path = path;
            this.mediaType = mediaType;
        }
    }

    private final SpineItem[] spineList;
    private final EpubNavigationList[] navigationLists;
    private final boolean rightToLeft;

    public EpubPublication(SpineItem[] spineList, EpubNavigationList[] navigationLists, boolean rightToLeft) {
        this.spineList = spineList;
        this.navigationLists = navigationLists;
        this.rightToLeft = rightToLeft;
    }

    /** The documents in reading order. */
    public SpineItem[] getSpineList() {
        return spineList;
    }

    /** The navigation lists: those of the EPUB 3 navigation document, else the NCX's, else none. */
    public EpubNavigationList[] getEpubNavigationLists() {
        return navigationLists;
    }

    /** True when the spine's page-progression-direction is "rtl". */
    public boolean isRightToLeft() {
        return rightToLeft;
    }

    /**
     * Reads META-INF/container.xml, the package document it names and the navigation document.
     *
     * @param previewId when not null, the spine ends with the item of this id (look-inside)
     */
    public static EpubPublication read(Container container, String previewId) throws IOException, XmlPullParserException {
        String opfPath = null;
        XmlPullParser parser = open(container, "META-INF/container.xml");
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT && opfPath == null; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
                opfPath = parser.getAttributeValue(null, "full-path");
            }
        }
        if (opfPath == null) {
            throw new IOException("no rootfile in META-INF/container.xml");
        }

        // Manifest: id -> {path, media-type, properties}
        Map<String, String[]> manifest = new HashMap<String, String[]>();
        List<String> spineIds = new ArrayList<String>();
        String tocId = null;
        String navPath = null;
        boolean rtl = false;
        parser = open(container, opfPath);
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev != XmlPullParser.START_TAG) {
                continue;
            }
            String name = localName(parser.getName());
            if ("item".equals(name)) {
                String path = resolvePath(opfPath, parser.getAttributeValue(null, "href"));
                String properties = parser.getAttributeValue(null, "properties");
                manifest.put(parser.getAttributeValue(null, "id"),
                        new String[]{path, parser.getAttributeValue(null, "media-type")});
                if (properties != null && (" " + properties + " ").contains(" nav ")) {
                    navPath = path;
                }
            } else if ("spine".equals(name)) {
                tocId = parser.getAttributeValue(null, "toc");
                rtl = "rtl".equals(parser.getAttributeValue(null, "page-progression-direction"));
            } else if ("itemref".equals(name)) {
                spineIds.add(parser.getAttributeValue(null, "idref"));
            }
        }

        List<SpineItem> spine = new ArrayList<SpineItem>();
        for (String id : spineIds) {
            String[] item = manifest.get(id);
            if (item != null) {
                spine.add(new SpineItem(id, item[0], item[1]));
                if (id.equals(previewId)) {
                    break;
                }
            }
        }

        EpubNavigationList[] lists;
        if (navPath != null) {
            lists = readNavigationDocument(container, navPath);
        } else if (tocId != null && manifest.get(tocId) != null) {
            lists = readNcx(container, manifest.get(tocId)[0]);
        } else {
            lists = new EpubNavigationList[0];
        }
        return new EpubPublication(spine.toArray(new SpineItem[0]), lists, rtl);
    }

    /** Each &lt;nav&gt; element becomes a list of its links. */
    private static EpubNavigationList[] readNavigationDocument(Container container, String navPath) throws IOException, XmlPullParserException {
        List<EpubNavigationList> lists = new ArrayList<EpubNavigationList>();
        List<EpubNavigationItem> items = null;
        String href = null;
        StringBuilder caption = new StringBuilder();
        XmlPullParser parser = open(container, navPath);
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG) {
                String name = localName(parser.getName());
                if ("nav".equals(name)) {
                    items = new ArrayList<EpubNavigationItem>();
                } else if ("a".equals(name) && items != null) {
                    href = parser.getAttributeValue(null, "href");
                    caption.setLength(0);
                }
            } else if (ev == XmlPullParser.TEXT && href != null) {
                caption.append(parser.getText());
            } else if (ev == XmlPullParser.END_TAG) {
                String name = localName(parser.getName());
                if ("a".equals(name) && href != null) {
                    items.add(new EpubNavigationItem(caption.toString().trim(), Uri.parse(resolveReference(navPath, href))));
                    href = null;
                } else if ("nav".equals(name) && items != null) {
                    lists.add(new EpubNavigationList(items.toArray(new EpubNavigationItem[0])));
                    items = null;
                }
            }
        }
        return lists.toArray(new EpubNavigationList[0]);
    }

    /** The NCX's navigation points, as one list. */
    private static EpubNavigationList[] readNcx(Container container, String ncxPath) throws IOException, XmlPullParserException {
        List<EpubNavigationItem> items = new ArrayList<EpubNavigationItem>();
        boolean inNavMap = false;
        boolean inText = false;
        String caption = "";
        XmlPullParser parser = open(container, ncxPath);
        for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
            if (ev == XmlPullParser.START_TAG) {
                String name = localName(parser.getName());
                if ("navMap".equals(name)) {
                    inNavMap = true;
                } else if ("text".equals(name)) {
                    inText = true;
                    caption = "";
                } else if ("content".equals(name) && inNavMap) {
                    items.add(new EpubNavigationItem(caption.trim(),
                            Uri.parse(resolveReference(ncxPath, parser.getAttributeValue(null, "src")))));
                }
            } else if (ev == XmlPullParser.TEXT && inText) {
                caption += parser.getText();
            } else if (ev == XmlPullParser.END_TAG) {
                String name = localName(parser.getName());
                if ("text".equals(name)) {
                    inText = false;
                } else if ("navMap".equals(name)) {
                    inNavMap = false;
                }
            }
        }
        return new EpubNavigationList[]{new EpubNavigationList(items.toArray(new EpubNavigationItem[0]))};
    }

    /**
     * A parser over a file of the container. Namespaces are not processed, and unknown entities
     * are let through; &amp;nbsp; is read as a no-break space.
     */
    public static XmlPullParser open(Container container, String path) throws IOException, XmlPullParserException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = container.openFile(path);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        parser.setInput(new ByteArrayInputStream(bytes.toByteArray()), null);
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        return parser;
    }

    /** "svg:image" becomes "image". */
    public static String localName(String name) {
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The path from the book's root of an href found in the file at basePath, without its
     * fragment. For example, "../image/p1.jpg" in "OEBPS/xhtml/p1.xhtml" gives
     * "OEBPS/image/p1.jpg".
     */
    public static String resolvePath(String basePath, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        href = Uri.decode(href);
        List<String> parts = new ArrayList<String>();
        int slash = basePath.lastIndexOf('/');
        String joined = (slash >= 0 ? basePath.substring(0, slash + 1) : "") + href;
        for (String part : joined.split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(part);
        }
        return path.toString();
    }

    /** Like {@link #resolvePath}, keeping the fragment. */
    private static String resolveReference(String basePath, String href) {
        int hash = href.indexOf('#');
        String path = resolvePath(basePath, href);
        return hash >= 0 ? path + href.substring(hash) : path;
    }
}
