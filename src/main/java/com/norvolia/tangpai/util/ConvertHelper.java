/*
 * Turns any object into its String.valueOf form and parses that as an integer, with null mapped to
 * 0.
 */
package com.norvolia.tangpai.util;

public class ConvertHelper {
	
	public static Integer toInt(Object o){
		return null == o ? 0 : Integer.parseInt(toString(o));
	}
	
	public static String toString(Object o){
		return String.valueOf(o);
	}
	
}
