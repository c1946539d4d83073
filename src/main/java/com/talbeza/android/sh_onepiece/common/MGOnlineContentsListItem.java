/*
 * Represents one store content entry on list screens: its ids, titles, codes, tag groups, cover
 * and preview images, and a ContentsListStatus that tracks purchase and download state. Mutable
 * list state is guarded by a read/write lock pair passed in by the creator, and the copy
 * constructor reuses the source item's pair, so copies lock together; most "Locked" methods wrap a
 * plain accessor in that lock. Cover and preview state use the separate monitors coverLock and
 * previewLock instead. Text is kept as char arrays or compressed bytes and turned back into a
 * String on every get. When an item is rebuilt from fresh data, inheritFrom or inheritStatusFrom
 * moves the old item's runtime state, including its status object, onto the new one.
 */
package com.talbeza.android.sh_onepiece.common;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.talbeza.android.sh_onepiece.coin.CoinConfig;
import com.talbeza.android.sh_onepiece.util.CoverUtils;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.util.CompressUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implements ContentsListStatusInterface because each constructor hands the new status object this
 * item through setStatusInterface, so the status can call back into it, for example through
 * isAlreadyPurchased.
 */
public class MGOnlineContentsListItem implements ContentsListStatus.ContentsListStatusInterface {

    /**
     * タイトルの読み(未設定の場合はタイトル)で比較する
     */
    public static final Comparator<MGOnlineContentsListItem> titleComparator = new Comparator<MGOnlineContentsListItem>() {
        // Orders by sort key, or by display title when the sort key is null, so every item
        // compared needs at least one of the two: the result is dereferenced without a null check.
        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            String titleLhs = lhs.getTitleSortKey();
            if (titleLhs == null) {
                titleLhs = lhs.getTitleFallback();
            }
            String titleRhs = rhs.getTitleSortKey();
            if (titleRhs == null) {
                titleRhs = rhs.getTitleFallback();
            }
            // String.compareTo compares UTF-16 code units, so the order is case-sensitive; "B"
            // (66) sorts before "a" (97).
            return titleLhs.compareTo(titleRhs);
        }
    };

    /**
     * Newest first. Items without a created date go to the end, after every dated item.
     */
    public static final Comparator<MGOnlineContentsListItem> dateDescComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            final Date dateLhs = lhs.createdDate;
            final Date dateRhs = rhs.createdDate;
            if (dateLhs == null && dateRhs == null) {
                return 0;
            }
            // if only one of them is null, the null one is regarded as old date.
            if (dateLhs == null) {
                return 1;
            }
            if (dateRhs == null) {
                return -1;
            }
            // Date.compareTo returns only -1, 0 or 1, so negating it flips the order with no risk
            // of overflow; 2020 against 2021 gives -1, negated to 1, putting the 2021 item first.
            return dateLhs.compareTo(dateRhs) * (-1);
        }
    };

    /**
     * Oldest first. The null handling matches the descending comparator, so undated items sit at
     * the end in both directions rather than moving to the front here.
     */
    public static final Comparator<MGOnlineContentsListItem> dateAscComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            final Date dateLhs = lhs.createdDate;
            final Date dateRhs = rhs.createdDate;

            if (dateLhs == null && dateRhs == null) {
                return 0;
            }
            // if only one of them is null, the null one is regarded as old date.
            if (dateLhs == null) {
                return 1;
            }
            if (dateRhs == null) {
                return -1;
            }
            return dateLhs.compareTo(dateRhs);
        }
    };

    /**
     * Case-sensitive author order; items with no author sort after all items that have one, and
     * two authorless items compare equal.
     */
    public static final Comparator<MGOnlineContentsListItem> authorComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            final String authorLhs = lhs.getAuthor();
            final String authorRhs = rhs.getAuthor();
            if (authorLhs == null) {
                return authorRhs == null ? 0 : 1;
            }
            if (authorRhs == null) {
                return -1;
            }
            return authorLhs.compareTo(authorRhs);
        }
    };

    /**
     * Authors decide first; only equal authors (or two null authors) fall through to the subtitle,
     * where a null subtitle again sorts last.
     */
    public static final Comparator<MGOnlineContentsListItem> authorAndSubtitleComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            final int score = authorComparator.compare(lhs, rhs);
            if (score != 0) {
                return score;
            }
            final String subtitleLhs = lhs.getSubtitle();
            final String subtitleRhs = rhs.getSubtitle();
            if (subtitleLhs == null && subtitleRhs == null) {
                return 0;
            }
            if (subtitleLhs == null) {
                return 1;
            }
            if (subtitleRhs == null) {
                return -1;
            }
            return subtitleLhs.compareTo(subtitleRhs);
        }
    };

    /**
     * Newest first; items with the same created date, or two undated items, are ordered by title.
     */
    public static final Comparator<MGOnlineContentsListItem> dateAndTitleComparator = new Comparator<MGOnlineContentsListItem>() {
        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            final int score = dateDescComparator.compare(lhs, rhs);
            if (score == 0) {
                return titleComparator.compare(lhs, rhs);
            }
            return score;
        }
    };

    /**
     * Assigned in the static block below, as is lastDateComparator; both are blank finals so they
     * can only be set there.
     */
    public static final Comparator<MGOnlineContentsListItem> lastDateAndTitleComparator;

    public static final Comparator<MGOnlineContentsListItem> lastDateComparator;

    static {
        // 以下の3つは生成されるだけで参照されない
        new Comparator<MGOnlineContentsListItem>() {
            @Override
            public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
                final int score = dateAscComparator.compare(lhs, rhs);
                if (score == 0) {
                    return titleComparator.compare(lhs, rhs);
                }
                return score;
            }
        };
        new Comparator<MGOnlineContentsListItem>() {
            @Override
            public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
                final int score = dateDescComparator.compare(lhs, rhs);
                if (score == 0) {
                    return titleComparator.compare(lhs, rhs) * -1;
                }
                return score;
            }
        };
        new Comparator<MGOnlineContentsListItem>() {
            @Override
            public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
                final int score = dateDescComparator.compare(lhs, rhs);
                if (score == 0) {
                    return (lhs.sortIndex - rhs.sortIndex) * -1;
                }
                return score;
            }
        };

        // lastDateComparator is read only when compare runs, not when this object is built, so
        // assigning it afterwards in the same static block still leaves it set before any sort can
        // use this comparator.
        lastDateAndTitleComparator = new Comparator<MGOnlineContentsListItem>() {
            @Override
            public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
                final int score = lastDateComparator.compare(lhs, rhs);
                if (score == 0) {
                    return titleComparator.compare(lhs, rhs);
                }
                return score;
            }
        };

        // Newest last-update first, undated items last. Each date is read through
        // getLastUpdateDateLocked, so every comparison takes the read lock of both items.
        lastDateComparator = new Comparator<MGOnlineContentsListItem>() {
            @Override
            public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
                final Date dateLhs = lhs.getLastUpdateDateLocked();
                final Date dateRhs = rhs.getLastUpdateDateLocked();

                if (dateLhs == null && dateRhs == null) {
                    return 0;
                }
                // if only one of them is null, the null one is regarded as old date.
                if (dateLhs == null) {
                    return 1;
                }
                if (dateRhs == null) {
                    return -1;
                }
                return dateLhs.compareTo(dateRhs) * (-1);
            }
        };
    }

    /**
     * コンテンツのダウンロード進捗率
     */
    public volatile int progress = 0;
    /**
     * 最終更新日
     */
    public volatile Date lastUpdateDate = null;
    /**
     * Mirrored into the status object by setEnabled and by takeStatusFrom; writing this field
     * directly leaves the status with the old value.
     */
    public volatile boolean enabled = false;
    /**
     * ダウンロード登録順位
     */
    public volatile int queueIndex = 0;
    /**
     * Written only through setPending under the write lock here; inheritFrom and inheritStatusFrom
     * copy it straight from the previous item.
     */
    public volatile boolean pending = false;
    /**
     * 表示/非表示フラグ
     */
    public volatile boolean visible = true;
    /**
     * 表紙ビットマップを取得するための Renderer
     */
    public CoverBitmapRendere coverRenderer = null;
    /**
     * 表紙ビットマップのキャッシュ
     */
    public WeakReference<Bitmap> cachedBitmap = null;
    /**
     * Guarded by coverLock. When set and the caller asks for no fallback,
     * loadCoverBitmapWithFallback returns the shared placeholder instead of rendering, unless a
     * live cached bitmap is already present.
     */
    public boolean placeholderFlag = false;
    /**
     * Kept across rebuilds by inheritFrom and inheritStatusFrom, but the copy constructor leaves
     * it at 0.
     */
    public volatile int rank = 0;
    /**
     * Guarded by coverLock; clearing it through setCoverLoading fires the cover listener, and
     * addCoverObserver reports it to new observers.
     */
    public boolean coverLoading = false;
    public boolean previewLoading = false;
    public PreviewLoadingListener previewListener = null;
    public CoverLoadingListener coverListener = null;
    /**
     * Monitor for the cover renderer, cover listener, placeholder flag, cachedBitmap and
     * imageInfo's display flags; previewLock below covers only the preview loading flag and
     * listener.
     */
    public final Object coverLock = new Object();
    public final Object previewLock = new Object();
    /**
     * マルチ選択状態
     */
    public volatile boolean selectedFlag = false;
    /**
     * Copied by the copy constructor and by both inherit methods, so it survives an item rebuild.
     */
    public volatile boolean redownloadFlag = false;
    /**
     * 連結して圧縮した文字列群
     */
    public byte[] packedStrings = null;
    /**
     * {@link #packedStrings} 内の2つ目以降の各文字列の開始位置
     */
    public int[] packedOffsets = null;
    /**
     * Created lazily by getExtras and getExtrasLocked; inheritFrom and inheritStatusFrom make the
     * new item share the previous item's Bundle object.
     */
    public volatile Bundle extras = null;
    /**
     * Runtime lock state set through setLocked; separate from the final lockedFlag that the
     * constructor receives.
     */
    public volatile boolean locked = false;
    /**
     * Runtime hide state; separate from hiddenContent, which is derived once from the tag groups.
     */
    public volatile boolean hidden = false;
    public volatile int sortOrder = 0;
    public volatile boolean expandedFlag = false;

    // ----- スレッド間での排他制御のためのロック オブジェクト -----
    public final ReentrantReadWriteLock.ReadLock readLock;
    /**
     * ReentrantReadWriteLock lets the write-lock holder also take the read lock, which
     * handleAction and updateButtonStatus rely on, but a thread holding only the read lock blocks
     * forever if it asks for the write lock, so no *Locked setter may be called from inside a
     * read-locked section.
     */
    public final ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * コンテンツID
     */
    public final String contentsId;
    /**
     * 商品ID
     * コンテンツIDの小文字と同じ場合は格納せず、null のままとする(コンテンツID小文字 = 商品IDとして扱う)
     */
    public final String productId;
    /**
     * Compared with "autorenewable" by isAutoRenewable, which in turn makes isCoinPayable false.
     */
    public String billingType;
    /**
     * 親となるコンテンツのID
     */
    public volatile char[] parentId;
    /**
     * 表示用タイトル
     */
    public final char[] titleFallback;
    /**
     * タイトルの読み
     */
    public final char[] titleSortKey;
    /**
     * 圧縮タイトル
     * タイトル＋タイトル補足語
     */
    public final byte[] compressedTitle;
    /**
     * 圧縮タイトル中のタイトル部分の長さ
     */
    public final int titleLength;
    /**
     * Its first char decides purchase availability for items that are not coin payable, and
     * getCodeFormatted parses it as an int.
     */
    public volatile char[] code;
    /**
     * Compared with 2 by isCoinPayable for completed items.
     */
    public volatile int volume;
    /**
     * First char checked by isAvailableForPurchase for coin-payable items that are not special; a
     * non-empty value also allows the coin banner in partial coin mode.
     */
    public volatile char[] issueNumber;
    public volatile char[] editionCode;
    /**
     * Plays the part of issueNumber for special items in isCoinPayable and isAvailableForPurchase.
     */
    public volatile char[] orderCode;
    /**
     * Read by isCoinPayable, updateButtonStatus and isAlreadyPurchased, and checked by inheritFrom
     * before it rewrites a previous item's purchased status.
     */
    public volatile boolean completed;
    /**
     * 副題
     */
    public final char[] subtitle;
    /**
     * 作者
     */
    public final char[] author;
    public final char[] description;
    /**
     * Set once by the constructors; nothing in this class reads it back.
     */
    public final int readPages;
    /**
     * Read under the read lock by getTotalCountLocked.
     */
    public volatile int totalCount;
    /**
     * The main constructor sets this to null and the copy constructor copies it.
     */
    public final byte[] rawData;
    public final long sizeBytes;
    /**
     * The main constructor sets this to 0 and the copy constructor copies the source's value;
     * hasFlag tests bits in it.
     */
    public final int flags;
    /**
     * Given by the creator and kept by the copy constructor; none of the public comparators reads
     * it.
     */
    public final int sortIndex;
    /**
     * 作成日
     */
    public final Date createdDate;
    /**
     * 購入・ダウンロードステータスを保持するクラス
     */
    public volatile ContentsListStatus status;
    /**
     * Each group pairs a tag type with its tags; every tag lookup here walks this array in order,
     * and a null array makes them all report nothing.
     */
    public final TagGroup[] tagGroups;
    /**
     * Source of database fallbacks: product id, cover version, preview URL, cover URL and cover
     * timestamp are looked up by contentsId with keys such as "CVER" and "COVER_URL".
     */
    public MGDatabaseManager databaseManager;
    /**
     * Final copy of the creator's value; the mutable runtime flag is locked.
     */
    public final boolean lockedFlag;
    /**
     * 非表示コンテンツフラグ
     */
    public final boolean hiddenContent;
    /**
     * Read back through getSubTags, which swaps null for an empty array.
     */
    public final String[] subTags;
    /**
     * バンドルコンテンツのサブコンテンツ
     */
    public V2StyleSubContents[] subContents;
    /**
     * Plain volatile flag, also readable under the read lock through isFinishedLocked.
     */
    public volatile boolean finished;
    public volatile boolean subscribed;
    /**
     * Both name arrays are copied from the creator's lists once; their getters return these arrays
     * themselves, not copies.
     */
    public final String[] imageNames;
    public final String[] fileNames;
    public final CustomImageInfo imageInfo;
    /**
     * Fallback only: getCoverUrl prefers the database's COVER_URL value and returns this field
     * when the database has none.
     */
    public final String coverUrl;
    /**
     * Preferred over the database: getPreviewUrl asks the database only when this is null.
     */
    public final String previewUrl;
    public final String coverVersion;
    public final char[] extraText1;
    public final char[] extraText2;
    public final char[] extraText3;
    /**
     * Stored once by the constructor and returned as is by getExtraCount.
     */
    public final int extraCount;
    public final char[] extraText4;
    /**
     * Chooses orderCode over issueNumber in isCoinPayable and isAvailableForPurchase.
     */
    public final boolean special;
    public final boolean extra;
    /**
     * シリーズ名 (set once known, e.g. from the series list)
     */
    public volatile String seriesName = null;
    /**
     * 課金結果を処理済み (a later billing reply for this item is ignored)
     */
    public volatile boolean billingCompleted = false;

    /**
     * Main constructor. contentsId must be non-null because it is lower-cased at once; all lists
     * are copied into arrays, and all optional strings become char arrays or null.
     */
    public MGOnlineContentsListItem(
            String contentsId,
            String titleFallback,
            String titleSortKey,
            String coverUrl,
            long sizeBytes,
            CustomImageInfo imageInfo,
            String title,
            String titleSuffix,
            String code,
            int volume,
            String issueNumber,
            String editionCode,
            String orderCode,
            String coverVersion,
            String subtitle,
            String author,
            String description,
            String previewUrl,
            int sortIndex,
            Date createdDate,
            String productId,
            String billingType,
            String parentId,
            ArrayList<TagGroup> tagGroups,
            boolean lockedFlag,
            boolean completed,
            Date lastUpdateDate,
            boolean enabled,
            int readPages,
            int totalCount,
            MGDatabaseManager databaseManager,
            ArrayList<String> subTags,
            List<V2StyleSubContents> subContents,
            boolean finished,
            boolean subscribed,
            ArrayList<String> imageNames,
            ArrayList<String> fileNames,
            final String extraText1,
            final String extraText2,
            final String extraText3,
            final int extraCount,
            final boolean special,
            final String extraText4,
            final boolean extra,
            ReentrantReadWriteLock.ReadLock readLock,
            ReentrantReadWriteLock.WriteLock writeLock
        ) {
        this.readLock = readLock;
        this.writeLock = writeLock;
        this.contentsId = contentsId;
        // Locale.ENGLISH keeps lower-casing independent of the device locale. With contentsId
        // "ABC12" and productId "abc12" the field stays null and getProductId rebuilds "abc12"
        // from the content id when asked.
        if (this.contentsId.toLowerCase(Locale.ENGLISH).equals(productId)) {
            this.productId = null;
        }
        else {
            this.productId = productId;
        }
        this.titleFallback = titleFallback != null ? titleFallback.toCharArray() : null;
        this.titleSortKey = titleSortKey != null ? titleSortKey.toCharArray() : null;
        // Records where the title ends inside the joined text. Title "Vol" with suffix " 3"
        // compresses "Vol 3" with titleLength 3, so getTitle returns "Vol" and getTitleSuffix
        // returns " 3".
        this.titleLength = title != null && title.length() != 0 ? title.length() : 0;
        StringBuilder builder = new StringBuilder();
        if (title != null && title.length() != 0) {
            builder.append(title);
        }
        if (titleSuffix != null && titleSuffix.length() != 0) {
            builder.append(titleSuffix);
        }
        this.compressedTitle = compressText(builder.toString());
        this.code = code != null ? code.toCharArray() : null;
        this.volume = volume;
        this.issueNumber = issueNumber != null ? issueNumber.toCharArray() : null;
        this.editionCode = editionCode != null ? editionCode.toCharArray() : null;
        this.orderCode = orderCode != null ? orderCode.toCharArray() : null;
        this.subtitle = subtitle != null ? subtitle.toCharArray() : null;
        this.author = author != null ? author.toCharArray() : null;
        this.description = description != null ? description.toCharArray() : null;
        this.rawData = null;
        this.flags = 0;

        this.sizeBytes = sizeBytes;
        this.imageInfo = imageInfo;
        this.sortIndex = sortIndex;
        this.createdDate = createdDate;
        this.enabled = enabled;
        // Each item gets its own status, seeded with the enabled flag set just above; this order
        // matters because the status reads the flag when it is built.
        this.status = new ContentsListStatus(this.enabled);
        this.status.setStatusInterface(this);

        this.billingType = billingType;

        // "PARENT_ID_NONE" is the text form of "no parent"; it is stored as null and
        // getParentIdString turns null back into it.
        this.parentId = parentId != null && !parentId.equals("PARENT_ID_NONE")
            ? parentId.toCharArray() : null;

        // toArray makes a new array, so later changes to the caller's list do not show up here;
        // the TagGroup objects themselves are shared.
        this.tagGroups = tagGroups != null ? tagGroups.toArray(new TagGroup[0]) : null;
        this.lockedFlag = lockedFlag;
        this.completed = completed;
        this.lastUpdateDate = lastUpdateDate;
        this.readPages = readPages;
        this.totalCount = totalCount;
        this.databaseManager = databaseManager;
        // Must come after tagGroups is assigned. The item counts as hidden when its HIDDEN_CONTENT
        // group has a tag equal to SLIM_CONFIG.appId, ignoring case.
        this.hiddenContent = findTagGroupInfo(SLIM_CONFIG.TagGroupType.HIDDEN_CONTENT, SLIM_CONFIG.appId) != null;
        this.subTags = subTags != null ? subTags.toArray(new String[0]) : null;
        this.subContents = subContents != null ? subContents.toArray(new V2StyleSubContents[0]) : null;
        this.finished = finished;
        this.subscribed = subscribed;

        this.imageNames = imageNames != null ? imageNames.toArray(new String[0]) : null;
        this.fileNames = fileNames != null ? fileNames.toArray(new String[0]) : null;
        this.coverUrl = coverUrl;
        this.previewUrl = previewUrl;
        this.coverVersion = coverVersion;
        this.extraText1 = extraText1 == null ? null : extraText1.toCharArray();
        this.extraText2 = extraText2 == null ? null : extraText2.toCharArray();
        this.extraText3 = extraText3 == null ? null : extraText3.toCharArray();
        this.extraCount = extraCount;
        this.extraText4 = extraText4 != null ? extraText4.toCharArray() : null;
        this.special = special;
        this.extra = extra;

        getFirstTagValue(SLIM_CONFIG.TagGroupType.CONTENT_ATTRIBUTE);
    }

    /**
     * 表紙の Renderer を指定するコンストラクタ
     */
    public MGOnlineContentsListItem(
            String contentsId,
            String titleFallback,
            String titleSortKey,
            String coverUrl,
            long sizeBytes,
            CustomImageInfo imageInfo,
            String title,
            String titleSuffix,
            String code,
            int volume,
            String issueNumber,
            String editionCode,
            String orderCode,
            String coverVersion,
            String subtitle,
            String author,
            String description,
            String previewUrl,
            int sortIndex,
            Date createdDate,
            String productId,
            String billingType,
            String parentId,
            ArrayList<TagGroup> tagGroups,
            boolean lockedFlag,
            boolean completed,
            Date lastUpdateDate,
            boolean enabled,
            int readPages,
            int totalCount,
            CoverBitmapRendere coverRenderer,
            MGDatabaseManager databaseManager,
            ArrayList<String> subTags,
            List<V2StyleSubContents> subContents,
            boolean finished,
            boolean subscribed,
            ArrayList<String> imageNames,
            ArrayList<String> fileNames,
            final String extraText1,
            final String extraText2,
            final String extraText3,
            final int extraCount,
            final boolean special,
            final String extraText4,
            final boolean extra,
            ReentrantReadWriteLock.ReadLock readLock,
            ReentrantReadWriteLock.WriteLock writeLock
    ) {
        // Delegates every field to the main constructor, then sets the renderer without coverLock,
        // which is fine because no other thread can see the item before construction finishes.
        this(contentsId, titleFallback, titleSortKey, coverUrl, sizeBytes, imageInfo, title, titleSuffix, code,
                volume, issueNumber, editionCode, orderCode, coverVersion, subtitle, author, description, previewUrl,
                sortIndex, createdDate, productId, billingType, parentId, tagGroups, lockedFlag, completed,
                lastUpdateDate, enabled, readPages, totalCount, databaseManager, subTags, subContents, finished,
                subscribed, imageNames, fileNames, extraText1, extraText2, extraText3, extraCount, special,
                extraText4, extra, readLock, writeLock);
        this.coverRenderer = coverRenderer;
    }

    /**
     * リストアイテムのコピーコンストラクター
     * @param item
     */
    public MGOnlineContentsListItem(final MGOnlineContentsListItem item) {
        // The copy shares the source's locks, arrays, tag groups, extras and cached bitmap
        // reference instead of duplicating them.
        this.readLock = item.readLock;
        this.writeLock = item.writeLock;
        this.contentsId = item.contentsId;
        this.productId = item.productId;
        this.billingType = item.billingType;
        this.parentId = item.parentId;
        this.titleFallback = item.titleFallback;
        this.titleSortKey = item.titleSortKey;
        this.compressedTitle = item.compressedTitle;
        this.titleLength = item.titleLength;
        this.code = item.code;
        this.volume = item.volume;
        this.issueNumber = item.issueNumber;
        this.editionCode = item.editionCode;
        this.orderCode = item.orderCode;
        this.completed = item.completed;
        this.subtitle = item.subtitle;
        this.author = item.author;
        this.description = item.description;
        this.readPages = item.readPages;
        this.totalCount = item.totalCount;
        this.rawData = item.rawData;
        this.sizeBytes = item.sizeBytes;
        this.flags = item.flags;

        this.progress = item.progress;
        this.coverRenderer = item.coverRenderer;
        this.lastUpdateDate = item.lastUpdateDate;
        this.enabled = item.enabled;
        this.sortIndex = item.sortIndex;
        this.createdDate = item.createdDate;
        this.cachedBitmap = item.cachedBitmap;
        this.queueIndex = item.queueIndex;
        // The copy gets a fresh status built from the enabled flag, not the source's status
        // object, so purchase and download state start over; takeStatusFrom is the way to share
        // the old one.
        this.status = new ContentsListStatus(this.enabled);
        this.status.setStatusInterface(this);
        this.visible = item.visible;
        this.selectedFlag = item.selectedFlag;
        this.redownloadFlag = item.redownloadFlag;

        this.tagGroups = item.tagGroups;

        this.databaseManager = item.databaseManager;

        this.extras = item.extras;
        this.lockedFlag = item.lockedFlag;
        this.locked = item.locked;
        this.hidden = item.hidden;
        this.sortOrder = item.sortOrder;

        // Recomputed rather than copied, from the tag groups already copied above, which gives the
        // same answer as the source.
        this.hiddenContent = findTagGroupInfo(SLIM_CONFIG.TagGroupType.HIDDEN_CONTENT, SLIM_CONFIG.appId) != null;

        this.subTags = item.subTags;
        this.subContents = item.subContents;
        this.finished = item.finished;
        this.subscribed = item.subscribed;

        this.imageNames = item.imageNames;
        this.fileNames = item.fileNames;
        this.imageInfo = item.imageInfo;
        this.coverUrl = item.coverUrl;
        this.previewUrl = item.previewUrl;
        this.coverVersion = item.coverVersion;
        this.extraText1 = item.extraText1;
        this.extraText2 = item.extraText2;
        this.extraText3 = item.extraText3;
        this.extraCount = item.extraCount;
        this.extraText4 = item.extraText4;
        this.special = item.special;
        this.extra = item.extra;
        // Fields not set here (pending, rank, billingCompleted, placeholder and loading flags,
        // listeners, packed strings, expandedFlag) start at their defaults in the copy.
        this.seriesName = item.seriesName;

        getFirstTagValue(SLIM_CONFIG.TagGroupType.CONTENT_ATTRIBUTE);
    }

    public void setCoverRenderer(final CoverBitmapRendere renderer) {
        synchronized (coverLock) {
            this.coverRenderer = renderer;
        }
    }

    public CoverBitmapRendere getCoverRenderer() {
        synchronized (coverLock) {
            return this.coverRenderer;
        }
    }

    public void setCoverListener(final CoverLoadingListener listener) {
        synchronized (coverLock) {
            this.coverListener = listener;
        }
    }

    public CoverLoadingListener getCoverListener() {
        synchronized (coverLock) {
            return this.coverListener;
        }
    }

    /**
     * The listener runs on the caller's thread while coverLock is held, so it must not wait on a
     * thread that needs coverLock. It fires on every call with false, not only when the flag
     * actually changes.
     */
    public void setCoverLoading(final boolean loading) {
        synchronized (coverLock) {
            this.coverLoading = loading;
            // synchronized is reentrant, so reading the listener through its locked getter inside
            // this block cannot deadlock.
            final CoverLoadingListener listener = getCoverListener();
            if (!loading && listener != null) {
                listener.onCoverChanged(this);
            }
        }
    }

    public boolean isCoverLoading() {
        synchronized (coverLock) {
            return this.coverLoading;
        }
    }

    public void setPlaceholderFlag(final boolean flag) {
        synchronized (coverLock) {
            this.placeholderFlag = flag;
        }
    }

    public void setPreviewListener(final PreviewLoadingListener listener) {
        synchronized (previewLock) {
            this.previewListener = listener;
        }
    }

    public PreviewLoadingListener getPreviewListener() {
        synchronized (previewLock) {
            return this.previewListener;
        }
    }

    /**
     * Same contract as setCoverLoading but under previewLock: each call with false notifies the
     * preview listener while the lock is held.
     */
    public void setPreviewLoading(final boolean loading) {
        synchronized (previewLock) {
            this.previewLoading = loading;
            final PreviewLoadingListener listener = getPreviewListener();
            if (!loading && listener != null) {
                listener.onPreviewChanged(this);
            }
        }
    }

    public boolean isPreviewLoading() {
        synchronized (previewLock) {
            return this.previewLoading;
        }
    }

    /**
     * Quietly does nothing for items without custom image info.
     */
    public void setImageFlag(boolean flag) {
        synchronized (coverLock) {
            if (this.imageInfo == null) {
                return;
            }

            this.imageInfo.imageFlag = flag;
        }
    }

    public boolean isImageFlagged() {
        synchronized (coverLock) {
            if (this.imageInfo == null) {
                return false;
            }

            return this.imageInfo.imageFlag;
        }
    }

    public void checkCoverInfo(final boolean force) {
        synchronized (coverLock) {
            if (this.imageInfo == null) {
                return;
            }
            final CustomImageInfo info = this.imageInfo;
        }
    }

    /**
     * Sets the flag that makes loadCachedBitmapAlt return the placeholder when called without
     * fallback; does nothing when imageInfo is null.
     */
    public void setImageDimmed(final boolean dimmed) {
        synchronized (coverLock) {
            if (this.imageInfo != null) {
                this.imageInfo.dimmed = dimmed;
            }
        }
    }

    /**
     * Sets the flag that makes loadCachedBitmap return the placeholder when called without
     * fallback.
     */
    public void setImageLocked(final boolean locked) {
        synchronized (coverLock) {
            if (this.imageInfo != null) {
                this.imageInfo.imageLocked = locked;
            }
        }
    }

    /**
     * Calls without force or fallback, so it may return the placeholder when imageInfo is
     * image-locked, or null when the renderer fails; the whole load runs under coverLock.
     */
    public Bitmap loadImageInfoBitmap() {
        synchronized (coverLock) {
            if (this.imageInfo == null) {
                return null;
            }

            return CustomImageInfo.loadCachedBitmap(this.imageInfo, this, false, false);
        }
    }

    /**
     * Same as loadImageInfoBitmap but goes through imageInfo's other cache slot, the dimmed flag
     * and the renderer's renderCover method.
     */
    public Bitmap loadImageInfoBitmapAlt() {
        synchronized (coverLock) {
            if (this.imageInfo == null) {
                return null;
            }

            return CustomImageInfo.loadCachedBitmapAlt(this.imageInfo, this, false, false);
        }
    }

    /**
     * このアイテムに紐づく CustomImageInfo を返します
     * @return CustomImageInfoオブジェクト、または null
     */
    public CustomImageInfo getImageInfo() {
        // Reads the final field without coverLock; the flags inside the returned object are only
        // written under coverLock.
        return this.imageInfo;
    }

    /**
     * Allows fallback, so a failed render still returns whatever bitmap the renderer left in
     * BitmapInfo, possibly null.
     */
    public Bitmap loadCoverBitmap(final boolean force) {
        return this.loadCoverBitmapWithFallback(force, true);
    }

    public Bitmap getCoverBitmap() {
        return this.loadCoverBitmap(false);
    }

    /**
     * Without fallback, a placeholder-flagged item gets the placeholder and a failed render gives
     * null.
     */
    public Bitmap getCoverBitmapNoFallback() {
        return this.loadCoverBitmapWithFallback(false, false);
    }

    /**
     * このアイテムに紐づく表紙画像を取得する。
     * cachedBitmap にキャッシュされていて参照先が有効な場合はこれを使用する。
     * @param force
     * @param fallback
     * @return
     */
    public Bitmap loadCoverBitmapWithFallback(final boolean force, final boolean fallback) {
        // Order of checks: a live cached bitmap wins over everything, then the placeholder flag,
        // then the renderer. With no renderer the result is null, since BitmapInfo starts with no
        // bitmap.
        synchronized (coverLock) {
            // An enqueued reference has already been cleared by the garbage collector, so it is
            // skipped without calling get.
            if ((this.cachedBitmap != null) && (!this.cachedBitmap.isEnqueued())) {
                final Bitmap cache = cachedBitmap.get();
                if (cache != null) {
                    // cachedBitmap フィールドにキャッシュされている Bitmap 利用
                    return cache;
                }
                // WeakReference の参照先が破棄されたのでキャッシュを破棄
                this.cachedBitmap = null;
            }

            if (!fallback && this.placeholderFlag) {
                return CoverUtils.placeholderBitmap;
            }

            final BitmapInfo info = new BitmapInfo(this);
            if (this.getCoverRenderer() != null) {
                // Only a successful render is cached; with fallback on, a failed render still
                // returns info.bitmap but leaves the cache empty, so the next call renders again.
                if (this.getCoverRenderer().renderCoverFallback(info, force)) {
                    // A weak reference lets the garbage collector reclaim the bitmap once nothing
                    // else holds it, which sends the next call back to the renderer.
                    this.cachedBitmap = new WeakReference<>(info.bitmap);
                }
                else if (!fallback) {
                    return null;
                }
            }

            return info.bitmap;
        }
    }

    /**
     * Passes the item to a renderer, which writes its result into bitmap; the load methods read
     * bitmap back whether or not rendering succeeded.
     */
    public static class BitmapInfo {
        public MGOnlineContentsListItem item = null;
        public Bitmap bitmap = null;

        public BitmapInfo(final MGOnlineContentsListItem item) {
            this.item = item;
        }
    }

    /**
     * Renderers are Observables, so views register through addCoverObserver and are pinged through
     * setCoverPath. renderCoverFallback serves loadCoverBitmapWithFallback, renderCoverCached
     * serves loadCachedBitmap, and renderCover serves loadCachedBitmapAlt.
     */
    public abstract static class CoverBitmapRendere extends Observable {
        public abstract void setCoverPath(String contentsId);

        public abstract boolean renderCover(BitmapInfo info, boolean force);

        public abstract boolean renderCoverCached(BitmapInfo info, boolean force);

        public abstract boolean renderCoverFallback(BitmapInfo info, boolean force);
    }

    public void notifyCoverObservers() {
        synchronized (coverLock) {
            // Skips the renderer call when nobody is observing, so notifying costs nothing for
            // items without an observer.
            if (this.coverRenderer != null && this.coverRenderer.countObservers() > 0) {
                this.coverRenderer.setCoverPath(this.contentsId);
            }
        }
    }

    /**
     * 表紙の Renderer に Observer を登録します
     * @return 表紙を読み込み中の場合は true
     */
    public boolean addCoverObserver(final Observer observer) {
        // Registering and reading coverLoading under one lock means the caller learns whether a
        // load was already running when it started to listen.
        synchronized (coverLock) {
            if (coverRenderer != null) {
                coverRenderer.addObserver(observer);
            }
            return coverLoading;
        }
    }

    public void removeCoverObserver(final Observer observer) {
        // Reads the field without coverLock; the local copy keeps the null check and the call on
        // the same object.
        final Observable observable = coverRenderer;
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * 圧縮タイトルのうちタイトル部分を返します
     * @return タイトル、存在しない場合は空文字列
     */
    public String getTitle() {
        // Decompresses the whole joined title on every call; a titleLength of 0 skips
        // decompression and returns "".
        final byte[] compressed = compressedTitle;
        final int titleLen = titleLength;
        String ret = null;
        if (titleLen != 0) {
            final String title = decompressText(compressed);
            if (title != null) {
                ret = title.substring(0, titleLen);
            }
        }
        if (ret == null) {
            return "";
        }
        return ret;
    }

    /**
     * 圧縮タイトルのうちタイトル補足語部分を返します
     * @return タイトル補足語、存在しない場合は空文字列
     */
    public String getTitleSuffix() {
        final byte[] compressed = compressedTitle;
        final int titleLen = titleLength;
        final String title = decompressText(compressed);
        // Null text, text that is only the title (titleLen equals length) or empty text give "". A
        // titleLength of 0 means there was no title, so the whole text is the suffix: title null
        // and suffix "Deluxe" returns "Deluxe".
        String ret = title == null || titleLen == title.length() ||
                title.length() == 0 ? null : titleLen == 0 ? title : title.substring(titleLen);
        if (ret == null) {
            return "";
        }
        return ret;
    }

    /**
     * Both title getters build a new String from the char array on each call and return null when
     * the field is null.
     */
    public String getTitleFallback() {
        final char[] title = this.titleFallback;
        return title != null ? String.valueOf(title) : null;
    }

    public String getTitleSortKey() {
        final char[] sortKey = this.titleSortKey;
        return sortKey != null ? String.valueOf(sortKey) : null;
    }

    public String getCode() {
        return code != null ? String.valueOf(code) : null;
    }

    /**
     * code is volatile and replaced as a whole array by setCode, so the read lock here only orders
     * this read against writers that hold the write lock.
     */
    public String getCodeLocked() {
        readLock.lock();
        try {
            return this.getCode();
        }
        finally {
            readLock.unlock();
        }
    }

    public String getCodeFormatted() {
        readLock.lock();
        try {
            // Integer.valueOf throws NumberFormatException unless the code is a plain decimal int,
            // and leading zeros drop out: "0012" is formatted from 12.
            return this.code != null ? StringUtils.formatNumber(Integer.valueOf(String.valueOf(this.code)).intValue()) : null;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Unlike most setters this one has no Locked variant; callers that need ordering against
     * readers must take writeLock themselves.
     */
    public void setCode(final String code) {
        this.code = code != null ? code.toCharArray() : null;
    }

    public String getIssueNumberString() {
        return issueNumber != null ? String.valueOf(issueNumber) : null;
    }

    public String getIssueNumberFormatted() {
        readLock.lock();
        try {
            // Same parsing rule as getCodeFormatted: a non-numeric issue number throws
            // NumberFormatException.
            return issueNumber != null ?
                    StringUtils.formatNumber(Integer.valueOf(String.valueOf(issueNumber)).intValue()) : null;
        }
        finally {
            readLock.unlock();
        }
    }

    public String getIssueNumberStringLocked() {
        readLock.lock();
        try {
            return this.getIssueNumberString();
        }
        finally {
            readLock.unlock();
        }
    }

    public void setIssueNumberLocked(final String issueNumber) {
        this.writeLock.lock();
        try {
            this.setIssueNumber(issueNumber);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setIssueNumber(final String issueNumber) {
        this.issueNumber = issueNumber == null ? null : issueNumber.toCharArray();
    }

    public String getEditionCodeLocked() {
        readLock.lock();
        try {
            return editionCode != null ? String.valueOf(editionCode) : null;
        }
        finally {
            readLock.unlock();
        }
    }

    public int getVolumeLocked() {
        readLock.lock();
        try {
            return this.getVolume();
        }
        finally {
            readLock.unlock();
        }
    }

    public int getVolume() {
        return this.volume;
    }

    public void setVolume(final int volume) {
        this.volume = volume;
    }

    public int getSortOrderLocked() {
        readLock.lock();
        try {
            return this.getSortOrder();
        }
        finally {
            readLock.unlock();
        }
    }

    public void setSortOrderLocked(final int sortOrder) {
        writeLock.lock();
        try {
            this.setSortOrder(sortOrder);
        }
        finally {
            writeLock.unlock();
        }
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int evaluateLocked(final ContentsStatusCheckableRetInt eval) {
        readLock.lock();
        try {
            // The callback runs under the read lock and must not call any method that takes the
            // write lock, or the thread blocks forever.
            return eval.evaluateInt(this);
        }
        finally {
            readLock.unlock();
        }
    }

    public boolean checkLocked(final ContentsStatusCheckable checkable) {
        readLock.lock();
        try {
            // Same rule as evaluateLocked: the check runs under the read lock, so it may call the
            // read-locked getters but no write-locked setter.
            return checkable.check(this);
        }
        finally {
            readLock.unlock();
        }
    }

    public void setLockedLocked(final boolean isLock) {
        this.writeLock.lock();
        try {
            this.setLocked(isLock);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setLocked(final boolean isLock) {
        this.locked = isLock;
    }

    public void setHiddenLocked(final boolean hidden) {
        this.writeLock.lock();
        try {
            this.setHidden(hidden);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public interface ContentsStatusCheckable {
        boolean check(MGOnlineContentsListItem item);
    }

    public interface ContentsStatusCheckableRetInt {
        int evaluateInt(MGOnlineContentsListItem item);
    }

    public String getTypeName() {
        return "OnlineContentsListItem";
    }

    /**
     * コンテンツIDを取得します
     * @return コンテンツID
     */
    @Override
    public String getContentsId() {
        readLock.lock();
        try {
            // contentsId is final; the lock only keeps this read ordered with writers, matching
            // the other interface getters.
            return this.contentsId;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * 商品IDを取得します
     * @return 商品ID
     */
    public String getProductId() {
        String pid = this.productId;
        // Reverses the constructor rule: a null productId means the product id equals the
        // lower-cased content id, so "ABC12" yields "abc12".
        if (pid == null) {
            pid = this.contentsId.toLowerCase(Locale.ENGLISH);
        }
        if (pid != null) {
            return pid;
        }
        return databaseManager.getContentsValue(this.contentsId, "PID");
    }

    /**
     * 表紙のバージョンを取得します。
     * 未設定の場合はデータベースから取得します。
     */
    public String getCoverVersion() {
        // The constructor value wins; the database is consulted by content id under the key "CVER"
        // only when it is null.
        final String version = this.coverVersion;
        if (version != null) {
            return version;
        }
        return databaseManager.getContentsValue(this.contentsId, "CVER");
    }

    public String getPreviewUrl() {
        final String url = this.previewUrl;
        if (url != null) {
            return url;
        }
        return databaseManager.getContentsValue(this.contentsId, "PREVIEW");
    }

    /**
     * 表紙の更新日時 (COVER_TIMESTAMP of the contents list, ms); 0 when unknown.
     */
    public long getCoverModifiedTime() {
        // Both a missing value and a value that does not parse as a long, after trimming spaces,
        // give 0: " 1500 " gives 1500, "abc" gives 0.
        final String value = databaseManager.getContentsValue(this.contentsId, "COVER_TIMESTAMP");
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getCoverUrl() {
        // Unlike getCoverVersion and getPreviewUrl, the database value takes precedence here and
        // the constructor's coverUrl is only the fallback.
        final String url = databaseManager.getContentsValue(this.contentsId, "COVER_URL");
        return url == null ? this.coverUrl : url;
    }

    /**
     * コインで決済できるタイトルかを返します
     */
    public boolean isCoinPayable() {
        // Completed items skip all the coin-mode checks and depend only on volume being 2.
        if (this.isCompletedLocked()) {
            return this.getVolumeLocked() == 2;
        }

        boolean canDisplayBanner;

        // Auto-renewable items are never coin payable. Otherwise full coin mode allows every item,
        // partial coin mode allows a special item with a non-empty order code or a normal item
        // with a non-empty issue number, and any other mode allows none. Example: partial mode,
        // not special, issue number "05" gives true.
        if (this.isAutoRenewable()) {
            canDisplayBanner = false;
        }
        else {
            canDisplayBanner = CoinConfig.coinMode == CoinConfig.ConfigCoinMode.FULL_COIN_MODE;
            if (CoinConfig.coinMode == CoinConfig.ConfigCoinMode.PARTIAL_COIN_MODE) {
                if (this.isSpecial()) {
                    if (this.getOrderCode() != null && !this.getOrderCode().isEmpty()) {
                        canDisplayBanner = true;
                    }
                }
                else {
                    if (this.getIssueNumberStringLocked() != null && !this.getIssueNumberStringLocked().isEmpty()) {
                        canDisplayBanner = true;
                    }
                }
            }
        }

        return canDisplayBanner;
    }

    public boolean isAutoRenewable() {
        // The match is exact and case-sensitive, so "AutoRenewable" is not treated as
        // auto-renewable.
        final String type = this.billingType;
        if (type == null) {
            return false;
        }
        return type.equals("autorenewable");
    }

    public String getParentIdString() {
        // Gives the "PARENT_ID_NONE" text for no parent, so callers always get a non-null string
        // back.
        return this.parentId != null ? String.valueOf(this.parentId) : "PARENT_ID_NONE";
    }

    public String getParentIdLocked() {
        readLock.lock();
        try {
            return this.getParentIdString();
        }
        finally {
            readLock.unlock();
        }
    }

    public void setParentId(final String parentId) {
        // Applies the same sentinel rule as the constructor, so setting "PARENT_ID_NONE" clears
        // the parent.
        this.parentId = parentId != null && !parentId.equals("PARENT_ID_NONE") ? parentId.toCharArray() : null;
    }

    public boolean hasParentIdLocked() {
        readLock.lock();
        try {
            return this.parentId != null;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * コンテンツの現在の状態を取得します
     * @return 現在のコンテンツステータス
     */
    public ContentsListStatus.ContentsStatus getStatus() {
        // No lock here; callers that need a value consistent with other fields use getStatusLocked
        // or hold readLock.
        return status.getContentsStatus();
    }

    public ContentsListStatus.ContentsStatus getStatusLocked() {
        this.readLock.lock();
        try {
            return this.getStatus();
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * The status object itself (shared with the items that took it).
     */
    public ContentsListStatus getStatusInfo() {
        return this.status;
    }

    public long getSizeBytes() {
        return this.sizeBytes;
    }

    /**
     * 状態を上書きし、マルチ選択状態を解除します
     */
    public void applyStatus(final ContentsListStatus.ContentsStatus status) {
        // Any status overwrite also ends multi-selection; the flag is cleared without the lock,
        // which setStatusLocked supplies around both steps.
        this.status.setContentsStatus(status);
        setSelected(false);
    }

    public void setStatusLocked(final ContentsListStatus.ContentsStatus status) {
        this.writeLock.lock();
        try {
            this.applyStatus(status);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setButtonStatus(final ContentsListStatus.ButtonStatus buttonStatus) {
        this.writeLock.lock();
        try {
            this.status.setButtonStatus(buttonStatus);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setOnContentsStatusChangedListener(final MGContentsManager.OnContentsStatusChangedListener listener) {
        this.status.setOnContentsStatusChangedListener(listener);
    }

    /**
     * 他のアイテムのステータスを共有します
     */
    public void takeStatusFrom(final MGOnlineContentsListItem item) {
        // Shares, not copies, the other item's status, so later changes through either item are
        // seen by both. This item's enabled value is pushed into the shared object, and
        // setStatusInterface is not called again, so the status keeps whatever interface it
        // already had.
        this.status = item.status;
        this.status.setEnabled(this.enabled);
    }

    public void resetStatus() {
        this.writeLock.lock();
        try {
            this.status.reset();
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void refreshStatus() {
        this.writeLock.lock();
        try {
            this.status.refresh();
        }
        finally {
            this.writeLock.unlock();
        }
    }

    /**
     * 購入済みかつ購入可能でない場合はALREADY_PURCHASED、それ以外はNORMALのボタン状態にします
     */
    public void updateButtonStatus() {
        this.writeLock.lock();
        try {
            // Runs under the write lock; isCompletedLocked and isAvailableForPurchase then take
            // the read lock, which the write-lock holder may do, and setButtonStatus re-enters the
            // write lock.
            if (isCompletedLocked() && !isAvailableForPurchase()) {
                setButtonStatus(ContentsListStatus.ButtonStatus.ALREADY_PURCHASED);
            }
            else {
                setButtonStatus(ContentsListStatus.ButtonStatus.NORMAL);
            }
        }
        finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public Boolean isAlreadyPurchased() {
        this.readLock.lock();
        try {
            // Same condition as updateButtonStatus: completed and not currently purchasable. The
            // boxed result is never null.
            return isCompletedLocked() && !isAvailableForPurchase() ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isDownloadNotifyWaitingLocked() {
        this.readLock.lock();
        try {
            return this.isDownloadNotifyWaiting();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isDownloadNotifyWaiting() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_NOTIFY_WAITING;
    }

    public boolean isDownloadWaitingLocked() {
        this.readLock.lock();
        try {
            return this.isDownloadWaiting();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isDownloadWaiting() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.DOWNLOAD_WAITING;
    }

    public boolean isDownloadingLocked() {
        this.readLock.lock();
        try {
            return this.isDownloadingInProgress();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isDownloadingInProgress() {
        // Includes progressive downloading, so a CONTENTS_PROGRESSIVE_DOWNLOADING item also counts
        // for isProgressiveDownloading.
        return this.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOAD_QUEUING
                || this.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING
                || this.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING;
    }

    public boolean isPurchasedAndDownloadedLocked() {
        this.readLock.lock();
        try {
            return this.isPurchasedAndDownloaded();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isPurchasedAndDownloaded() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED;
    }

    public boolean isPurchasedAndNoDownloadedLocked() {
        this.readLock.lock();
        try {
            return this.isPurchasedAndNoDownloaded();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isPurchasedAndNoDownloaded() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED;
    }

    public boolean isNoPurchasedNoDownloadedLocked() {
        this.readLock.lock();
        try {
            return this.isNoPurchasedNoDownloaded();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isNoPurchasedNoDownloaded() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED;
    }

    public boolean isProgressiveDownloadingLocked() {
        this.readLock.lock();
        try {
            return this.isProgressiveDownloading();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isProgressiveDownloading() {
        // Covers both the full-content and the look-inside progressive states.
        return this.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING
                || this.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }

    /**
     * ダウンロード実行中はその進捗を取得
     */
    public int getProgressLocked() {
        this.readLock.lock();
        try {
            return this.getProgress();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public int getProgress() {
        // Holds whatever the downloader last set; resetDownloadError puts it back to 0.
        return this.progress;
    }

    public void setProgressLocked(final int progress) {
        this.writeLock.lock();
        try {
            this.setProgress(progress);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setProgress(final int progress) {
        this.progress = progress;
    }

    public int getRankLocked() {
        this.readLock.lock();
        try {
            return this.getRank();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public int getRank() {
        return this.rank;
    }

    public void setRankLocked(final int rank) {
        this.writeLock.lock();
        try {
            this.setRank(rank);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    /**
     * ダウンロード登録順位を返します
     */
    public int getQueueIndexLocked() {
        this.readLock.lock();
        try {
            return this.getQueueIndex();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public int getQueueIndex() {
        // Set back to 0 by resetDownloadError, together with progress.
        return this.queueIndex;
    }

    /**
     * ダウンロード登録順位を設定します
     */
    public void setQueueIndexLocked(final int index) {
        this.writeLock.lock();
        try {
            this.setQueueIndex(index);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setQueueIndex(final int index) {
        this.queueIndex = index;
    }

    public boolean isVisibleLocked() {
        this.readLock.lock();
        try {
            return this.isVisible();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisibleLocked(final boolean visible) {
        this.writeLock.lock();
        try {
            this.setVisible(visible);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public boolean isRedownloadFlagLocked() {
        this.readLock.lock();
        try {
            return this.isRedownloadFlag();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isRedownloadFlag() {
        return this.redownloadFlag;
    }

    public void setRedownloadFlagLocked(final boolean flag) {
        this.writeLock.lock();
        try {
            this.setRedownloadFlag(flag);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setRedownloadFlag(final boolean flag) {
        this.redownloadFlag = flag;
    }

    /**
     * バンドルコンテンツのサブコンテンツ配列を取得します
     */
    public V2StyleSubContents[] getSubContents() {
        this.readLock.lock();
        try {
            // Returns the stored array itself, so changes to its elements are seen by every holder
            // of this item.
            return this.subContents;
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * まとめ買いコンテンツで、サブコンテンツを保持していなければ true を返します
     */
    public boolean isBulkBuyingUnowned() {
        this.readLock.lock();
        try {
            // getContentsType and getSubContents re-take the read lock already held here, which
            // the reentrant lock allows. Only a bulk-buying item with no sub contents yields true.
            if (this.getContentsType() != ContentsType.bulk_buying) {
                return false;
            }
            if (this.getSubContents() != null) {
                return false;
            }
        }
        finally {
            this.readLock.unlock();
        }

        return true;
    }

    public boolean isEnabledLocked() {
        this.readLock.lock();
        try {
            return this.enabled;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public void setEnabledLocked(final boolean enabled) {
        this.writeLock.lock();
        try {
            this.setEnabled(enabled);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setEnabled(final boolean enabled) {
        // Keeps the field and the status in step; takeStatusFrom relies on the same pairing.
        this.enabled = enabled;
        this.status.setEnabled(enabled);
    }

    public void setPending(final boolean pending) {
        this.writeLock.lock();
        try {
            // The field is volatile and the write lock only orders it against isPendingLocked;
            // inheritFrom copies it with no lock.
            this.pending = pending;
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public boolean isPendingLocked() {
        this.readLock.lock();
        try {
            return this.pending;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isSpecial() {
        return this.special;
    }

    public boolean isAvailableAndSpecial() {
        // isAvailableForPurchase takes the read lock, while isSpecial reads a final field.
        return this.isAvailableForPurchase() && this.isSpecial();
    }

    /**
     * 購入可能なコンテンツか判定します
     */
    public boolean isAvailableForPurchase() {
        this.readLock.lock();
        try {
            // Coin-payable special items need an order code starting with '0', other coin-payable
            // items an issue number starting with '0', and items that are not coin payable a code
            // starting with '0'. Example: not coin payable with code "0123" gives true, with
            // "1123" false. A non-null code must hold at least one char because index 0 is read.
            if (this.isCoinPayable()) {
                if (this.isSpecial()) {
                    return this.orderCode != null && this.orderCode[0] == '0';
                }
                if (this.issueNumber == null || this.issueNumber[0] != '0') {
                    return false;
                }
            }
            else if (this.code == null || this.code[0] != '0') {
                return false;
            }
            return true;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public String getOrderCode() {
        // Takes the read lock despite the plain name, so calling it with only readLock held is
        // fine, but it adds a lock round trip inside isCoinPayable.
        this.readLock.lock();
        try {
            return this.orderCode != null ? String.valueOf(this.orderCode) : null;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public void setOrderCodeLocked(String orderCode) {
        this.writeLock.lock();
        try {
            this.setOrderCode(orderCode);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode == null ? null : orderCode.toCharArray();
    }

    public String getOrderCodeFormatted() {
        this.readLock.lock();
        try {
            // A non-numeric order code throws NumberFormatException; leading zeros drop out.
            return this.orderCode != null ?
                    StringUtils.formatNumber(Integer.valueOf(String.valueOf(this.orderCode)).intValue()) : null;
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * コンテンツの作者を文字列化します
     */
    public String getAuthor() {
        // Returns null, not "", for an item without an author; authorComparator and getAuthorNames
        // depend on that.
        final char[] author = this.author;
        return author != null ? String.valueOf(author) : null;
    }

    /**
     * コンテンツ副題を文字列化して取得します
     */
    public String getSubtitle() {
        final char[] subtitle = this.subtitle;
        return subtitle != null ? String.valueOf(subtitle) : null;
    }

    public String getDescription() {
        final char[] description = this.description;
        return description != null ? String.valueOf(description) : null;
    }

    public String getExtraText1() {
        final char[] text = this.extraText1;
        return text == null ? null : String.valueOf(text);
    }

    public String getExtraText2() {
        final char[] text = this.extraText2;
        return text == null ? null : String.valueOf(text);
    }

    public String getExtraText3() {
        final char[] text = this.extraText3;
        return text == null ? null : String.valueOf(text);
    }

    public String getExtraText4() {
        final char[] text = this.extraText4;
        return text != null ? String.valueOf(text) : null;
    }

    public int getExtraCount() {
        return this.extraCount;
    }

    public int getTotalCountLocked() {
        this.readLock.lock();
        try {
            return this.totalCount;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public String getSeriesName() {
        // Volatile with no lock; set after construction, copied by the copy constructor, and not
        // carried by inheritFrom.
        return this.seriesName;
    }

    public void setSeriesName(final String seriesName) {
        this.seriesName = seriesName;
    }

    public boolean isBillingCompleted() {
        // Volatile with no lock; the copy constructor does not copy it, so a copy starts with
        // false.
        return this.billingCompleted;
    }

    public void setBillingCompleted(final boolean completed) {
        this.billingCompleted = completed;
    }

    /**
     * コンテンツ最終更新日時を取得します
     */
    public Date getLastUpdateDate() {
        return this.lastUpdateDate;
    }

    /**
     * コンテンツ最終更新日時を設定します
     */
    public void setLastUpdateDate(final Date date) {
        this.lastUpdateDate = date;
    }

    /**
     * lastDateComparator calls this once per item in every comparison, so sorting takes each
     * item's read lock many times.
     */
    public Date getLastUpdateDateLocked() {
        this.readLock.lock();
        try {
            return this.getLastUpdateDate();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public ContentsListStatus.DoActionType getDoActionType() {
        this.readLock.lock();
        try {
            return this.status.getDoActionType();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public ContentsListStatus.ButtonStatus getMainButtonStatus() {
        this.readLock.lock();
        try {
            return this.status.getMainButtonStatus();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public ContentsListStatus.ButtonStatus getDownloadButtonStatus() {
        this.readLock.lock();
        try {
            return this.status.getDownloadButtonStatus();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isMainButtonStatusRead() {
        this.readLock.lock();
        try {
            // getMainButtonStatus re-takes the read lock held here; the reentrant read lock allows
            // that.
            return getMainButtonStatus() == ContentsListStatus.ButtonStatus.READ;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isDownloadButtonStatusRead() {
        this.readLock.lock();
        try {
            return getDownloadButtonStatus() == ContentsListStatus.ButtonStatus.READ;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isDownloadButtonStatusDownload() {
        this.readLock.lock();
        try {
            return getDownloadButtonStatus() == ContentsListStatus.ButtonStatus.DOWNLOAD;
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * コンテンツステータスに対して要求されたアクションを送付します
     * @param action
     */
    public void handleAction(final ContentsListStatus.ActionEventType action) {
        this.writeLock.lock();
        try {
            // The status handles the action before selection is looked at. Download errors keep
            // the selection so the user can retry the same set; every other action ends it.
            this.status.handleActionEvent(action);
            // isSelectedLocked takes the read lock while the write lock is held, which the lock
            // allows; the reverse order would not be.
            if (this.isSelectedLocked() && action != ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR) {
                // アクション発行後もマルチ選択状態だった場合は選択解除
                this.setSelectedLocked(false);
            }
        }
        finally {
            this.writeLock.unlock();
        }
    }

    /**
     * ダウンロードエラーを通知し、進捗とダウンロード登録順位をクリアします
     */
    public void resetDownloadError() {
        this.writeLock.lock();
        try {
            // Unlike handleAction this leaves the selection alone. The nested locked setters
            // re-enter the write lock already held.
            this.status.handleActionEvent(ContentsListStatus.ActionEventType.RECEIVE_DOWNLOAD_ERROR);
            this.setProgressLocked(0);
            this.setQueueIndexLocked(0);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    /**
     * マルチ選択状態を取得します
     */
    public boolean isSelectedLocked() {
        this.readLock.lock();
        try {
            return this.isSelected();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isSelected() {
        return this.selectedFlag;
    }

    /**
     * マルチ選択状態の設定をします
     */
    public void setSelectedLocked(final boolean selectedFlag) {
        this.writeLock.lock();
        try {
            this.setSelected(selectedFlag);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setSelected(final boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public Bundle getExtrasLocked() {
        // Creation and read happen under two separate acquisitions, write then read, so the Bundle
        // is created once even when several threads ask at the same time.
        this.writeLock.lock();
        try {
            if (this.extras == null) {
                this.extras = new Bundle();
            }
        }
        finally {
            this.writeLock.unlock();
        }
        this.readLock.lock();
        try {
            return this.extras;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public Bundle getExtras() {
        // Lazy creation with no lock; inheritFrom calls this on the previous item, which may give
        // that item a new Bundle before sharing it.
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        return this.extras;
    }

    public void setExtrasLocked(final Bundle extras) {
        this.writeLock.lock();
        try {
            this.setExtras(extras);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setExtras(final Bundle extras) {
        this.extras = extras;
    }

    public boolean isLockedLocked() {
        this.readLock.lock();
        try {
            return this.isLocked();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isHiddenLocked() {
        this.readLock.lock();
        try {
            return this.isHidden();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isHiddenContent() {
        return this.hiddenContent;
    }

    /**
     * 指定タググループに指定タグが含まれている場合 true を返します。
     */
    public boolean hasTag(final SLIM_CONFIG.TagGroupType groupType, final String tagName) {
        // tagName must be non-null; "TagNameAtFirst" matches any group of the type that has at
        // least one tag.
        return this.findTagGroupInfo(groupType, tagName) != null;
    }

    /**
     * 指定タググループに指定タグが含まれている場合、そのタグのカウントを返します。
     * 含まれていない場合は 0 を返します。
     */
    public int getTagCount(final SLIM_CONFIG.TagGroupType groupType, final String tagName) {
        // Returns the count of the first matching tag; a missing group or tag gives 0, which
        // SortCodeComparator then treats as the lowest count.
        final TagGroupInfo item = findTagGroupInfo(groupType, tagName);
        if (item == null) {
            return 0;
        }
        return item.tagCount;
    }

    public TagGroupInfo[] getTagGroupInfos(final SLIM_CONFIG.TagGroupType tagGroupType) {
        // Only the first group of the requested type is consulted, and later groups of that type
        // are ignored. An item without tag groups has none.
        if (tagGroups == null) {
            return null;
        }
        for (TagGroup tagGroup : tagGroups) {
            if (tagGroup.type == tagGroupType) {
                return tagGroup.infos;
            }
        }
        return null;
    }

    /**
     * 指定タググループの最初の null でないタグ名を返します。
     */
    public String getFirstTagValue(final SLIM_CONFIG.TagGroupType tagGroupType) {
        // Unlike getTagGroupInfos this goes on past a first group whose tags are all null or that
        // has none, to later groups of the same type, and returns the first non-null name found.
        if (tagGroupType == null || tagGroups == null) {
            return null;
        }

        for (TagGroup tagGroup : tagGroups) {
            if (tagGroup.type == tagGroupType) {
                final TagGroupInfo[] infos = tagGroup.infos;
                if (infos != null && infos.length != 0) {
                    for (TagGroupInfo tagGroupInfo : infos) {
                        final String tagName = tagGroupInfo.tagName;
                        if (tagName != null) {
                            return tagName;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 指定タググループから指定タグ名(大文字小文字を区別しない)のタグ情報を返します。
     * タグ名に "TagNameAtFirst" を指定した場合は最初のタグ情報を返します。
     * @return 条件に合うものが存在しない場合は null
     */
    public TagGroupInfo findTagGroupInfo(final SLIM_CONFIG.TagGroupType groupType, final String tagName) {
        // With groups "Comic" and "Novel" in that order, asking for "novel" returns the second;
        // asking for "TagNameAtFirst" returns the first.
        final TagGroupInfo[] data = this.getTagGroupInfos(groupType);
        if (data == null) {
            return null;
        }

        for (final TagGroupInfo item : data) {
            // Each tag's own name is compared first, so every tag name in the group must be
            // non-null even when the "TagNameAtFirst" shortcut is asked for.
            if (item.tagName.equalsIgnoreCase(tagName) || tagName.equals("TagNameAtFirst")) {
                return item;
            }
        }

        return null;
    }

    /**
     * コンテンツ種類情報を取得
     */
    public ContentsType getContentsType() {
        // Every tag is parsed, but only the first result counts: tags "Comic" and "novel" give
        // comic. A missing group or an empty tag array gives none.
        final TagGroupInfo[] infos = getTagGroupInfos(SLIM_CONFIG.TagGroupType.CONTENT_TYPE);
        ArrayList<ContentsType> types;
        if (infos == null) {
            types = null;
        }
        else {
            types = new ArrayList<>();
            for (TagGroupInfo info : infos) {
                // Tag names are lower-cased before parsing because the enum constants are
                // lower-case and valueOf is case-sensitive.
                types.add(parseContentsType(info.tagName.toLowerCase(Locale.ENGLISH)));
            }
        }
        if (types != null && !types.isEmpty()) {
            return types.get(0);
        }
        return ContentsType.none;
    }

    public static ContentsType parseContentsType(final String name) {
        if (name == null) {
            return ContentsType.none;
        }
        try {
            // Enum.valueOf throws IllegalArgumentException for a name with no constant, such as
            // "manga", which is logged and mapped to none.
            return ContentsType.fromName(name);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            return ContentsType.none;
        }
    }

    /**
     * 定期購読の期間をタググループから取得します
     */
    public ArrayList<AutoRenewable> getAutoRenewables() {
        // Only the first AUTO_RENEWABLE group that has tags is read; a matching group with no tags
        // is passed over. Terms are matched ignoring case, so "1m" is MONTH; unknown terms are
        // dropped and repeated terms stay repeated. Tags "1M", "2W", "1Y" give MONTH then YEAR.
        final ArrayList<AutoRenewable> list = new ArrayList<>();
        final TagGroup[] groups = this.tagGroups;
        if (groups != null && groups.length != 0) {
            for (TagGroup group : groups) {
                if (group.type == SLIM_CONFIG.TagGroupType.AUTO_RENEWABLE) {
                    final TagGroupInfo[] infos = group.infos;
                    if (infos != null && infos.length != 0) {
                        for (TagGroupInfo info : infos) {
                            final String term = info.tagName.toUpperCase(Locale.ENGLISH);
                            AutoRenewable renewable;
                            if (term == null) {
                                renewable = AutoRenewable.NONE;
                            }
                            else if (term.equals("1M")) {
                                renewable = AutoRenewable.MONTH;
                            }
                            else if (term.equals("6M")) {
                                renewable = AutoRenewable.HALF_YEAR;
                            }
                            else if (term.equals("1Y")) {
                                renewable = AutoRenewable.YEAR;
                            }
                            else {
                                renewable = AutoRenewable.NONE;
                            }
                            if (renewable != AutoRenewable.NONE) {
                                list.add(renewable);
                            }
                        }
                        return list;
                    }
                }
            }
        }
        return list;
    }

    public boolean isNovelOrBunkoLocked() {
        this.readLock.lock();
        try {
            final ContentsType contentsType = this.getContentsType();
            // getContentsType uses only the first CONTENT_TYPE tag, so an item tagged comic then
            // novel is not counted as a novel here.
            return contentsType == ContentsType.novel || contentsType == ContentsType.bunko;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isComicOrMagazineLocked() {
        this.readLock.lock();
        try {
            final ContentsType contentsType = this.getContentsType();
            return contentsType == ContentsType.comic || contentsType == ContentsType.magazine;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isFinishedLocked() {
        this.readLock.lock();
        try {
            return this.isFinished();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(final boolean finished) {
        this.finished = finished;
    }

    public boolean isSubscribedLocked() {
        this.readLock.lock();
        try {
            return this.isSubscribed();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isSubscribed() {
        return this.subscribed;
    }

    public void setSubscribed(final boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * サブタグ一覧を返します
     * 設定されていない場合は zero length のString[]を返します
     */
    public String[] getSubTags() {
        final String[] tags = this.subTags;
        // Returns the stored array itself when set, so callers share it; a new empty array is
        // returned when none was given.
        return tags == null ? new String[0] : tags;
    }

    public String[] getFileNames() {
        final String[] names = this.fileNames;
        return names == null ? new String[0] : names;
    }

    public String[] getImageNames() {
        final String[] names = this.imageNames;
        return names == null ? new String[0] : names;
    }

    public boolean isCompletedLocked() {
        this.readLock.lock();
        try {
            // completed is volatile; the read lock orders this read against setCompletedLocked.
            return this.isCompleted();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setCompletedLocked(boolean flag) {
        this.writeLock.lock();
        try {
            this.setCompleted(flag);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setCompleted(boolean flag) {
        this.completed = flag;
    }

    public boolean isExpandedFlagLocked() {
        this.readLock.lock();
        try {
            return this.expandedFlag;
        }
        finally {
            this.readLock.unlock();
        }
    }

    public void setExpandedFlagLocked(final boolean flag) {
        this.writeLock.lock();
        try {
            this.setExpandedFlag(flag);
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public void setExpandedFlag(final boolean flag) {
        this.expandedFlag = flag;
    }

    public boolean isExtra() {
        return this.extra;
    }

    /**
     * 他のアイテムから状態・表紙・プレビュー関連の情報を引き継ぎます
     */
    public void inheritFrom(final MGOnlineContentsListItem item) {
        // Moves runtime state from the previous instance of the same content. Plain setters are
        // used, so callers must hold this item's write lock for consistency with readers.
        setProgress(item.getProgress());
        setQueueIndex(item.getQueueIndex());
        this.pending = item.pending;
        setRank(item.getRank());
        // 0x80 | 0x200: 購入済み(ダウンロード済み / 未ダウンロード)
        if (!isCompleted() && item.matchesStatusFilter(640)) {
            item.applyStatus(getStatus());
        }
        takeStatusFrom(item);
        synchronized (coverLock) {
            // Clearing the loading flag fires whatever cover listener this item already has,
            // before the previous item's listener replaces it.
            setCoverLoading(false);
            setCoverListener(item.getCoverListener());
            setCoverRenderer(item.getCoverRenderer());
            // Shares the same WeakReference object, so both items see the same cached cover until
            // one of them clears or replaces it.
            this.cachedBitmap = item.cachedBitmap;
        }
        synchronized (previewLock) {
            // When the previous item was not loading, this fires this item's current preview
            // listener before the previous item's listener is copied in.
            setPreviewLoading(item.isPreviewLoading());
            setPreviewListener(item.getPreviewListener());
        }
        setVisible(item.isVisible());
        // In the purchased-status branch above, the previous item's selection was already cleared
        // by applyStatus, so this copies false.
        setSelected(item.isSelected());
        setRedownloadFlag(item.isRedownloadFlag());
        setExtras(item.getExtras());
        setLocked(item.isLocked());
        setHidden(item.isHidden());
        setSortOrder(item.getSortOrder());
    }

    /**
     * 他のアイテムから状態を引き継ぎます
     */
    public void inheritStatusFrom(final MGOnlineContentsListItem item) {
        // Same state transfer as inheritFrom minus the purchased-status rewrite and all cover and
        // preview state, which stay as this item had them.
        setProgress(item.getProgress());
        setQueueIndex(item.getQueueIndex());
        this.pending = item.pending;
        setRank(item.getRank());
        takeStatusFrom(item);
        setVisible(item.isVisible());
        setSelected(item.isSelected());
        setRedownloadFlag(item.isRedownloadFlag());
        setExtras(item.getExtras());
        setLocked(item.isLocked());
        setHidden(item.isHidden());
        setSortOrder(item.getSortOrder());
    }

    /**
     * 文字列群を連結して圧縮し、各文字列の区切り位置を保持します
     */
    public synchronized void setPackedStrings(final String[] strings) {
        // Joins the strings and records where each one after the first starts. ["ab", "", "cde"]
        // stores "abcde" with offsets [2, 2]. A null element is appended as the text "null".
        // Guarded by this object's monitor, not by the read/write locks.
        if (strings != null && strings.length != 0) {
            this.packedOffsets = new int[strings.length - 1];
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < strings.length; i++) {
                final String value = strings[i];
                if (i > 0) {
                    final int[] offsets = this.packedOffsets;
                    final String joined = builder.toString();
                    offsets[i - 1] = joined != null && joined.length() != 0 ? joined.length() : 0;
                }
                builder.append(value);
            }
            // A single string leaves a zero-length offsets array, so getPackedStrings returns that
            // one string.
            packedStrings = compressText(builder.toString());
            return;
        }
        packedStrings = null;
        this.packedOffsets = null;
    }

    public synchronized String[] getPackedStrings() {
        if (packedStrings == null) {
            return null;
        }
        // Rebuilds from the offsets: with "abcde" and [2, 2], element 0 is 0..2 "ab", element 1 is
        // 2..2 "", element 2 is 2..5 "cde".
        final String[] ret = new String[packedOffsets.length + 1];
        final String joined = decompressText(packedStrings);
        for (int i = 0; i <= packedOffsets.length; i++) {
            final int start = i == 0 ? 0 : packedOffsets[i - 1];
            int end;
            if (i == packedOffsets.length) {
                end = joined.length();
            }
            else {
                end = packedOffsets[i];
            }
            // An end of 0 can only occur when the strings so far were all empty, and gives an
            // empty string, the same as substring(0, 0) would.
            ret[i] = end == 0 ? new String() : joined.substring(start, end);
        }
        return ret;
    }

    public static byte[] compressText(final String input) {
        if (input != null && input != "") {
            // getBytes uses the platform default charset, and decompressText decodes with the same
            // default, so the round trip keeps the text only while both run under one default
            // charset.
            return CompressUtils.compress(input.getBytes());
        }
        return null;
    }

    public static String decompressText(final byte[] compressedData) {
        if (compressedData == null) {
            return null;
        }
        // Returns null only for null input; the decompressed bytes are decoded as text with the
        // platform default charset.
        return new String(CompressUtils.decompress(compressedData));
    }

    /**
     * 指定フラグ(OR指定)のいずれかの状態に当てはまるか判定します
     * @param flags
     * @return
     */
    public boolean matchesStatusFilter(final int flags) {
        // Each bit enables one state test and any match returns true: 1 downloading, 2 notify
        // waiting, 4 waiting, 8 look-inside downloading, 0x10 look-inside notify waiting, 0x20 not
        // purchased, 0x40 progressive, 0x80 purchased and downloaded, 0x100 look-inside
        // downloaded, 0x200 purchased not downloaded. Example: 5 matches downloading or waiting
        // items. Bit 1 and bit 0x40 both match CONTENTS_PROGRESSIVE_DOWNLOADING.
        if ((flags & 1) != 0 && this.isDownloadingInProgress()) {
            return true;
        }
        if ((flags & 2) != 0 && this.isDownloadNotifyWaiting()) {
            return true;
        }
        if ((flags & 4) != 0 && this.isDownloadWaiting()) {
            return true;
        }
        if ((flags & 8) != 0 && this.isLookinsideDownloading()) {
            return true;
        }
        if ((flags & 0x10) != 0 && this.isLookinsideDownloadNotifyWaiting()) {
            return true;
        }
        if ((flags & 0x20) != 0 && this.isNoPurchasedNoDownloaded()) {
            return true;
        }
        if ((flags & 0x40) != 0 && this.isProgressiveDownloading()) {
            return true;
        }
        if ((flags & 0x80) != 0 && this.isPurchasedAndDownloaded()) {
            return true;
        }
        if ((flags & 0x100) != 0 && this.isLookinsideDownloaded()) {
            return true;
        }
        return (flags & 0x200) != 0 && this.isPurchasedAndNoDownloaded();
    }

    public boolean matchesStatusFilterLocked(final int flags) {
        this.readLock.lock();
        try {
            // Holding the read lock keeps writers out while the status is read several times by
            // the bit checks.
            return this.matchesStatusFilter(flags);
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isLookinsideDownloading() {
        // Counts the look-inside queued, downloading and progressive states; the last also counts
        // for isProgressiveDownloading.
        return this.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING
                || this.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADING
                || this.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING;
    }

    public boolean isLookinsideDownloadingLocked() {
        this.readLock.lock();
        try {
            return this.isLookinsideDownloading();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isLookinsideDownloadedLocked() {
        this.readLock.lock();
        try {
            return this.isLookinsideDownloaded();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isLookinsideDownloaded() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOADED;
    }

    public boolean isLookinsideDownloadNotifyWaitingLocked() {
        this.readLock.lock();
        try {
            return this.isLookinsideDownloadNotifyWaiting();
        }
        finally {
            this.readLock.unlock();
        }
    }

    public boolean isLookinsideDownloadNotifyWaiting() {
        return this.getStatus() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_NOTIFY_WAITING;
    }

    public boolean isLookinsideProgressiveOrQueued() {
        this.readLock.lock();
        try {
            // Holds the read lock and still reads the status twice through getStatusLocked, which
            // re-takes it each time; the status can therefore be read twice, once per comparison.
            return this.getStatusLocked() == ContentsListStatus.ContentsStatus.LOOKINSIDE_PROGRESSIVE_DOWNLOADING
                    || this.getStatusLocked() == ContentsListStatus.ContentsStatus.LOOKINSIDE_DOWNLOAD_QUEUING;
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * Called by setCoverLoading(false) while coverLock is held, on whichever thread cleared the
     * flag.
     */
    public interface CoverLoadingListener {
        void onCoverChanged(MGOnlineContentsListItem item);
    }

    /**
     * Called by setPreviewLoading(false) while previewLock is held.
     */
    public interface PreviewLoadingListener {
        void onPreviewChanged(MGOnlineContentsListItem item);
    }

    /**
     * Constant names are lower-case so lower-cased tag names map to them directly through valueOf.
     */
    public enum ContentsType {
        none,
        wallpaper,
        video,
        sound,
        novel,
        comic,
        bunko,
        magazine,
        bulk_buying,
        subscription;

        public static ContentsType fromName(final String name) {
            // Lower-cases again, so callers may pass any case; a null name gives none and an
            // unknown name throws IllegalArgumentException.
            return name != null ? valueOf(name.toLowerCase(Locale.ENGLISH)) : none;
        }
    }

    /**
     * Built by getAutoRenewables from the terms "1M", "6M" and "1Y"; NONE marks an unknown term
     * and is never put in the returned list.
     */
    public enum AutoRenewable {
        NONE, // 定期購読ではない
        MONTH, // 一か月の定期
        HALF_YEAR, // 半年の定期
        YEAR // 年間の定期
    }

    /**
     * Orders by the count of one configured tag, highest first; items without the tag count as 0.
     * Counts 5, 0 and 12 sort as 12, 5, 0. Explicit comparisons avoid the overflow a subtraction
     * could hit with extreme counts.
     */
    public static final class SortCodeComparator implements Comparator<MGOnlineContentsListItem> {
        public final SLIM_CONFIG.TagGroupType type;
        public final String tagName;

        public SortCodeComparator(final SLIM_CONFIG.TagGroupType tagGroupType, final String tagName) {
            this.type = tagGroupType;
            this.tagName = tagName;
        }

        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            final int codeLhs = lhs.getTagCount(this.type, this.tagName);
            final int codeRhs = rhs.getTagCount(this.type, this.tagName);
            if (codeLhs == codeRhs) {
                return 0;
            }
            else if (codeLhs < codeRhs) {
                return 1;
            }
            else {
                return -1;
            }
        }
    }

    /**
     * Equal tag counts, including two items without the tag, fall back to title order.
     */
    public static final class SortCodeAndTitleComparator implements Comparator<MGOnlineContentsListItem> {
        public final SortCodeComparator sortCodeComparator;

        public SortCodeAndTitleComparator(final SLIM_CONFIG.TagGroupType tagGroupType, final String tagName) {
            sortCodeComparator = new SortCodeComparator(tagGroupType, tagName);
        }

        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            int orderSortCode = sortCodeComparator.compare(lhs, rhs);
            if (orderSortCode == 0) {
                return titleComparator.compare(lhs, rhs);
            }
            else {
                return orderSortCode;
            }
        }
    }

    /**
     * Equal tag counts fall back to newest created date first, with undated items last.
     */
    public static final class SortCodeAndDateComparator implements Comparator<MGOnlineContentsListItem> {
        public final SortCodeComparator sortCodeComparator;

        public SortCodeAndDateComparator(final SLIM_CONFIG.TagGroupType tagGroupType, final String tagName) {
            sortCodeComparator = new SortCodeComparator(tagGroupType, tagName);
        }

        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            int orderSortCode = sortCodeComparator.compare(lhs, rhs);
            if (orderSortCode == 0) {
                return dateDescComparator.compare(lhs, rhs);
            }
            else {
                return orderSortCode;
            }
        }
    }

    /**
     * Three-level order: tag count high to low, then newest created date, then title.
     */
    public static final class SortCodeAndDateAndTitleComparator implements Comparator<MGOnlineContentsListItem> {
        public final SortCodeAndDateComparator comparator;

        public SortCodeAndDateAndTitleComparator(final SLIM_CONFIG.TagGroupType tagGroupType, final String tagName) {
            comparator = new SortCodeAndDateComparator(tagGroupType, tagName);
        }

        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            int score = comparator.compare(lhs, rhs);
            if (score == 0)
            {
                return titleComparator.compare(lhs, rhs);
            }
            return score;
        }
    }

    /**
     * ソートコード、作成日の昇順、タイトルの順で比較する
     */
    public static final class SortCodeAndADateAndTitleComparator implements Comparator<MGOnlineContentsListItem> {
        /**
         * Has no constructor and the field starts null, so the caller must assign comparator
         * before sorting, or compare throws NullPointerException.
         */
        public SortCodeAndADateComparator comparator;

        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            int score = comparator.compare(lhs, rhs);
            if (score == 0) {
                return titleComparator.compare(lhs, rhs);
            }
            return score;
        }
    }

    public static final class SortCodeAndADateComparator implements Comparator<MGOnlineContentsListItem> {
        /**
         * Must be assigned by the caller before use, like SortCodeAndADateAndTitleComparator's
         * field; ties on tag count go to oldest created date first, undated items still last.
         */
        public SortCodeComparator sortCodeComparator;

        @Override
        public int compare(final MGOnlineContentsListItem lhs, final MGOnlineContentsListItem rhs) {
            int code = sortCodeComparator.compare(lhs, rhs);
            if (code == 0) {
                return dateAscComparator.compare(lhs, rhs);
            }
            else {
                return code;
            }
        }
    }

    /**
     * Only the id, URL and date are serialized. After deserialization the transient fields hold
     * Java defaults, not their initializers: both caches are null and every flag is false,
     * including cacheEnabled.
     */
    public static class CustomImageInfo implements Serializable {
        /**
         * Changing this value makes data serialized under the old value fail to deserialize with
         * InvalidClassException.
         */
        public static final long serialVersionUID = 2L;

        public transient boolean imageFlag = false;
        public transient WeakReference<Bitmap> cachedImageA = null;
        public transient WeakReference<Bitmap> cachedImageB = null;
        public transient boolean dimmed = false;
        public transient boolean imageLocked = false;
        public transient boolean cacheEnabled = true;

        public final String imageId;
        public final String imageUrl;
        public final Date imageDate;

        public CustomImageInfo(final String id, final String url, final Date date) {
            imageId = id;
            imageUrl = url;
            imageDate = date;
        }

        /**
         * Uses cachedImageB, the imageLocked flag and renderCoverCached. It takes no lock itself,
         * so callers hold the item's coverLock, as loadImageInfoBitmap does; getCoverRenderer
         * re-enters that monitor.
         */
        public static Bitmap loadCachedBitmap(final CustomImageInfo cii, final MGOnlineContentsListItem item, final boolean force,
                                              final boolean fallback) {
            final WeakReference<Bitmap> reference = cii.cachedImageB;
            if (reference != null && !reference.isEnqueued()) {
                final Bitmap cache = cii.cachedImageB.get();
                if (cache != null) {
                    // キャッシュされている Bitmap 利用
                    return cache;
                }
                // WeakReference の参照先が破棄されたのでキャッシュを破棄
                cii.cachedImageB = null;
            }

            // As in the item's own cover load, a live cached bitmap is returned before this
            // placeholder check, so image-locking does not hide an already cached image.
            if (!fallback && cii.imageLocked) {
                return CoverUtils.placeholderBitmap;
            }

            final BitmapInfo info = new BitmapInfo(item);
            if (item.getCoverRenderer() != null) {
                // Only a successful render is cached; on failure with fallback on, the renderer's
                // bitmap is still returned but not kept.
                if (item.getCoverRenderer().renderCoverCached(info, force)) {
                    cii.cachedImageB = new WeakReference<>(info.bitmap);
                }
                else if (!fallback) {
                    return null;
                }
            }

            return info.bitmap;
        }

        public void setCacheEnabled(final boolean enabled) {
            this.cacheEnabled = enabled;
        }

        public boolean isCacheEnabled() {
            return cacheEnabled;
        }

        /**
         * Mirror of loadCachedBitmap using the other slot: cachedImageA, the dimmed flag and
         * renderCover.
         */
        public static Bitmap loadCachedBitmapAlt(final CustomImageInfo cii, final MGOnlineContentsListItem item, final boolean force,
                                                 final boolean fallback) {
            final WeakReference<Bitmap> reference = cii.cachedImageA;
            if (reference != null && !reference.isEnqueued()) {
                final Bitmap cache = cii.cachedImageA.get();
                if (cache != null) {
                    // キャッシュされている Bitmap 利用
                    return cache;
                }
                // WeakReference の参照先が破棄されたのでキャッシュを破棄
                cii.cachedImageA = null;
            }

            // Without fallback a dimmed image is replaced by the shared placeholder, after any
            // live cached bitmap has been checked.
            if (!fallback && cii.dimmed) {
                return CoverUtils.placeholderBitmap;
            }

            final BitmapInfo info = new BitmapInfo(item);
            if (item.getCoverRenderer() != null) {
                if (item.getCoverRenderer().renderCover(info, force)) {
                    cii.cachedImageA = new WeakReference<>(info.bitmap);
                }
                else if (!fallback) {
                    return null;
                }
            }

            return info.bitmap;
        }
    }

    /**
     * The name is matched ignoring case by findTagGroupInfo, and the count feeds getTagCount and
     * the sort-code comparators.
     */
    public static class TagGroupInfo implements Serializable {
        public static final long serialVersionUID = 1L;
        public final String tagName;
        public final int tagCount;

        public TagGroupInfo(final String tagName, final int tagCount) {
            this.tagName = tagName;
            this.tagCount = tagCount;
        }
    }

    public static class TagGroup implements Serializable {
        public static final long serialVersionUID = 1L;
        public final SLIM_CONFIG.TagGroupType type;
        public final TagGroupInfo[] infos;

        public TagGroup(final SLIM_CONFIG.TagGroupType type, final ArrayList<TagGroupInfo> infos) {
            this.type = type;
            // A null list leaves infos null, which getTagGroupInfos passes on and every caller
            // treats as a group with no tags.
            this.infos = infos != null ? infos.toArray(new TagGroupInfo[0]) : null;
        }
    }

    /**
     * サブコンテンツの情報を保持しておくための内部クラスです。
     */
    public static class V2StyleSubContents implements Serializable {
        /**
         * All fields are public and mutable, and getSubContents hands out the shared array, so
         * changes here are seen by every holder of the owning item.
         */
        public static final long serialVersionUID = 1L;
        public String code;
        public String title;
        public String author;
        public int count;
        public String coverUrl;
        public long lastUpdate;

        public V2StyleSubContents(String subCode, String subtitle, String subAuthor, int subCount, String subCoverUrl, long subLastUpdate) {
            code = subCode;
            title = subtitle;
            author = subAuthor;
            count = subCount;
            coverUrl = subCoverUrl;
            lastUpdate = subLastUpdate;
        }

        public String getCode() {
            return code;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public int getCount() {
            return count;
        }
    }

    /** Whether all bits of the given flag are set in this item's flags. */
    public boolean hasFlag(final int flag) {
        // Every bit of flag must be present: with flags 0b0110, flag 0b0010 gives true and 0b0011
        // gives false; a flag of 0 always gives true.
        return (this.flags & flag) == flag;
    }

    /** The ids of the volumes before this one (its REQUIRED_CONTENTS tags); empty when none. */
    public String[] getPreviousContentIds() {
        // Keeps tag order and any repeated ids, drops null tag names, and gives an empty array
        // rather than null when the group is missing.
        final TagGroupInfo[] infos = getTagGroupInfos(SLIM_CONFIG.TagGroupType.REQUIRED_CONTENTS);
        if (infos == null) {
            return new String[0];
        }
        final ArrayList<String> ids = new ArrayList<String>();
        for (TagGroupInfo info : infos) {
            if (info.tagName != null) {
                ids.add(info.tagName);
            }
        }
        return ids.toArray(new String[0]);
    }

    /** The author as a one-element array, or null when the item has none. */
    public String[] getAuthorNames() {
        final String author = getAuthor();
        // Unlike getPreviousContentIds, an item without data gets null here, not an empty array.
        return author != null ? new String[] { author } : null;
    }

    /**
     * True for a content sold and read on the web rather than in the app: it has a URL_LINK tag.
     */
    public boolean isWebPurchase() {
        // Uses getFirstTagValue, so any URL_LINK group with a non-null tag name counts, even if an
        // earlier group of that type holds none.
        return getFirstTagValue(SLIM_CONFIG.TagGroupType.URL_LINK) != null;
    }

    /**
     * Whether the content has a look-inside part (its first pages, free to read). The store
     * serves the look-inside package of every content (package?look_inside=1), so this is true;
     * whether it is offered is StoreConfig#isLookInsideRestricted.
     */
    public boolean hasLookInside() {
        return true;
    }

    /**
     * The preview images to show in order: the item's preview URL when it is an image. A preview
     * URL ending in "json" names an image list that nothing in the app reads, so it gives null,
     * as does an item without a preview.
     */
    public String[] getPreviewUrls() {
        // Goes through getPreviewUrl, so a database preview URL counts when the constructor gave
        // none. The "json" check is case-sensitive: "list.JSON" is returned as an image URL.
        final String url = getPreviewUrl();
        if (url == null || url.endsWith("json")) {
            return null;
        }
        return new String[] { url };
    }

    /**
     * Whether a screen showing the whole content must fetch it from the store again before use.
     * Nothing in the app marks a registered item out of date, so every item is used as it is.
     */
    public boolean needsReload() {
        // Constant false; callers that branch on it always take the use-as-is path.
        return false;
    }
}
