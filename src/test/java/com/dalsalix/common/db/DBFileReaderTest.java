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
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 프로젝트의 writeStream 과 makeDBFilePath 로 쓴 .key/.idx/.df 파일을 DBFileReader 로 다시 읽는다.
 */
class DBFileReaderTest {

	static long t1, t3;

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

	@BeforeAll
	static void writeFiles() throws Exception {
		String home = Files.createTempDirectory("collector").toString();
		System.setProperty("collector.database.dir", home);
		long base = System.currentTimeMillis() / 60000 * 60000;
		t1 = base + 1000;
		t3 = base + 3000;
		TransServiceHitInfo[] hits = { hit("1", "selectById", 1), hit("2", "selectById", 1), hit("1", "selectById", 2), hit("1", "selectAll", 3) };
		long[] times = { t1, t1, base + 2000, t3 };

		String hour = FileUtil.makeDBFilePath(home, TimeUnit.HOURS, t1, "servicehitlog");
		new File(hour).getParentFile().mkdirs();
		try (DataOutputStream df = new DataOutputStream(new FileOutputStream(hour + ".df"));
				FileOutputStream idx = new FileOutputStream(hour + ".idx");
				DataOutputStream key = new DataOutputStream(new FileOutputStream(FileUtil.makeDBFilePath(home, TimeUnit.MINUTES, t1, "servicehitlog") + ".key"))) {
			for (int i = 0; i < hits.length; i++) {
				byte[] record = hits[i].writeStream(new ByteArrayOutputStream()).toByteArray();
				key.writeLong(times[i]);
				key.writeInt(i * 12);
				idx.write(new IndexObjInfo(i, df.size()).writeStream(new ByteArrayOutputStream()).toByteArray());
				df.writeInt(record.length);
				df.write(record);
			}
		}
	}

	@Test
	void readsListsSumsAndTodaysHistory() throws Exception {
		List<TransServiceHitInfo> all = new DBFileReader((byte) 20).readServiceHitLogForSqlList("1", t1, t3);
		assertEquals(4, all.size());
		assertEquals("selectAll", all.get(3).sqlId);

		assertEquals(3, new DBFileReader((byte) 20).readServiceHitLogForSqlList("1", t1, t3, "user", "selectById").size());

		IntKeyMap sums = new DBFileReader((byte) 20).readServiceHitLogForSqlSum("1", t1, t3);
		assertArrayEquals(new int[] { 1, 1, 0 }, (int[]) sums.get("user.selectById".hashCode()));
		assertArrayEquals(new int[] { 0, 0, 1 }, (int[]) sums.get("user.selectAll".hashCode()));

		assertEquals(4, new DBFileReader((byte) 20).readMultiFileForToDayHistory("1", null, null).size());
		DBFileReader.main(new String[0]);
	}
}
