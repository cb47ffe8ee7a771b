/*
 * Percent-encodes a value for a URL with the given charset name; an unsupported name throws.
 */
package com.norvolia.tangpai.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtil {

	public static String encodeURL(String value, String encoding) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, encoding);
	}
}
