/*
 * Builds servicehitlog files in a temp directory by hand, then checks DBFileReader's list,
 * filtered list, per-SQL sums and today's history over them. For each record, write adds three
 * entries: a time and .idx offset in the per-minute .key file, a 12-byte IndexObjInfo in the
 * per-hour .idx file, and a length-prefixed record in the .df file. The @BeforeAll data set is
 * shared by both tests. It holds four records in the current minute, one of them for service 2,
 * and five records three days back that straddle an hour boundary.
 */
package com.dalsalix.common.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalsalix.common.data.bucket.TransServiceHitInfo;
import com.dalsalix.common.util.FileUtil;
import com.dalsalix.common.util.structure.IntKeyMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 프로젝트의 writeStream 과 makeDBFilePath 로 쓴 .key/.idx/.df 파일을 DBFileReader 로 다시 읽는다.
 */
class DBFileReaderTest {

	/**
	 * The temp root is also put in the collector.database.dir property before main is called.
	 */
	static String home;
	/**
	 * t1 and t3 bound the current-minute data. a is 10:59:00 three days ago.
	 */
	static long t1, t3, a;

	/**
	 * Type 20 matches the type every DBFileReader here is built with. The record's own time field
	 * is left unset, because the .key file carries the times.
	 */
	static TransServiceHitInfo hit(String serviceNo, String sqlId, int type) {
		TransServiceHitInfo h = new TransServiceHitInfo();
		h.setDataType((byte) 20);
		h.service_no = serviceNo;
		h.parentCacheKey = "p";
		h.mapId = "user";
		h.sqlId = sqlId;
		h.queryString = "id=1";
		h.type = type;
		return h;
	}

	/** 기록마다 분 단위 .key 와 시간 단위 .idx/.df 에 덧붙인다. */
	static void write(long[] times, TransServiceHitInfo[] hits) throws Exception {
		// Offsets are taken with File.length before this record's bytes are appended. The first
		// record gets key (t1, 0) and idx (0, 0). The second gets key offset 12, one IndexObjInfo
		// past it, and a .df position of 4 plus the first record's length.
		for (int i = 0; i < hits.length; i++) {
			String hour = FileUtil.makeDBFilePath(home, TimeUnit.HOURS, times[i], "servicehitlog");
			new File(hour).getParentFile().mkdirs();
			File df = new File(hour + ".df"), idx = new File(hour + ".idx");
			byte[] record = hits[i].writeStream(new ByteArrayOutputStream()).toByteArray();
			try (DataOutputStream d = new DataOutputStream(new FileOutputStream(df, true));
					FileOutputStream x = new FileOutputStream(idx, true);
					DataOutputStream key = new DataOutputStream(new FileOutputStream(FileUtil.makeDBFilePath(home, TimeUnit.MINUTES, times[i], "servicehitlog") + ".key", true))) {
				key.writeLong(times[i]);
				key.writeInt((int) idx.length());
				// The loop index i goes into the mHash slot, and the .df length becomes the
				// position.
				x.write(new IndexObjInfo(i, (int) df.length()).writeStream(new ByteArrayOutputStream()).toByteArray());
				d.writeInt(record.length);
				d.write(record);
			}
		}
	}

	@BeforeAll
	static void writeFiles() throws Exception {
		home = Files.createTempDirectory("collector").toString();
		System.setProperty("collector.database.dir", home);
		// base is the current time cut down to a whole minute, so t1 (+1 s) and t3 (+3 s) share
		// one minute file and one hour file.
		long base = System.currentTimeMillis() / 60000 * 60000;
		t1 = base + 1000;
		t3 = base + 3000;
		// Only records 0, 2 and 3 belong to service 1, so the reads below expect selectById,
		// selectById, selectAll.
		write(new long[] { t1, t1, base + 2000, t3 },
				new TransServiceHitInfo[] { hit("1", "selectById", 1), hit("2", "selectById", 1), hit("1", "selectById", 2), hit("1", "selectAll", 3) });

		// 사흘 전 10:59 부터 30초마다 다섯 건: 두 시간 파일에 걸친다.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -3);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		a = c.getTimeInMillis();
		// Times 10:59:00, 10:59:30, 11:00:00, 11:00:30 and 11:01:00 carry s0 to s4.
		write(new long[] { a, a + 30000, a + 60000, a + 90000, a + 120000 },
				new TransServiceHitInfo[] { hit("1", "s0", 1), hit("1", "s1", 1), hit("1", "s2", 1), hit("1", "s3", 1), hit("1", "s4", 1) });
	}

	/**
	 * Joins the sqlIds in read order with single spaces, so the assertions also check ordering.
	 */
	static String sqlIds(List<TransServiceHitInfo> hits) {
		StringBuilder sb = new StringBuilder();
		for (TransServiceHitInfo h : hits) {
			sb.append(h.sqlId).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void readsListsSumsAndTodaysHistory() throws Exception {
		// 다른 서비스(2)의 기록은 빠진다.
		List<TransServiceHitInfo> all = new DBFileReader((byte) 20).readServiceHitLogForSqlList("1", t1, t3);
		assertEquals("selectById selectById selectAll", sqlIds(all));

		assertEquals(2, new DBFileReader((byte) 20).readServiceHitLogForSqlList("1", t1, t3, "user", "selectById").size());

		IntKeyMap sums = new DBFileReader((byte) 20).readServiceHitLogForSqlSum("1", t1, t3);
		// Sums are keyed by the hashCode of "map.sql", and each value is an int[3] counted by type
		// 1..3. selectById has types 1 and 2, giving {1, 1, 0}, and selectAll has type 3, giving
		// {0, 0, 1}.
		assertArrayEquals(new int[] { 1, 1, 0 }, (int[]) sums.get("user.selectById".hashCode()));
		assertArrayEquals(new int[] { 0, 0, 1 }, (int[]) sums.get("user.selectAll".hashCode()));

		// main 처럼 파일 목록을 먼저 본 reader 도 오늘 기록을 한번씩만 읽는다.
		DBFileReader reader = new DBFileReader((byte) 20);
		reader.showFileList(home + "/servicehitlog", "key");
		// Only the three current service-1 records count. The three-day-old ones are excluded.
		assertEquals(3, reader.readMultiFileForToDayHistory("1", null, null).size());
		// This only checks that main returns without throwing once the directory property is set.
		DBFileReader.main(new String[0]);
	}

	@Test
	void rangesOverMinutesAndHoursAndEmptyRanges() throws Exception {
		// 같은 시간, 다른 분 (11:00 ~ 11:01)
		assertEquals("s2 s3 s4", sqlIds(new DBFileReader((byte) 20).readServiceHitLogForSqlList("1", a + 60000, a + 120000)));
		// 두 시간 파일 (10:59:30 ~ 11:00:30): 앞 파일의 끝과 뒤 파일의 처음부터 끝 기록까지
		assertEquals("s1 s2 s3", sqlIds(new DBFileReader((byte) 20).readServiceHitLogForSqlList("1", a + 30000, a + 90000)));
		// 기록이 없는 구간의 합계는 빈 map 이다.
		assertEquals(0, new DBFileReader((byte) 20).readServiceHitLogForSqlSum("1", a - 86400000L, a - 86300000L).size());
	}
}
