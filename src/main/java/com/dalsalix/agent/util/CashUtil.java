package com.dalsalix.agent.util;

import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.exception.HyperSpaceException;
import com.dalsalix.agent.meta.MetaData;

import java.io.IOException;

import javax.naming.ConfigurationException;

/**
 * Cache key generation and cache configuration lookup.
 */
public class CashUtil {

	/**
	 * 고유키를 생성한다.
	 * 
	 * @param args
	 * @return
	 */
	public static String genParentCashKey(String... args) {
		// A null argument array is rejected, but null elements are skipped.
		if (args == null) {
			throw new HyperSpaceException("[CashUtil.genSid(args)] - 인수가 존재 하지 않습니다.");
		}

		StringBuilder sb = new StringBuilder();

		for (String arg : args) {
			if (arg != null)
				sb.append(arg);
		}
		// The key is the decimal hashCode of the joined text and may be negative. Because
		// arguments are simply joined, ("ab","c") and ("a","bc") give the same key.
		return Integer.toString(sb.toString().hashCode());
	}

	/**
	 * 설정값의 관한 cache.default.* 혹은 cache.* 설정값을 가져오는 메서드
	 * 
	 * @param key
	 * @return
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public static long getDefaultTtl(String key) throws ConfigurationException, IOException {
		if (key == null) {
			throw new HyperSpaceException("[CashUtil.getDefaultTtl(key)] - key 값이 null 입니다.");
		}

		String defaultKey = "";

		//	key value 가 없을 경우에는 default 값을 사용한다.
		if (TextUtil.isEmpty(Config.getString(key, ""))) {
			// Every "cache." is replaced, so "cache.primary.ttl" falls back to
			// "cache.default.primary.ttl". If both values are empty, this throws.
			defaultKey = key.replace("cache.", "cache.default.");
			if (TextUtil.isEmpty(Config.getString(defaultKey))) {
				throw new HyperSpaceException("[CashUtil.getDefaultTtl(key)] - default key 값이 null 입니다.");
			}
			return Config.getLong(defaultKey);
		}else{
			return Config.getLong(key);
		}

	}

	/**
	 * 설정값의 관한 cache.default.* 혹은 cache.* 설정값을 가져오는 메서드
	 *
	 * @param key
	 * @return
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public static String getDefaultTtlUse(String key) throws ConfigurationException, IOException {
		// Same fallback rule as getDefaultTtl, but returns the raw string.
		if (key == null) {
			throw new HyperSpaceException("[CashUtil.getDefaultTtlUse(key)] - key 값이 null 입니다.");
		}

		String defaultKey = "";

		//	key value 가 없을 경우에는 default 값을 사용한다.
		if (TextUtil.isEmpty(Config.getString(key, ""))) {
			defaultKey = key.replace("cache.", "cache.default.");
			if (TextUtil.isEmpty(Config.getString(defaultKey))) {
				throw new HyperSpaceException("[CashUtil.getDefaultTtlUse(key)] - default key 값이 null 입니다.");
			}
			return Config.getString(defaultKey);
		}else{
			return Config.getString(key);
		}

	}

	/**
	 * metadata 생성
	 * @param strMetadata
	 * @return
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public static MetaData parseMetadata(String strMetadata) throws ConfigurationException, IOException {
		if(TextUtil.isEmpty(strMetadata)){
			throw new HyperSpaceException("parsin 할 metadata가 존재하지 않습니다.");
		}
		// 비어 있는 ttl 항목도 유지되도록 빈 문자열을 버리지 않는다.
		String[] arrMetaData = strMetadata.split("\\|", -1);
		// The expected form is parentCacheKey|mapId|sqlId|pcTtl|scTtl. Fewer than five fields
		// throws ArrayIndexOutOfBoundsException, and extra fields are ignored.
		MetaData md = new MetaData();
		if(TextUtil.isEmpty(arrMetaData[0])){
			throw new HyperSpaceException("MetaData parentCacheKey가 존재하지 않습니다.");
		}
		md.setParentCacheKey(arrMetaData[0]);
		md.setMapId(arrMetaData[1]);
		md.setSqlId(arrMetaData[2]);
		// An empty TTL falls back to configuration, and non-numeric text throws
		// NumberFormatException. For "k|m|s||60", pcTtl comes from cache.primary.ttl and scTtl is
		// 60.
		md.setPcTtl(TextUtil.isEmpty(arrMetaData[3]) ? getDefaultTtl("cache.primary.ttl") : Long.parseLong(arrMetaData[3]));
		md.setScTtl(TextUtil.isEmpty(arrMetaData[4]) ? getDefaultTtl("cache.secondary.ttl") : Long.parseLong(arrMetaData[4]));
		return md;
	}



	/**
	 * config default 가져오기
	 * @param key
	 * @return
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public static String getDefault(String key) throws ConfigurationException, IOException {
		return Config.getString(key);
	}
}
