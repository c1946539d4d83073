// Stand-in for the store's content server: the content packages. For each content of
// contents.json it builds, on the fly, a small fixed-layout EPUB 3 (META-INF/container.xml, an
// OPF, a nav page and one XHTML page per page image, with solid-colour PNG page images it draws
// itself), encrypts each EPUB file with the content's key (AES-256/GCM, key = SHA-256 of the
// content key followed by an empty assist key, file = 12-byte nonce ++ ciphertext and tag) and
// zips them as <path>.enc with content.key and contents_info.json; a picture (format "jpg") or
// wallpaper content holds its page images instead, as <id>_<page from 0>_1.enc (the large image,
// as the viewers' MGContentsManager.getPagePath names them), encrypted with the app's primary key
// (its package name) as the assist key, which the wallpaper viewer decrypts with. It serves the
// package, the contents info on its own and the free download requests, to accounts that may read the
// content (or the look-inside part to any signed-in account). The PNG writer is also used for
// the covers.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StoreServer.Fail;
import stubs.server.StoreServer.Reply;
import stubs.server.StoreServer.Req;
import static stubs.server.StoreServer.num;
import static stubs.server.StoreServer.str;

/**
 * Content packages: building, encryption and the paths that hand them out.
 */
final class Packages {

    /** SLIM.ContentFormat name of the packages made here. */
    static final String DEFAULT_FORMAT = "epub3";
    /** Assist key of the page images of picture and wallpaper contents: the app's primary key (PBApplication.getPrimaryKey). */
    static final String IMAGE_ASSIST_KEY = "com.talbeza.android.sh_onepiece";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final StoreServer server;
    private final SecureRandom random = new SecureRandom();
    /** Content key of each content (32 hex characters), made once per run. */
    private final Map<String, byte[]> keys = new HashMap<String, byte[]>();
    /** Packages made, by content id and "/full" or "/look". */
    private final Map<String, byte[]> zips = new HashMap<String, byte[]>();

    Packages(StoreServer server) {
        this.server = server;
    }

    void addRoutes(StoreServer s) {
        s.route("GET", "/api/v1/contents/([^/]+)/package", (r, m) -> {
            JsonObject c = readable(r, r.group(m, 1), r.flag("look_inside", false));
            return Reply.bytes(0, zip(c, r.flag("look_inside", false)), "application/zip");
        });
        s.route("GET", "/api/v1/contents/([^/]+)/contents_info", (r, m) -> {
            boolean lookInside = r.flag("look_inside", false);
            JsonObject c = readable(r, r.group(m, 1), lookInside);
            return Reply.ok(contentsInfo(c, lookInside));
        });
        s.route("GET", "/api/v1/free_downloads", this::freeDownload);
        s.route("GET", "/api/v1/special_free_downloads", this::freeDownload);
    }

    /**
     * The content, when the signed-in account may have it: -5 without an account, -39 for an
     * unknown content, -30 when the account may not read the whole of it.
     */
    private JsonObject readable(Req r, String contentId, boolean lookInside) {
        Accounts.Account account = r.requireAccount();
        JsonObject c = server.catalog.content(contentId);
        if (!lookInside && !server.accounts.canRead(account, c)) {
            throw new Fail(-30, "not purchased: " + contentId);
        }
        return c;
    }

