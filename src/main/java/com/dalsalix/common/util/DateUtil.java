package com.dalsalix.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 집계 시간 단위(1초)
	 */
	public static final long UNIT_MILLIS = 1000L;

	/**
	 * time 을 집계 시간 단위의 시작 시각으로 내린다. 12:00:01.750 은 12:00:01.000 이 된다.
	 */
	public static long unitMilliSeconds(long time) {
		return time - (time % UNIT_MILLIS);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
