/*
 * Round-trips three record types through their own writeStream and readStream. Each record is
 * written with its type byte first; the helper strips and checks that byte before the fields are
 * read back. A truncated TransCmd is also checked, and it must fail rather than fill part of a
 * command.
 */
package com.dalsalix.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalsalix.common.data.bucket.TransCmd;
import com.dalsalix.common.data.bucket.TransServiceHitInfo;
import com.dalsalix.common.data.bucket.TransText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;

/**
 * 기록을 writeStream 으로 쓰고 타입 바이트를 읽은 뒤 readStream 으로 되읽는다.
 */
class RecordsTest {

	/**
	 * writeStream puts the type from setDataType first. This reads and asserts it, leaving the
	 * stream at the first field, where readStream starts.
	 */
	static DataInputStream in(ByteArrayOutputStream out, byte type) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(type, in.readByte());
		return in;
	}

	@Test
	void recordsReadBackAsWritten() throws Exception {
		TransText tt = new TransText();
		tt.setDataType(DataType.AUTOSCALE_AGENT_INFO);
		tt.service_no = 3;
		tt.hash = -7;
		TransText ttBack = new TransText().readStream(in(tt.writeStream(new ByteArrayOutputStream()), DataType.AUTOSCALE_AGENT_INFO));
		assertEquals(3, ttBack.service_no);
		assertEquals(-7, ttBack.hash);
		// text is never set here, yet it reads back as the empty string.
		assertEquals("", ttBack.text);

		TransCmd cmd = new TransCmd();
		cmd.setDataType(DataType.CACHE_DATA_CUD);
		cmd.service_no = "1";
		cmd.eviction_field_nm = "user_id";
		cmd.data = "42";
		TransCmd cmdBack = new TransCmd().readStream(in(cmd.writeStream(new ByteArrayOutputStream()), DataType.CACHE_DATA_CUD));
		// cud is never set on the written command, yet it reads back as "D".
		assertEquals("1|D|user_id|42", cmdBack.service_no + "|" + cmdBack.cud + "|" + cmdBack.eviction_field_nm + "|" + cmdBack.data);
		// 잘린 기록은 일부만 채운 명령이 아니라 오류가 된다.
		byte[] whole = cmd.writeStream(new ByteArrayOutputStream()).toByteArray();
		// The slice starts at offset 1, past the type byte, and has length whole.length - 3, so
		// the last two bytes are cut. Reading runs out inside the record, and readStream must
		// surface that as UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> new TransCmd().readStream(new DataInputStream(new ByteArrayInputStream(whole, 1, whole.length - 3))));

		TransServiceHitInfo hit = new TransServiceHitInfo();
		hit.setDataType(DataType.CONN_LOG);
		// The value is above the int range, so this checks that all 64 bits of time survive the
		// round trip.
		hit.time = 1234567890123L;
		hit.service_no = "1";
		hit.cahceKey = 99;
		hit.parentCacheKey = "p";
		hit.mapId = "user";
		hit.sqlId = "selectById";
		hit.type = 2;
		hit.queryString = "id=1&name=kim";
		TransServiceHitInfo hitBack = new TransServiceHitInfo().readStream(in(hit.writeStream(new ByteArrayOutputStream()), DataType.CONN_LOG));
		assertEquals(hit.time, hitBack.time);
		assertEquals("1|99|p|user|selectById|2|id=1&name=kim", hitBack.service_no + "|" + hitBack.cahceKey + "|" + hitBack.parentCacheKey + "|"
				+ hitBack.mapId + "|" + hitBack.sqlId + "|" + hitBack.type + "|" + hitBack.queryString);
	}
}
