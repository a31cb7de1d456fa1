package com.dalsalix.agent.util;

import java.util.regex.Matcher;

/**
 * 문자열 관련 유틸
 */
public class TextUtil {

	/**
	 * null 이거나 빈 문자열이면 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * src 에서 정규식 regex 에 맞는 부분을 모두 replacement 로 바꾼다.
	 * src 가 null 이면 null, replacement 가 null 이면 src 를 그대로 반환한다.
	 */
	public static String replaceString(String src, String regex, String replacement) {
		if (src == null || replacement == null) {
			return src;
		}
		return src.replaceAll(regex, Matcher.quoteReplacement(replacement));
	}
}
