/*
 * Tests strings for blankness and masks the middle of a value with asterisks.
 */
package com.norvolia.tangpai.util;

public class MyStringHelper {
	public static boolean isBlank(String value){
		if(value == null)	return true;
		// All double quotes are removed first, so a quoted "null" counts as blank, just like null,
		// empty, '', null and undefined.
		String v = value.replace("\"", "");
		long len = v.length();
		return len < 1 || v.equals("") || v.equals("''") || v.equals("\"\"") || v.equals("null") || v.equals("undefined");
	}
	public static boolean isNotBlank(String value){
		return !isBlank(value);
	}

	/**
	 * Keeps l leading and r trailing characters when the text is longer than l+r, else stars every
	 * character; value must be non-null. Example: "abcdefghijk" with 3 and 4 gives "abc****hijk",
	 * and "abc" with 2 and 2 gives "***".
	 */
	public static String mask(Object value, int l, int r){
		if(isBlank(value.toString()))	return "";
		
		String v = "";
		String txt = ConvertHelper.toString(value);
		int count = l + r;
		if(count < 1) count = 1;
		double logvalue = count / 2.0;
		double logtxt = txt.length() / 2.0;
		if(logvalue < logtxt){
			v = txt.substring(0, l);
			for(int i=0; i<txt.length() - count; i++){
				v += "*";
			}
			v += txt.substring(v.length(), v.length() + r);
		}else{
			for(int i=0; i<txt.length(); i++){
				v += "*";
			}
		}
		return v;
	}
	
	public static String mask(Object o, int l_r){
		return mask(o, l_r, l_r);
	}
	
}
