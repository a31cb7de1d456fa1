/*
 * Static typed facade over one Configuration created when the class loads. Every getter reads a
 * string value and parses it; int, long and float go through getDouble and are then cast.
 * One-argument variants consult convert.config.NullString.ignore: when it parses as true, a
 * missing key or a bad number yields 0 or an empty string, and otherwise the exception propagates.
 * Two-argument variants return the caller's default instead.
 */
package com.dalsalix.agent.common;

import com.dalsalix.agent.exception.MatchedKeyNotFoundException;

import java.io.IOException;

import javax.naming.ConfigurationException;

public class Config {

	public static Configuration configuration = null;
	
	public String config_file;
	
	static {
		if (configuration == null) {
			configuration = new Configuration();
		}
	}

	/**
	 * A missing key or unparsable text is rethrown unless the ignore flag is true, in which case 0
	 * is returned.
	 */
	public static double getDouble(String key) throws ConfigurationException, IOException {

		double value = 0;

		try {
			value = Double.parseDouble(configuration.get(key));
		} catch (NumberFormatException e) {

			if (!Boolean.parseBoolean(configuration.get("convert.config.NullString.ignore"))) {
				throw e;
			}
		} catch (MatchedKeyNotFoundException e) {

			if (!Boolean.parseBoolean(configuration.get("convert.config.NullString.ignore"))) {
				throw e;
			}
		}

		return value;
	}

	/**
	 * A missing key or bad number gives defaultValue; a ConfigurationException from get still
	 * propagates.
	 */
	public static double getDouble(String key, double defaultValue) throws ConfigurationException, IOException {

		double value = 0;

		try {
			value = Double.parseDouble(configuration.get(key));
		} catch (NumberFormatException e) {
			value = defaultValue;
		} catch (MatchedKeyNotFoundException e) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * A missing key with the ignore flag true gives an empty string. A ConfigurationException is
	 * printed and also yields an empty string.
	 */
	public static String getString(String key) {

		String value = "";

		try {
			value = configuration.get(key);
		} catch (MatchedKeyNotFoundException e) {
			try {
				if (!Boolean.parseBoolean(configuration.get("convert.config.NullString.ignore"))) {
					
					throw e;
				}
				
			} catch (ConfigurationException e1) {
				e1.printStackTrace();
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static String getString(String key, String defaultValue) throws ConfigurationException {

		String value = "";

		try {
			value = configuration.get(key);
		} catch (MatchedKeyNotFoundException e) {
			value = defaultValue;
		}

		return value;
	}

	public static String[] getStringArray(String key) throws IOException, ConfigurationException {
		return getStringArray(key, ",");
	}

	/**
	 * The delimiter is a regular expression for String.split, so characters such as | or . must be
	 * escaped.
	 */
	public static String[] getStringArray(String key, String delimeter) throws IOException, ConfigurationException {

		String[] values = null;
		String value = configuration.get(key);
		values = value.split(delimeter);
		return values;
	}

	/**
	 * The cast truncates toward zero, so a stored "7.9" gives 7 and "-7.9" gives -7.
	 */
	public static int getInt(String key) throws IOException, ConfigurationException {
		return (int) getDouble(key);
	}

	public static int getInt(String key, int defaultValue) throws IOException, ConfigurationException {
		return (int) getDouble(key, defaultValue);
	}

	public static long getLong(String key) throws IOException, ConfigurationException {
		return (long) getDouble(key);
	}

	public static long getLong(String key, long defaultValue) throws IOException, ConfigurationException {
		return (long) getDouble(key, defaultValue);
	}

	public static float getFloat(String key) throws IOException, ConfigurationException {
		return (float) getDouble(key);
	}

	public static float getFloat(String key, float defaultValue) throws IOException, ConfigurationException {
		return (float) getDouble(key, defaultValue);
	}

	/**
	 * Boolean.parseBoolean ignores case, so only "true" in any case gives true; any other text
	 * gives false.
	 */
	public static boolean getBoolean(String key) throws ConfigurationException
	{

		boolean value = Boolean.parseBoolean(configuration.get(key));

		return value;
	}

	/**
	 * A missing key gives defaultValue, but a ConfigurationException is printed and returns false.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {

		boolean value = false;

		try {
			value = Boolean.parseBoolean(configuration.get(key));
		} catch (MatchedKeyNotFoundException e) {
			value = defaultValue;
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		return value;

	}
	
	public static void set(String key, String value) throws ConfigurationException {
		configuration.set(key, value);
	}
	 
	public static String getHyperspacheHome() {
		return Configuration.getHyperspaceHome();
	}

}
