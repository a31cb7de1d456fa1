/*
 * Reads hit-log records back from a per-type file store under the collector.database.dir
 * directory. In that store, key files named to the minute map times to index offsets, hourly .idx
 * files map those to .df offsets, and .df files hold length-prefixed records. A read call stores
 * its time range in fields, then getValue calls selectMap to load and filter key entries and pick
 * single- or two-file mode, snaps the range ends to indexed keys, and lets searchData resolve them
 * through the index into one data span or two joined spans. The public readers walk that span
 * record by record, decode each record as TransServiceHitInfo and keep those of the asked service,
 * either counting them per mapper and SQL id or listing them. Because sTime, eTime and
 * isSingleFile are fields shared by these steps, one reader serves one range at a time, and
 * getValue is synchronized on the reader.
 */
package com.dalsalix.common.db;

import com.google.common.collect.Ordering;
import com.google.common.collect.TreeMultimap;
import com.dalsalix.common.data.DataType;
import com.dalsalix.common.data.bucket.TransServiceHitInfo;
import com.dalsalix.common.util.DateUtil;
import com.dalsalix.common.util.FileUtil;
import com.dalsalix.common.util.structure.IntKeyMap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DBFileReader {

	private String path;
	private String rw;
	private RandomAccessFile dataRaf;
	private byte dataType;

	/**
	 * Only CONN_LOG (servicehitlog) is handled. Other types get an empty file name and no records.
	 */
	public DBFileReader(byte dataType) {
		this.dataType = dataType;
	}

	public void close() throws IOException {
		if (dataRaf != null) {
			dataRaf.close();
		}
	}

	/**
	 * Gives the subfolder and file stem for the reader's data type, and every path is built from
	 * it, so an unhandled type produces paths with an empty stem.
	 */
	private String getFileType() {
		String fileNm = "";
		switch (dataType) {
		case DataType.CONN_LOG:
			fileNm = "servicehitlog";
			break;
		default:
			break;
		}
		return fileNm;
	}

	public class Entry {
		int first;
		int second;
		int db;
	}

	/**
	 * Set by selectMap on each read and consulted by searchData, getIndexFileRead, getIndexValue
	 * and getDataValue, so those must run after selectMap for the same range.
	 */
	private boolean isSingleFile = true;
	/**
	 * Size of one key-file entry (8-byte time plus 4-byte position) and of one index entry (4-byte
	 * hash plus 8-byte position).
	 */
	private int FIXED_DATA_INFO_LENGTH = 12;

	/**
	 * Counts records of service_no per statement. Entries are keyed by the hashCode of
	 * "mapId.sqlId" and hold an int[3] of counts for types 1, 2 and 3, and a first record of
	 * another type still creates an all-zero entry. For example, two type-1 hits and one type-3
	 * hit of one statement give {2, 0, 1}.
	 */
	public IntKeyMap readServiceHitLogForSqlSum(String service_no, long sTime, long eTime) throws IOException {
		// loadFile filters key entries against these fields, not the parameters, so they must be
		// set before getValue.
		this.sTime = sTime;
		this.eTime = eTime;
		IntKeyMap map = new IntKeyMap();
		ByteBuffer buf = ByteBuffer.wrap(getValue(service_no, sTime, eTime));
		int dataSize;
		byte[] data;
		TransServiceHitInfo b = null;
		DataInputStream dis = null;
		int hash;
		// Each record in the span is a 4-byte length followed by that many payload bytes.
		while (buf.remaining() > 0) {
			dataSize = buf.getInt();
			data = new byte[dataSize];
			buf.get(data);

			dis = new DataInputStream(new ByteArrayInputStream(data));
			switch (dataType) {
			case DataType.CONN_LOG:
				// The payload starts with one byte that is skipped before the hit info.
				dis.readByte();
				b = new TransServiceHitInfo().readStream(dis);
				String mapper_sql_id = b.mapId.concat(".").concat(b.sqlId);
				hash = mapper_sql_id.hashCode();
				if (!b.service_no.equals(service_no)) {
					// This continue moves to the next record of the while loop, not just out of
					// the switch.
					continue;
				}
				int[] e = null;

				if (!map.containsKey(hash)) {
					e = new int[3];
					if (b.type == 1) {
						e[0] += 1;
					} else if (b.type == 2) {
						e[1] += 1;
					} else if (b.type == 3) {
						e[2] += 1;
					}
				} else {
					e = (int[]) map.get(hash);
					if (b.type == 1) {
						e[0] += 1;
					} else if (b.type == 2) {
						e[1] += 1;
					} else if (b.type == 3) {
						e[2] += 1;
					}
				}
				map.put(hash, e);
				break;
			default:
				break;
			}
		}
		return map;
	}

	public List readServiceHitLogForSqlList(String service_no, long sTime, long eTime) {
		return readServiceHitLogForSqlList(service_no, sTime, eTime, null, null);
	}

	/**
	 * Errors while reading are printed, and the records gathered so far are returned.
	 */
	public List readServiceHitLogForSqlList(String service_no, long sTime, long eTime, String mapperId, String sqlId) {
		List resultList = new ArrayList();
		ByteBuffer buf = null;
		try {
			this.sTime = sTime;
			this.eTime = eTime;
			buf = ByteBuffer.wrap(getValue(service_no, sTime, eTime));
			int dataSize;
			byte[] data;
			TransServiceHitInfo b = null;
			DataInputStream dis = null;

			while (buf.remaining() > 0) {
				dataSize = buf.getInt();
				data = new byte[dataSize];
				buf.get(data);

				dis = new DataInputStream(new ByteArrayInputStream(data));

				switch (dataType) {
				case DataType.CONN_LOG:
					dis.readByte();
					b = new TransServiceHitInfo().readStream(dis);
					// Only records of the asked service, as in readServiceHitLogForSqlSum.
					if (!b.service_no.equals(service_no)) {
						continue;
					}
					// The statement filter applies only when both mapperId and sqlId are given,
					// and a null in either turns it off.
					if (mapperId != null && sqlId != null) {
						if (!mapperId.equals(b.mapId) || !sqlId.equals(b.sqlId)) {
							continue;
						}
					}
					resultList.add(b);
					
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (buf != null) {
				buf = null;
			}
		}

		return resultList;
	}
	
	/**
	 * Each key file found under fileHome/type/yyyyMMdd for today supplies its own time range. The
	 * records of all files are appended in the order listFiles returns the files.
	 */
	public List readMultiFileForToDayHistory(String service_no, String mapperId, String sqlId) throws Exception {
		List resultList = new ArrayList();
		String path = fileHome.concat("/").concat(getFileType()).concat("/").concat(DateUtil.format(new Date(), "yyyyMMdd"));
		
		// The return value is unused. showFileList appends to keyList, so the files that earlier
		// calls on this reader found are dropped first.
		keyList.clear();
		showFileList(path, "key");
		if(keyList != null && keyList.size() > 0) {
			for(String file : keyList) {
				RandomAccessFile f = new RandomAccessFile(file, "r");
				long sIdx = 0;
				long eIdx = 0;
				f.seek(sIdx);
				// The first key entry begins with the earliest time, and the last entry begins
				// FIXED_DATA_INFO_LENGTH bytes before the end, so these two longs bound the file.
				// A key file shorter than 12 bytes makes these seeks or reads throw.
				long sTime = f.readLong();
				eIdx = f.length() - FIXED_DATA_INFO_LENGTH;
				f.seek(eIdx);
				long eTime = f.readLong();
				f.close();
				
				System.out.println(file + ":" + sTime + ":" + eTime);
				
				resultList.addAll(readServiceHitLogForSqlList(service_no, sTime, eTime, mapperId, sqlId));
				
			}
			return resultList;
		}

		
		return resultList;
	}	

	/**
	 * Snaps both times to the nearest indexed key. It starts at the first position of the start
	 * key and ends at the last position of the end key. With no keys in range, nearestKey yields
	 * null, the lookup throws, and an empty array is returned.
	 */
	private synchronized byte[] getValue(String service_no, long sTime, long eTime) throws IOException {
		byte[] values = new byte[0];

		TreeMultimap<Long, Integer> keyFileMap = null;
		try {

			// Also sets isSingleFile and the two key-file paths that the later steps use.
			keyFileMap = selectMap(sTime, eTime);

			if (keyFileMap == null) {
				return null;
			}

			int startIndexPos = 0;
			int endIndexPos = 0;

			if (dataType == DataType.CONN_LOG) {
				// snap to the closest indexed key when the exact time is not present
				if (!keyFileMap.containsKey(sTime)) {
					sTime = nearestKey(keyFileMap, sTime);
				}
				System.out.println("after sTime : " + sTime);
				startIndexPos = keyFileMap.get(sTime).first();

				if (!keyFileMap.containsKey(eTime)) {
					eTime = nearestKey(keyFileMap, eTime);
				}
				System.out.println("after eTime : " + eTime);
				endIndexPos = keyFileMap.get(eTime).last();
			}

			values = searchData(sTime, eTime, startIndexPos, endIndexPos);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Turns key-file positions into bytes of the data file. In single-file mode the index entries
	 * at fromPos and toPos give data offsets, and the span runs from the first offset to the end
	 * of the record at the second. In two-file mode each index read returns two entries, and the
	 * spans from the start-hour file and the end-hour file are read separately and joined, start
	 * first.
	 */
	private byte[] searchData(long startTime, long endTime, long fromPos, long toPos) throws IOException {

		List<IndexObjInfo> list = new ArrayList<IndexObjInfo>();
		IndexObjInfo sIndexObjInfo = null;
		IndexObjInfo eIndexObjInfo = null;
		byte[] dataBytes = null;
		ByteBuffer buf = null;
		if (isSingleFile) {
			sIndexObjInfo = (IndexObjInfo) getIndexFileRead(startTime, fromPos, FIXED_DATA_INFO_LENGTH);
			eIndexObjInfo = (IndexObjInfo) getIndexFileRead(endTime, toPos, FIXED_DATA_INFO_LENGTH);

			long indexObjInfoStartPos = sIndexObjInfo.pos;
			long indexObjInfoEndPos = eIndexObjInfo.pos;
			System.out.println("readDataStartPos ==> " + indexObjInfoStartPos);
			System.out.println("readDataEndPos ==> " + indexObjInfoEndPos);
			// Example: data offsets 100 and 340 give 240 here, and getDataValue then adds the
			// 4-byte header and payload of the record at 340.
			int readDataSize = (int) (indexObjInfoEndPos - indexObjInfoStartPos);
			dataBytes = getDataValue(startTime, indexObjInfoStartPos, indexObjInfoEndPos, readDataSize);

		} else {
			long indexObjInfoStartPos = 0;
			long indexObjInfoEndPos = 0;
			list = (List<IndexObjInfo>) getIndexFileRead(startTime, fromPos, FIXED_DATA_INFO_LENGTH);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					IndexObjInfo o = list.get(i);
					// Entry 0 is the span's start and entry 1 its end, in the order getIndexValue
					// laid them out.
					if (i == 0) {
						indexObjInfoStartPos = o.pos;
					}
					if (i == 1) {
						indexObjInfoEndPos = o.pos;
					}
				}
			}

			byte[] dataByteFirst = getDataValue(startTime, indexObjInfoStartPos, indexObjInfoEndPos, 0);

			list = (List<IndexObjInfo>) getIndexFileRead(endTime, toPos, FIXED_DATA_INFO_LENGTH);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					IndexObjInfo o = list.get(i);
					if (i == 0) {
						indexObjInfoStartPos = o.pos;
					}
					if (i == 1) {
						indexObjInfoEndPos = o.pos;
					}
				}
			}

			byte[] dataByteSecond = getDataValue(endTime, indexObjInfoStartPos, indexObjInfoEndPos, 0);

			dataBytes = new byte[dataByteFirst.length + dataByteSecond.length];
			System.arraycopy(dataByteFirst, 0, dataBytes, 0, dataByteFirst.length);
			System.arraycopy(dataByteSecond, 0, dataBytes, dataByteFirst.length, dataByteSecond.length);
		}

		return dataBytes;
	}

	/**
	 * Returns one IndexObjInfo in single-file mode and a List of them in two-file mode, so callers
	 * cast by the same isSingleFile flag. A size under FIXED_DATA_INFO_LENGTH yields null.
	 */
	private Object getIndexFileRead(long time, long sPos, int size) throws IOException {
		if (size < FIXED_DATA_INFO_LENGTH) {
			return null;
		}

		Object object = null;
		IndexObjInfo indexObjInfo;
		List<IndexObjInfo> list = new ArrayList<IndexObjInfo>();

		byte[] indexInfoBytes = getIndexValue(time, sPos, size);

		if (isSingleFile) {

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(indexInfoBytes));
			indexObjInfo = new IndexObjInfo().readStream(dis);
			object = indexObjInfo;
		} else {
			// The two-file buffer holds two 12-byte entries, so this splits 24 bytes into two
			// objects.
			if (indexInfoBytes.length > FIXED_DATA_INFO_LENGTH) {
				int length = indexInfoBytes.length / FIXED_DATA_INFO_LENGTH;
				for (int i = 0; i < length; i++) {
					byte[] byteBuff = new byte[FIXED_DATA_INFO_LENGTH];
					System.arraycopy(indexInfoBytes, (i * FIXED_DATA_INFO_LENGTH), byteBuff, 0, FIXED_DATA_INFO_LENGTH);

					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byteBuff));
					indexObjInfo = new IndexObjInfo().readStream(dis);
					list.add(indexObjInfo);
				}
				object = list;
			}
		}

		return object;
	}

	/**
	 * Reads raw entries from the hourly .idx file that time falls in: 12 bytes in single-file mode
	 * and 24 in two-file mode. Exceptions inside the try are swallowed.
	 */
	private synchronized byte[] getIndexValue(long time, long pos, int keySize) throws IOException {
		RandomAccessFile indexInfoRaf = null;
		long length = 0;
		byte bytes1[] = null;
		byte bytes2[] = null;

		ByteBuffer byteBuffer = null;
		String readIndexFile = FileUtil.makeDBFilePath(fileHome, TimeUnit.HOURS, time, getFileType());
		try {
			indexInfoRaf = new RandomAccessFile(readIndexFile.concat(".idx"), "r");
			length = indexInfoRaf.length();

			if (isSingleFile) {
				// A whole entry must remain after pos, or no buffer is made.
				if ((length - pos) >= keySize) {
					byte[] bytes = new byte[keySize];
					indexInfoRaf.seek(pos);
					indexInfoRaf.read(bytes);
					byteBuffer = ByteBuffer.allocate(FIXED_DATA_INFO_LENGTH).put(bytes);
				}
			} else {
				bytes1 = new byte[keySize];
				bytes2 = new byte[keySize];

				byteBuffer = ByteBuffer.allocate(FIXED_DATA_INFO_LENGTH * 2);

				// In the first (start hour) file, the range runs from pos to the last entry. In the
				// other file, it runs from the first entry to pos.
				if (readIndexFile.equals(getDBFilePath(sTime))) {
					indexInfoRaf.seek(pos);
					indexInfoRaf.read(bytes1);
					byteBuffer.put(bytes1);

					indexInfoRaf.seek(length - FIXED_DATA_INFO_LENGTH);
					indexInfoRaf.read(bytes2);
					byteBuffer.put(bytes2);
				} else {
					indexInfoRaf.seek(0);
					indexInfoRaf.read(bytes1);
					byteBuffer.put(bytes1);

					indexInfoRaf.seek(pos);
					indexInfoRaf.read(bytes2);
					byteBuffer.put(bytes2);
				}
			}
		} catch (Exception iofe) {
		} finally {
			if (indexInfoRaf != null) {
				indexInfoRaf.close();
			}
		}
		return byteBuffer.array();
	}

	/**
	 * Scans every key for the smallest absolute distance. On a tie the earlier, smaller key stays,
	 * because only a strictly smaller difference replaces it: keys 100 and 200 with time 150 give
	 * 100. An empty map gives null.
	 */
	private Long nearestKey(TreeMultimap<Long, Integer> map, Long sTime) {
		double minDiff = Double.MAX_VALUE;
		Long nearest = null;
		for (long key : map.keySet()) {
			double diff = Math.abs((double) sTime - key);
			if (diff < minDiff) {
				nearest = key;
				minDiff = diff;
			}
		}
		return nearest;
	}

	/**
	 * Root of the store, read once from the system property, and every path is built under it.
	 */
	private static String fileHome = System.getProperty("collector.database.dir");
	/**
	 * Range of the current read, used by loadFile's filter and by the two-file branches to
	 * recognise the start-hour file.
	 */
	private long sTime = -1L;
	private long eTime = -1L;
	/**
	 * First and last key of the most recently loaded key file, taken before the time filter.
	 */
	private long minKey = 0;
	private long maxKey = 0;

	/**
	 * Minute-level key-file paths of the current range, without extension.
	 */
	private String firstFileFullPath = "";
	private String secondFileFullPath = "";

	/**
	 * Both key paths use minute granularity. The .idx and .df files are per hour, so start and end
	 * in one hour mean single-file mode, and in two hours the two-file mode that the later index
	 * and data reads follow.
	 */
	private TreeMultimap<Long, Integer> selectMap(long sTime, long eTime) throws Exception {
		String fileExt = "key";

		firstFileFullPath = FileUtil.makeDBFilePath(fileHome, TimeUnit.MINUTES, sTime, getFileType());
		secondFileFullPath = FileUtil.makeDBFilePath(fileHome, TimeUnit.MINUTES, eTime, getFileType());

		// The value comparator never returns 0, so every put adds its position even when it is
		// already present, and positions sort ascending.
		TreeMultimap<Long, Integer> map = TreeMultimap.create(Ordering.natural(), new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 > o2 ? 1 : -1;
			}
		});
		if (firstFileFullPath.equals(secondFileFullPath)) {
			isSingleFile = true;
			map = loadFile(firstFileFullPath, fileExt);
		} else {
			// Different minutes can still fall in one hour, and the hourly .idx and .df files
			// decide the mode.
			isSingleFile = getDBFilePath(sTime).equals(getDBFilePath(eTime));
			map.putAll(loadFile(firstFileFullPath, fileExt));
			map.putAll(loadFile(secondFileFullPath, fileExt));
		}
		return map;
	}

	/**
	 * Parses a key file of 12-byte entries, each a long time and then an int position, into a map
	 * from time to positions. A 36-byte file holds 3 entries, and trailing bytes short of an entry
	 * are ignored. A missing file gives an empty map, and read errors are printed.
	 */
	public TreeMultimap<Long, Integer> loadFile(String fileFullPath, String fileExt) throws Exception {
		TreeMultimap<Long, Integer> indexMap = TreeMultimap.create(Ordering.natural(), new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 > o2 ? 1 : -1;
			}
		});
		try {
			if (new File(fileFullPath.concat(".").concat(fileExt)).exists() == false) {
				return indexMap;
			}

			RandomAccessFile aFile = new RandomAccessFile(fileFullPath.concat(".").concat(fileExt), "r");
			FileChannel inChannel = aFile.getChannel();
			long fileSize = inChannel.size();

			ByteBuffer buffer = ByteBuffer.allocate((int) fileSize);
			inChannel.read(buffer);
			buffer.flip();

			long length = fileSize / FIXED_DATA_INFO_LENGTH;

			for (int i = 0; i < length; i++) {
				long key = buffer.getLong();
				int pos = buffer.getInt();
				if (i == 0)
					minKey = key;
				if (i == (length - 1))
					maxKey = key;
				// For CONN_LOG, times outside the current sTime..eTime fields are dropped.
				if (dataType == DataType.CONN_LOG) {
					if (key < sTime || key > eTime) {
						continue;
					}
				}
				indexMap.put(key, pos);
			}
			inChannel.close();
			aFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexMap;
	}

	/**
	 * Reads a span of the hourly .df file for time. In single-file mode valueSize is the distance
	 * between the two offsets, and the record at toPos is added in full: fromPos 0, toPos 100 and
	 * a 20-byte payload there give 100 + 4 + 20 = 124 bytes read from offset 0.
	 */
	private byte[] getDataValue(long time, long fromPos, long toPos, int valueSize) throws IOException {
		ByteBuffer byteBuf = null;
		RandomAccessFile dataRaf = null;
		long totalSize = 0;
		try {
			String dataFile = FileUtil.makeDBFilePath(fileHome, TimeUnit.HOURS, time, getFileType());
			dataRaf = new RandomAccessFile(dataFile.concat(".df"), "r");
			totalSize = dataRaf.length();
			long startPos = 0;
			long endPos = 0;
			int capacity = 0;

			System.out.println(isSingleFile);
			if (isSingleFile) {
				byte[] dataSizeByte = new byte[4];
				dataRaf.seek(toPos);
				dataRaf.read(dataSizeByte);
				int dataSize = ByteBuffer.wrap(dataSizeByte).getInt();
				System.out.println("dataSize ==> " + dataSize);
				valueSize = valueSize + 4 + dataSize;
				System.out.println("valueSize ==> " + valueSize);
				startPos = fromPos;
				capacity = valueSize;
			} else {
				// The start-hour file is read from fromPos to its end.
				if (dataFile.equals(getDBFilePath(sTime))) {
					startPos = fromPos;
					endPos = toPos;
					capacity = (int) (totalSize - startPos);
				} else {
					// From fromPos through the record at toPos, its header and payload included;
					// equal positions give exactly that one record.
					dataRaf.seek(toPos);
					capacity = (int) (toPos - fromPos) + 4 + dataRaf.readInt();
					startPos = fromPos;
					endPos = toPos;
				}

			}

			dataRaf.seek(startPos);
			byteBuf = ByteBuffer.allocate(capacity);
			dataRaf.read(byteBuf.array());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dataRaf != null) {
				dataRaf.close();
			}
		}
		return byteBuf.array();
	}

	/**
	 * Hour-level path without extension. Comparing it with the path for sTime tells whether a file
	 * is the start-hour one.
	 */
	private String getDBFilePath(long time) {
		return FileUtil.makeDBFilePath(fileHome, TimeUnit.HOURS, time, getFileType());
	}

	/**
	 * Shared accumulator: showFileList appends to it and returns it, so results of earlier
	 * listings remain until the list is cleared.
	 */
	List<String> keyList = new ArrayList<String>();
	/**
	 * Walks path recursively and collects files whose canonical path ends with the three
	 * characters of filterExt, so "key" matches any name ending in "key". A missing path adds
	 * nothing, and errors in subdirectories are ignored.
	 */
	public List<String> showFileList(String path, String filterExt) throws Exception {
		File dir = new File(path);
		File[] files = dir.listFiles();

		
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					String filePath = file.getCanonicalPath();
					System.out.println("[File]" + file.getCanonicalPath().toString());
					if (filePath.substring(filePath.length() - 3).equals(filterExt)) {
						keyList.add(filePath);
					}
				} else if (file.isDirectory()) {
					try {
						showFileList(file.getCanonicalPath().toString(), filterExt);
					} catch (Exception e) {
					}
				}

			}
		}
		return keyList;
	}

	/**
	 * Prints every key file under the type folder, then the time of each of today's records for
	 * service "1" with no statement filter.
	 */
	public static void main(String[] args) throws Exception {

		DBFileReader db = new DBFileReader((byte)20);
		String path = fileHome.concat("/").concat(db.getFileType());
		List<String> lists = db.showFileList(path, "key");
		
		System.out.println("===>" + lists.size());
		
		for (String file : lists) {
			System.out.println("===>" + file);
		}
	
		List<TransServiceHitInfo> o = db.readMultiFileForToDayHistory("1", null, null);
		 
		for (TransServiceHitInfo b : o) {
			System.out.println("==================" + DateUtil.format(new Date(b.time), "yyyy-MM-dd hh:mm") + "====================");
			System.out.println("======================================");
		}
	}

}
