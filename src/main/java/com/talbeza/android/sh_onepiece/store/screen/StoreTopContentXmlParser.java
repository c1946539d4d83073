/*
 * Fetches or reads the store top XML in an AsyncTask and turns it into a list of SectionItem
 * objects. doInBackground walks pull-parser events and tracks its position with index counters:
 * secNum, titleNum and henNum point at the current section, work and hen, and the mono and color
 * flags decide where product elements go. Ad elements are not put into the result but into the
 * static StoreTopAdUtil list and flag. When the XML was downloaded and parsed, onPostExecute
 * stores the raw text and update time in SharedPreferences, deletes the files listed under a
 * stored key and may store a new key string. It then passes the result, or null on failure, to the
 * listener, which must be set before the task executes.
 */
package com.talbeza.android.sh_onepiece.store.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.store.topscreen.ContentItem;
import com.talbeza.android.sh_onepiece.store.topscreen.HenItem;
import com.talbeza.android.sh_onepiece.store.topscreen.LocalDataSaveManager;
import com.talbeza.android.sh_onepiece.store.topscreen.MangaAdItem;
import com.talbeza.android.sh_onepiece.store.topscreen.ProductItem;
import com.talbeza.android.sh_onepiece.store.topscreen.SectionItem;
import com.talbeza.android.sh_onepiece.store.topscreen.TopUtils;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkAdItem;
import com.talbeza.android.sh_onepiece.store.topscreen.WorkItem;
import com.talbeza.android.sh_onepiece.util.DebugUtils;
import com.talbeza.android.sh_onepiece.util.StoreTopAdUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * TOPコンテンツのXMLから必要な情報を取得
 */
public class StoreTopContentXmlParser extends AsyncTask<String, Integer, ArrayList<SectionItem>> {

    public Context context;
    public XmlParserListener listener;
    /**
     * When non-null, this stream is parsed and xmlData stays null, which also skips all the
     * SharedPreferences work in onPostExecute.
     */
    public InputStream inputStream = null;
    /**
     * Raw downloaded text; it is set only on the network path.
     */
    public String xmlData = null;

