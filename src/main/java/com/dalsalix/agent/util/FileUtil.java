/*
 * Checks whether a file exists, deletes it, reads it line by line, or overwrites it in full,
 * taking paths as strings. Read and write failures become HyperSpaceUtilityException with the path
 * in the message. Errors thrown while closing are dropped.
 */
package com.dalsalix.agent.util;

import com.dalsalix.agent.exception.HyperSpaceUtilityException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 파일 관련 유틸. 실패는 HyperSpaceUtilityException 으로 던진다.
 */
public class FileUtil {

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * 파일의 각 라인을 목록으로 반환한다.
	 */
	public static List<String> readLine(String path) {
		List<String> lines = new ArrayList<String>();
		BufferedReader br = null;
		try {
			// FileReader decodes with the platform default charset, so non-ASCII text depends on
			// the JVM's encoding.
			br = new BufferedReader(new FileReader(path));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips the line terminators; an empty file gives an empty list.
				lines.add(line);
			}
		} catch (IOException e) {
			throw new HyperSpaceUtilityException("[HYPERSPACE] 파일을 읽을 수 없습니다. [" + path + "]", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return lines;
	}

	/**
	 * content 로 파일을 새로 쓴다.
	 */
	public static void write(String content, String path) {
		FileWriter fw = null;
		try {
			// Passing false for append truncates any existing file before content is written.
			fw = new FileWriter(path, false);
			fw.write(content);
		} catch (IOException e) {
			throw new HyperSpaceUtilityException("[HYPERSPACE] 파일을 쓸 수 없습니다. [" + path + "]", e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
