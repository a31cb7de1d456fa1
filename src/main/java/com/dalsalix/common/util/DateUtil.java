package com.dalsalix.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * time 을 집계 시간 단위(1초)의 시작 시각으로 내린다. 12:00:01.750 은 12:00:01.000 이 된다.
	 */
	public static long unitMilliSeconds(long time) {
		return time - (time % 1000L);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
