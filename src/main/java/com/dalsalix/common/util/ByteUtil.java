package com.dalsalix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ByteUtil {

	/**
	 * 데이터그램 하나를 만든다: 첫 바이트는 type, 그 뒤는 직렬화한 objects 배열.
	 */
	public static byte[] byteArraytoObject(byte type, Object[] objects) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(type);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(objects);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
}
