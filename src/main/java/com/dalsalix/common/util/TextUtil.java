/*
 * Joins the arguments in order; a null argument shows up as the text null.
 */
package com.dalsalix.common.util;

public class TextUtil {

	/**
	 * 인수를 순서대로 이어 붙인다.
	 */
	public static String concat(String... args) {
		StringBuilder sb = new StringBuilder();
		for (String arg : args) {
			sb.append(arg);
		}
		return sb.toString();
	}
}
