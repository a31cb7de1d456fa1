/*
 * Checks that an IndexObjInfo serializes to a fixed 12 bytes and reads back a negative hash and a
 * position above 65535.
 */
package com.dalsalix.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

class IndexObjInfoTest {

	@Test
	void indexEntryReadsBackHashAndPosition() throws Exception {
		byte[] bytes = new IndexObjInfo(-5, 70000).writeStream(new ByteArrayOutputStream()).toByteArray();
		// DBFileReaderTest's .key offsets step by this 12-byte entry size.
		assertEquals(12, bytes.length);
		IndexObjInfo back = new IndexObjInfo().readStream(new DataInputStream(new ByteArrayInputStream(bytes)));
		assertEquals(-5, back.mHash);
		assertEquals(70000, back.pos);
	}
}
