package com.talbeza.android.sh_onepiece.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Query text for the store API from name/value maps.
 */
public class GeneralWebApiParamCreater {

	/**
	 * "name=value" pairs joined by "&amp;", in map order, names and values URL-encoded; null
	 * values are left out. A null or empty map gives "". For example {tags=a b, page=2} gives
	 * "tags=a%20b&amp;page=2".
	 */
	public static String createParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() != 0) {
					sb.append('&');
				}
				sb.append(StringUtils.encodeUrl(entry.getKey())).append('=').append(StringUtils.encodeUrl(entry.getValue()));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