    /**
     * Pass null as inputStream to make the task download the XML instead.
     */
    public StoreTopContentXmlParser(Context context, InputStream inputStream) {
        this.context = context;
        this.inputStream= inputStream;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public ArrayList<SectionItem> doInBackground (String... params)
    {
        ArrayList<SectionItem> sectionIds = null;
        XmlPullParser getXml = null;
        int getEventType;
        SectionItem parseSection = null;
        // These counters are positions in the lists being built, not in the XML: a removed work or
        // hen does not advance its counter, so the next sibling takes the same index.
        int secNum = 0;
        WorkItem parseTitle = null;
        int titleNum = 0;
        HenItem parseHen = null;
        int henNum = 0;
        int adNum = 0;
        int monoFlag = 0;
        int colorFlag = 0;
        ProductItem parseProduct = null;

        try
        {

            getXml = Xml.newPullParser();

            if (getXml == null)
            {

                Log.e ("PUBLIS", "StoreTopContentXmlParser::parseXml getXml is : null");
                return null;

            }
            else
            {

                if (this.inputStream == null)
                {

                    // Default source, replaced by DebugUtils.topXmlUrl when urlOverridden is set;
                    // a malformed override ends the task with null.
                    URL topUrl = new URL ("https://www.comic-store.example/009/top.xml");
                    if (DebugUtils.urlOverridden)
                    {
                        try
                        {

                            topUrl = new URL (DebugUtils.topXmlUrl);

                        }
                        catch (MalformedURLException e)
                        {
                            return null ;
                        }

                    }
                    URLConnection connection = topUrl.openConnection ();
                    // User info embedded in the URL, in the form user:pass, is sent as an HTTP
                    // Basic Authorization header, Base64-encoded without line wrapping.
                    if(!TextUtils.isEmpty(topUrl.getUserInfo())) {
                        String encoded = new String(Base64.encode(topUrl.getUserInfo().getBytes(), Base64.NO_WRAP));
                        connection.setRequestProperty("Authorization", "Basic " + encoded);
                    }
                    // The whole body is read into a string first, kept for caching in
                    // onPostExecute, and then parsed from its UTF-8 bytes.
                    this.xmlData = TopUtils.readStream (connection.getInputStream ());
                    getXml.setInput (new ByteArrayInputStream (this.xmlData.getBytes ("UTF-8")), "UTF-8");

                }
                else
                {
                    // A supplied stream is parsed as UTF-8 and is not closed here.
                    getXml.setInput (this.inputStream, "UTF-8");
                }
                sectionIds = new ArrayList<SectionItem> ();
                getEventType = getXml.getEventType ();
                // The ad list is global, so it is cleared before each parse; this happens even if
                // the parse later fails.
                StoreTopAdUtil.adItems.clear();
                // The event codes are XmlPullParser constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
                // START_TAG, 3 END_TAG. Text events fall through the switch untouched.
                while (getEventType != 1)
                {
                    switch (getEventType)
                    {

                        case 0:
                            break;
                        case 2:
                            // navigation elements are skipped. Any name not matched below becomes
                            // a ContentItem of the current section.
                            if(getXml.getName() != null && !getXml.getName().equals ("navigation"))
                            {
                                if(getXml.getName ().equals ("section"))
                                {
                                    //セクション
                                    parseSection = parseSection (getXml);
                                    // The section is added at its start tag and becomes
                                    // sectionIds[secNum], because secNum advances on each closing
                                    // section tag; this relies on sections not being nested.
                                    sectionIds.add (parseSection);
                                    if (parseSection.getTitle().equals ("manga_ad"))
                                    {
                                        // マンガ広告セクションの開始時に広告の状態を初期化
                                        StoreTopAdUtil.adEnabled = false;
                                        adNum = 0;
                                    }
                                    // Work numbering restarts in each section.
                                    titleNum = 0;
                                }
                                else if (getXml.getName ().equals ("work"))
                                {
                                    //作品
                                    parseTitle = parseWork (getXml);
                                    // A work appearing after the last section has closed makes
                                    // get(secNum) throw IndexOutOfBoundsException, which ends the
                                    // whole parse with null.
                                    sectionIds.get (secNum).addWork (parseTitle);
                                    // Hen numbering restarts in each work.
                                    henNum = 0;
                                }
                                else if (getXml.getName ().equals ("hen"))
                                {
                                    //話
                                    parseHen = parseHen (getXml);
                                    sectionIds.get (secNum).getWorks ().get (titleNum).addHenItem (parseHen);
                                }
                                else if (getXml.getName ().equals ("mono"))
                                {
                                    //単話商品
                                    monoFlag = 1;
                                }
                                else if (getXml.getName ().equals ("color"))
                                {
                                    //カラー商品
                                    colorFlag = 1;
                                }
                                else if (getXml.getName ().equals ("product"))
                                {
                                    //カラーまたは単話商品のproduct
                                    parseProduct = parseProduct (getXml);
                                    // mono is checked first, so it wins when both flags are set. A
                                    // product outside both mono and color is parsed but not
                                    // stored.
                                    if (monoFlag != 0)
                                    {
                                        //単話商品のproduct
                                        sectionIds.get (secNum).getWorks ().get (titleNum).getHens ().get (henNum).addProduct (parseProduct);
                                    }
                                    else if (colorFlag != 0)
                                    {
                                        //カラー商品のproduct
                                        sectionIds.get (secNum).getWorks().get (titleNum).getHens ().get (henNum).addAdProduct (parseProduct);
                                    }
                                }
                                else if (getXml.getName ().equals ("and"))
                                {
                                    // マンガ広告データ
                                    WorkAdItem workAdItem = parseWorkAd(getXml);
                                    adNum = StoreTopAdUtil.adItems.size();
                                    // Only ad items whose target is all, ignoring case, are kept;
                                    // adNum is the index a kept item takes.
                                    if (workAdItem.getTarget()!= null &&
                                            workAdItem.getTarget().equalsIgnoreCase("all")) {
                                        // adEnabled turns on as soon as any item is kept, after
                                        // the manga_ad section start reset it to false.
                                        StoreTopAdUtil.adEnabled = true;
                                        StoreTopAdUtil.adItems.add(workAdItem);
                                    }
                                }
                                else if (getXml.getName ().equals ("show_manga_ad_front") ||
                                        getXml.getName ().equals ("show_manga_ad_last") ||
                                        getXml.getName ().equals ("show_manga_ad_last2"))
                                {
                                    // マンガ広告表示設定
                                    if (!StoreTopAdUtil.adItems.isEmpty() &&
                                            StoreTopAdUtil.adItems.size() > adNum) {

                                        // Example: with 2 items already kept, a kept and element
                                        // sets adNum to 2, so its show_manga_ad_* children attach
                                        // to item 2. A rejected one leaves the size at 2, the size
                                        // > adNum test fails and its children are dropped. The
                                        // closing and tag then moves adNum past it.
                                        WorkAdItem tmpItem = StoreTopAdUtil.adItems.get(adNum);
                                        tmpItem.addMangaAd(parseMangaAd(getXml));

                                    }

                                }
                                else
                                {
                                    //コンテンツ
                                    ContentItem contentItem = parseContent (getXml);
                                    // Unknown tags nested inside a work or hen also land here and
                                    // are added to the section, not to the work.
                                    sectionIds.get (secNum).addContent (contentItem);
                                }
                            }
                            break;
                        case 3:
                            if (getXml.getName ().equals ("section")) {
                                //セクション
                                secNum++;
                            } else if(getXml.getName().equals("work")) {
                                //作品
                                SectionItem sectionItem = sectionIds.get(secNum);
                                WorkItem workItem = sectionItem.getWorks().get(titleNum);

                                // A work with no title is removed from its section and titleNum
                                // stays put. Likewise, a hen without a work id is removed and
                                // henNum stays put, so the next sibling reuses that index.
                                if (!workItem.hasAnyTitle()) {
                                    sectionItem.removeWork(workItem);
                                } else {
                                    //非公開でない場合に限りtitleNum++
                                    titleNum++;
                                }

                            } else if (getXml.getName().equals("hen")) {
                                //話
                                WorkItem workItem = ( sectionIds.get(secNum)).getWorks().get(titleNum);
                                HenItem henItem = workItem.getHens().get(henNum);

                                if (!henItem.hasWorkId()) {
                                    workItem.removeHenItem(henItem);
                                } else {
                                    henNum++;
                                }

                            } else if (getXml.getName().equals("mono")) {
                                //単話商品
                                monoFlag = 0;
                            } else if (getXml.getName().equals("color")) {
                                //カラー商品
                                colorFlag = 0;
                            } else if (getXml.getName().equals("and")) {
                                // 案件数分でインデックスを更新
                                adNum++;
                            }
                            break;
                    }
                    // next() also returns text and other event types, which the switch ignores.
                    getEventType = getXml.next();

                }

            }

        }
        catch (IOException e)
        {

            e.printStackTrace();
            Log.e ("PUBLIS", "StoreTopContentXmlParser::HttpURLConnection catch : " + e.getMessage());
            return null;

        }
        catch (IndexOutOfBoundsException indexOutOfBoundsException)
        {

            // Thrown by the counter lookups when the XML nesting doesn't follow the section, work,
            // hen order the counters expect.
            indexOutOfBoundsException.printStackTrace();
            Log.e ("PUBLIS", "StoreTopContentXmlParser::XmlPullParserException catch : " + indexOutOfBoundsException.getMessage());
            return null;

        }
        catch (XmlPullParserException e)
        {

            e.printStackTrace();
            Log.e ("PUBLIS", "StoreTopContentXmlParser::XmlPullParserException catch : " + e.getMessage());
            return null;

        }

        return sectionIds;

    }

    /**
     * Copies every attribute into a new HenItem by name; unlike section, work and content, no
     * resource list filters the names.
     */
    public final HenItem parseHen (XmlPullParser parser)
    {

        int attributeCount;
        int f;
        HenItem henItem;
        String attributeName;
        String attributeValue;

        henItem = new HenItem (this.context);
        attributeCount = parser.getAttributeCount();
        f = 0;

        while (f < attributeCount)
        {

            attributeName = parser.getAttributeName (f);
            attributeValue = parser.getAttributeValue (f);
            henItem.setByKey (attributeName, attributeValue);
            f++;

        }

        return henItem;

    }

    public final MangaAdItem parseMangaAd(XmlPullParser xmlParser) {
        MangaAdItem ret =  null;
        int atrCnt = 0;
        String atrName = "";
        String atrVal = "";

        // Passes the element name, one of the show_manga_ad_* tags, to the constructor, then hands
        // every attribute to setByKey.
        ret = new MangaAdItem(this.context, xmlParser.getName());

        atrCnt = xmlParser.getAttributeCount();
        for (int i = 0; i < atrCnt; ++i) {
            atrName = xmlParser.getAttributeName(i);
            atrVal = xmlParser.getAttributeValue(i);

            ret.setByKey(atrName, atrVal);
        }

        return ret;
    }

    public final ProductItem parseProduct (XmlPullParser parser)
    {

        int attributeCount;
        int a;
        ProductItem productItem;
        String attributeName;
        String attributeName2;

        // Copies every attribute unfiltered; the caller decides from the mono or color flag
        // whether the product is stored as a product or an ad product.
        productItem = new ProductItem (this.context);
        attributeCount = parser.getAttributeCount();
        a = 0;

        while (a < attributeCount)
        {

            attributeName = parser.getAttributeName (a);
            attributeName2 = parser.getAttributeValue (a);
            productItem.setByKey (attributeName, attributeName2);
            a++;

        }

        return productItem;

    }

    public final SectionItem parseSection (XmlPullParser parser)
    {

        SectionItem sectionItem;
        String[] stringArray;
        int attributeCount;
        int a;
        String attributeName;
        String attributeValue;

        sectionItem = new SectionItem (this.context);
        // Only attribute names listed in the section string-array resource are kept; any other
        // attribute is silently skipped.
        stringArray = this.context.getResources().getStringArray (R.array.section);
        attributeCount = parser.getAttributeCount();
        a = 0;

        while (a < attributeCount)
        {

            attributeName = parser.getAttributeName(a);
            attributeValue = parser.getAttributeValue(a);
            if (Arrays.asList(stringArray).contains (attributeName))
            {
                sectionItem.setValue (attributeName, attributeValue);
            }
            a++;

        }

        return sectionItem;

    }

    public final WorkAdItem parseWorkAd (XmlPullParser parser)
    {

        int attributeCount;
        int a;
        WorkAdItem workAdItem;
        String attributeName;
        String attributeValue;

        // Copies every attribute; the caller then reads getTarget to decide whether the item is
        // kept.
        workAdItem = new WorkAdItem(this.context);
        attributeCount = parser.getAttributeCount();
        a = 0;

        while (a < attributeCount)
        {

            attributeName = parser.getAttributeName(a);
            attributeValue = parser.getAttributeValue(a);
            workAdItem.setByKey (attributeName, attributeValue);
            a += 1;

        }

        return workAdItem;

    }

    public final WorkItem parseWork (XmlPullParser parser)
    {

        int attributeCount;
        int a;
        String attributeName;
        String attributeValue;
        WorkItem workItem;

        workItem = new WorkItem (this.context);

        // Filtered against the work string-array resource, which is loaded again on every call.
        String[] strings = this.context.getResources ().getStringArray (R.array.work);
        attributeCount = parser.getAttributeCount ();
        a = 0;

        while (a < attributeCount)
        {

            attributeName = parser.getAttributeName (a);
            attributeValue = parser.getAttributeValue(a);
            if (Arrays.asList(strings).contains(attributeName))
            {
                workItem.setByKey (attributeName, attributeValue);
            }
            a++;

        }

        return workItem;

    }

    public final ContentItem parseContent (XmlPullParser parser)
    {

        ContentItem contentItem;
        String[] stringArray;
        int attributeCount;
        int a;
        String attributeName;
        String attributeValue;

        contentItem = new ContentItem (this.context);
        // Filtered against the content string-array resource; setValue receives only the listed
        // names.
        stringArray = this.context.getResources().getStringArray (R.array.content);
        attributeCount = parser.getAttributeCount();
        a = 0;

        while (a < attributeCount)
        {

            attributeName = parser.getAttributeName(a);
            attributeValue = parser.getAttributeValue(a);
            if (Arrays.asList(stringArray).contains (attributeName))
            {
                contentItem.setValue (attributeName, attributeValue);
            }
            a++;

        }

        return contentItem;

    }

    @Override
    public void onPostExecute (ArrayList<SectionItem> sectionItem)
    {

        SharedPreferences sharedPreferences;
        SharedPreferences.Editor edit;
        SharedPreferences sharedPreferences1;
        SharedPreferences.Editor edit1;
        SharedPreferences sharedPreferences2;
        SharedPreferences.Editor editTime;
        String key;
        String string;
        String[] strings = null;
        int edit2;
        int count;
        String key1;
        SharedPreferences sharedPreferences3;
        SharedPreferences.Editor edit3;

        super.onPostExecute (sectionItem);
        if( sectionItem != null && this.xmlData != null)
        {

            sharedPreferences = this.context.getSharedPreferences ("pref_store_top_view", Context.MODE_PRIVATE);
            edit = sharedPreferences.edit ();
            // The raw text and then the current time in milliseconds are written in two separate
            // synchronous commits.
            edit.putString ("key_top_xml_data", this.xmlData);
            edit.commit ();
            // 更新時刻を保存
            long currentTimeMillis = System.currentTimeMillis ();
            editTime = this.context.getSharedPreferences ("pref_store_top_view", Context.MODE_PRIVATE).edit ();
            editTime.putLong ("key_top_update_time", currentTimeMillis);
            editTime.commit ();
            sharedPreferences1 = this.context.getSharedPreferences ("pref_store_top_view", Context.MODE_PRIVATE);
            string = null;
            // A comma-separated list of file names; for example "a,b" deletes files a and b from
            // app-private storage. The key is then removed whether or not it existed.
            key = sharedPreferences1.getString ("key_local_save_file_list", null);
            if (key != null)
            {

                strings = key.split (",");

            }
            if (strings != null)
            {

                edit2 = strings.length;
                count = 0;

                while (count < edit2)
                {

                    string = strings[count];
                    this.context.deleteFile (string);
                    count++;

                }

            }
            sharedPreferences2 = this.context.getSharedPreferences ("pref_store_top_view", Context.MODE_PRIVATE);
            edit1 = sharedPreferences2.edit ();
            edit1.remove ("key_local_save_file_list");
            edit1.commit ();
            // The first 16 characters of a random UUID's text form: 14 hex digits and two dashes.
            key1 = UUID.randomUUID().toString ().substring (0, 16);
            // The key is stored only when LocalDataSaveManager reports none, so an existing key is
            // kept; a new value is generated either way.
            if (!LocalDataSaveManager.getInstance().hasSecretKey())
            {

                sharedPreferences3 = this.context.getSharedPreferences ("pref_store_top_view", Context.MODE_PRIVATE);
                edit3 = sharedPreferences3.edit ();
                edit3.putString ("key_secret_key", key1);
                edit3.commit ();

            }

        }
        // Called on every outcome, with null after any failure, so the listener must handle null.
        this.listener.onXmlParsed (sectionItem);

    }

    // ************************************************************
    // ************* (Listener)XMLデータ解析リスナー ****************
    // ************************************************************
    public void setListener(XmlParserListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the finished task, invoked from onPostExecute on the UI thread with the
     * sections or null.
     */
    public interface XmlParserListener extends EventListener {
        void onXmlParsed(ArrayList<SectionItem> result);
    }
}
