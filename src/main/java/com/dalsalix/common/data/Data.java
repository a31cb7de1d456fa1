/*
 * Holds one buffered record in public fields: a creation time, an int hash and its raw bytes.
 */
package com.dalsalix.common.data;

/**
 * Buffer에서 관리할 내부 Data
 */
public class Data {
	public long createTime;
	public int hash;
	public byte[] data;

	public Data(long createTime, int hash, byte[] data) {
		this.createTime = createTime;
		this.hash = hash;
		this.data = data;
	}
}
