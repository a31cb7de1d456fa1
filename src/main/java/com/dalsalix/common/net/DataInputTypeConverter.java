package com.dalsalix.common.net;

import java.io.DataInputStream;

/**
 * DataInputStream 을 감싸는 읽기용 변환기
 */
public class DataInputTypeConverter {

	private DataInputStream in;

	public DataInputTypeConverter(DataInputStream in) {
		this.in = in;
	}
}