    /**
     * COMPRESSED_JSON is base64url of gzip of {"width", "height", "contents":[{"content_id",
     * "content_format", "content_version"}]}; the answer lists the package path of each.
     */
    private Reply freeDownload(Req r, Matcher m) throws IOException {
        String compressed = r.p("COMPRESSED_JSON");
        if (compressed == null) {
            throw new Fail(-19, "COMPRESSED_JSON is missing");
        }
        JsonObject request;
        try {
            byte[] zipped = Base64.getUrlDecoder().decode(compressed.trim());
            request = JsonParser.parseString(new String(StoreServer.readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            throw new Fail(-19, "COMPRESSED_JSON is not base64url gzip JSON");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("contents")) {
            JsonObject c = readable(r, str(e.getAsJsonObject(), "content_id"), false);
            String id = str(c, "content_id");
            JsonObject o = new JsonObject();
            o.addProperty("content_id", id);
            o.addProperty("content_version", c.has("content_version") ? str(c, "content_version") : "1");
            o.addProperty("package_url", r.base + "/api/v1/contents/" + Catalog.enc(id) + "/package?look_inside=0");
            answer.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("contents", answer);
        return Reply.ok(o);
    }

    // ----- packages ----- //

    /** Size of the whole package of a content. */
    long size(String contentId) {
        return zip(server.catalog.content(contentId), false).length;
    }

    private synchronized byte[] key(String contentId) {
        byte[] key = keys.get(contentId);
        if (key == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder hex = new StringBuilder();
            for (byte x : b) {
                hex.append(String.format("%02x", x));
            }
            key = hex.toString().getBytes(StandardCharsets.US_ASCII);
            keys.put(contentId, key);
        }
        return key;
    }

    private int pages(JsonObject c, boolean lookInside) {
        int pages = num(c, "pages", num(server.catalog.store, "default_pages", 4));
        return lookInside ? Math.min(pages, num(server.catalog.store, "look_inside_pages", 2)) : pages;
    }

    JsonObject contentsInfo(JsonObject c, boolean lookInside) {
        int width = num(server.catalog.store, "page_width", 600);
        int height = num(server.catalog.store, "page_height", 800);
        int pages = pages(c, lookInside);
        JsonObject o = new JsonObject();
        o.addProperty("name", str(c, "name"));
        o.addProperty("content_version", c.has("content_version") ? str(c, "content_version") : "1");
        o.addProperty("format", c.has("format") ? str(c, "format") : DEFAULT_FORMAT);
        o.addProperty("page_num", pages);
        o.addProperty("scroll_mode", 0);
        o.addProperty("orientation", 0);
        o.addProperty("cover_type", 0);
        o.addProperty("image_file_name", str(c, "content_id"));
        o.addProperty("image_suffix", ".enc");
        o.addProperty("m_img_w", width / 2);
        o.addProperty("m_img_h", height / 2);
        o.addProperty("l_img_w", width);
        o.addProperty("l_img_h", height);
        o.add("languages", new JsonArray());
        o.add("index_views", new JsonArray());
        o.add("daily_pages", new JsonArray());
        o.add("daily_indexes", new JsonArray());
        if (lookInside) {
            o.addProperty("permission_head", pages);
        }
        return o;
    }

    /** The package zip: content.key, contents_info.json, then each EPUB file encrypted as path + ".enc", then the end layer naming the next content. */
    synchronized byte[] zip(JsonObject c, boolean lookInside) {
        String id = str(c, "content_id");
        String cacheKey = id + (lookInside ? "/look" : "/full");
        byte[] zip = zips.get(cacheKey);
        if (zip != null) {
            return zip;
        }
        try {
            byte[] key = key(id);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            put(out, "content.key", key);
            put(out, "contents_info.json", new Gson().toJson(contentsInfo(c, lookInside)).getBytes(StandardCharsets.UTF_8));
            String format = c.has("format") ? str(c, "format") : DEFAULT_FORMAT;
            boolean images = format.equals("jpg") || format.equals("wallpaper");
            for (Map.Entry<String, byte[]> file : (images ? images(c, pages(c, lookInside)) : epub(c, pages(c, lookInside))).entrySet()) {
                put(out, file.getKey() + ".enc", encrypt(file.getValue(), key, images ? utf8(IMAGE_ASSIST_KEY) : new byte[0]));
            }
            // The end layer (a JSON array of layer items): after the last page, read the next content of the work.
            JsonObject next = server.catalog.neighbour(c, 1);
            if (next != null) {
                put(out, id + "_end_layer.json.enc", encrypt(utf8("[{\"type\": \"next\", \"content_id\": \"" + str(next, "content_id") + "\"}]"), key, new byte[0]));
            }
            out.close();
            zip = bytes.toByteArray();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        zips.put(cacheKey, zip);
        return zip;
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /** AES-256/GCM with key SHA-256(contentKey ++ assistKey): 12-byte nonce ++ ciphertext and 128-bit tag. */
    byte[] encrypt(byte[] plain, byte[] contentKey, byte[] assistKey) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(contentKey);
        digest.update(assistKey);
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] sealed = cipher.doFinal(plain);
        return ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array();
    }

    /** The files of a fixed-layout EPUB 3 of the content with the given number of pages, by path. */
    private Map<String, byte[]> epub(JsonObject c, int pages) {
        int width = num(server.catalog.store, "page_width", 600);
        int height = num(server.catalog.store, "page_height", 800);
        String title = xml(str(c, "name"));
        JsonObject work = server.catalog.works.get(str(c, "work_id_token"));
        String author = xml(str(work.getAsJsonArray("authors").get(0).getAsJsonObject(), "name"));
        String color = str(c, "color") != null ? str(c, "color") : "#888888";
        int rgb = Integer.parseInt(color.substring(1), 16);
        Date created = StoreServer.parseDate(str(c, "created_date"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("mimetype", utf8("application/epub+zip"));
        files.put("META-INF/container.xml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                + "  <rootfiles>\n"
                + "    <rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n"
                + "  </rootfiles>\n"
                + "</container>\n"));
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            manifest.append("    <item id=\"p").append(i).append("\" href=\"p").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
            manifest.append("    <item id=\"img").append(i).append("\" href=\"images/p").append(i)
                    .append(".png\" media-type=\"image/png\"").append(i == 1 ? " properties=\"cover-image\"" : "").append("/>\n");
            spine.append("    <itemref idref=\"p").append(i).append("\"/>\n");
        }
        files.put("OEBPS/content.opf", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\"\n"
                + "         prefix=\"rendition: http://www.idpf.org/vocab/rendition/#\">\n"
                + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                + "    <dc:identifier id=\"bookid\">urn:store-stand-in:" + xml(str(c, "content_id")) + "</dc:identifier>\n"
                + "    <dc:title>" + title + "</dc:title>\n"
                + "    <dc:creator>" + author + "</dc:creator>\n"
                + "    <dc:language>en</dc:language>\n"
                + "    <meta property=\"dcterms:modified\">" + utc.format(created != null ? created : new Date(0)) + "</meta>\n"
                + "    <meta property=\"rendition:layout\">pre-paginated</meta>\n"
                + "    <meta property=\"rendition:orientation\">portrait</meta>\n"
                + "    <meta property=\"rendition:spread\">none</meta>\n"
                + "  </metadata>\n"
                + "  <manifest>\n"
                + "    <item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
                + manifest
                + "  </manifest>\n"
                + "  <spine page-progression-direction=\"rtl\">\n"
                + spine
                + "  </spine>\n"
                + "</package>\n"));
        StringBuilder toc = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            toc.append("<li><a href=\"p").append(i).append(".xhtml\">").append(title).append(" - ").append(i).append("</a></li>");
        }
        files.put("OEBPS/nav.xhtml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n"
                + "<head><meta charset=\"UTF-8\"/><title>" + title + "</title></head>\n"
                + "<body><nav epub:type=\"toc\"><ol>" + toc + "</ol></nav></body>\n"
                + "</html>\n"));
        for (int i = 1; i <= pages; i++) {
            files.put("OEBPS/p" + i + ".xhtml", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<!DOCTYPE html>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
                    + "<head><meta charset=\"UTF-8\"/><title>" + title + " - " + i + "</title>\n"
                    + "<meta name=\"viewport\" content=\"width=" + width + ", height=" + height + "\"/>\n"
                    + "<style>html,body{margin:0;padding:0}img{display:block;width:" + width + "px;height:" + height + "px}</style></head>\n"
                    + "<body><img src=\"images/p" + i + ".png\" alt=\"page " + i + "\"/></body>\n"
                    + "</html>\n"));
            files.put("OEBPS/images/p" + i + ".png", png(width, height, shade(rgb, i, pages)));
        }
        return files;
    }

    /** The page images of a picture or wallpaper content, by path: "<id>_<page from 0>_1". */
    private Map<String, byte[]> images(JsonObject c, int pages) {
        int rgb = Integer.parseInt(str(c, "color").substring(1), 16);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        for (int i = 0; i < pages; i++) {
            files.put(str(c, "content_id") + "_" + i + "_1", png(num(server.catalog.store, "page_width", 600),
                    num(server.catalog.store, "page_height", 800), shade(rgb, i + 1, pages)));
        }
        return files;
    }

    /** The colour lightened a little more on each later page, so the pages tell apart. */
    private static int shade(int rgb, int page, int pages) {
        int result = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int v = (rgb >> shift) & 0xff;
            v += (255 - v) * (page - 1) / (pages + 1);
            result |= v << shift;
        }
        return result;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----- PNG ----- //

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int y = 0; y < height; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                idat.write(buffer, 0, deflater.deflate(buffer));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
