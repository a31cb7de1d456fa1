/*
 * Holds one index entry, a hash and a data-file position, and converts it to and from 12 bytes.
 */
package com.dalsalix.common.db;

import com.dalsalix.common.net.DataInputTypeConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IndexObjInfo {

	int mHash;
	int pos;

	public void print() {
	}

	public IndexObjInfo() {
	}

	public IndexObjInfo(int mHash, int pos) {
		this.mHash = mHash;
		this.pos = pos;
	}

	/**
	 * Appends the entry to baos, with pos widened to an 8-byte long so each entry takes 12 bytes.
	 */
	public ByteArrayOutputStream writeStream(ByteArrayOutputStream baos) throws IOException {
		DataOutputStream dop = new DataOutputStream(baos);

		dop.writeInt(mHash);
		dop.writeLong(pos);
		return baos;
	}

	/**
	 * Reads what writeStream writes: a 4-byte hash then the 8-byte position, 12 bytes in all, in
	 * DataInput big-endian order.
	 */
	public IndexObjInfo readStream(DataInputStream dip) throws IOException {
		mHash = dip.readInt();
		// A stored position outside int range keeps only its low 32 bits.
		pos = (int) dip.readLong();
		return this;
	}

	public void readFields(DataInputTypeConverter dip) throws IOException {

	}

	public IndexObjInfo read(DataInputTypeConverter dip) throws IOException {
		IndexObjInfo w = new IndexObjInfo();
		w.readFields(dip);
		return w;
	}
}
