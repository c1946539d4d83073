/*
 * Declares a TextView subclass created through its attribute-set constructor, and the RssItem
 * holder that the feed parser fills one element at a time.
 */
package com.talbeza.android.sh_onepiece.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for the news feed; {@link RssItem} is one entry of the feed.
 */
public class RSSTextView extends TextView {

	public RSSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** One item of the RSS feed, as it is stored in RSS_LIST. */
	public static class RssItem {
		private String title;
		private String description;
		private String url;
		private String pubDate;
		private String author;
		private String guid;
		private String category;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getPubDate() {
			return pubDate;
		}

		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}
	}
}
