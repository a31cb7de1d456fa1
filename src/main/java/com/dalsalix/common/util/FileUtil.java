package com.dalsalix.common.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FileUtil {

	/**
	 * 확장자 없는 DB 파일 경로: home/fileType/yyyyMMdd/HHmm (분 단위, .key) 또는 home/fileType/yyyyMMdd/HH (시간 단위, .idx/.df)
	 */
	public static String makeDBFilePath(String home, TimeUnit unit, long time, String fileType) {
		Date date = new Date(time);
		String name = DateUtil.format(date, unit == TimeUnit.MINUTES ? "HHmm" : "HH");
		return home.concat("/").concat(fileType).concat("/").concat(DateUtil.format(date, "yyyyMMdd")).concat("/").concat(name);
	}
}
