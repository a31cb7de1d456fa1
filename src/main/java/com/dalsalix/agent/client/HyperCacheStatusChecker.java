/*
 * JVM-wide cache switches held in static fields, so every caller in the same class loader reads
 * and writes the same four values through plain getters and setters.
 */
package com.dalsalix.agent.client;

public class HyperCacheStatusChecker {
	
	/**
	 * The use flags start disabled and stay that way until a setter turns them on.
	 */
	private static boolean useFirstCacheEnable = false;
	private static boolean useSecondCacheEnable = false;
	
	/**
	 * The real-time switches start on, so they only act once something turns them off.
	 */
	private static boolean realTimeFirstCacheOnOff = true;
	private static boolean realTimeSecondaryCacheOnOff = true;
		
	public static boolean isRealTimeFirstCacheOnOff() {
		return realTimeFirstCacheOnOff;
	}
	public static void setRealTimeFirstCacheOnOff(boolean pRealTimeFirstCacheOnOff) {
		realTimeFirstCacheOnOff = pRealTimeFirstCacheOnOff;
	}
	public static boolean isRealTimeSecondaryCacheOnOff() {
		return realTimeSecondaryCacheOnOff;
	}
	public static void setRealTimeSecondaryCacheOnOff(
			boolean pRealTimeSecondaryCacheOnOff) {
		realTimeSecondaryCacheOnOff = pRealTimeSecondaryCacheOnOff;
	}

	
	public static boolean isUseFirstCacheEnable() {
		return useFirstCacheEnable;
	}
	public static void setUseFirstCacheEnable(boolean pUseFirstCacheEnable) {
		useFirstCacheEnable = pUseFirstCacheEnable;
	}
	public static boolean isUseSecondCacheEnable() {
		return useSecondCacheEnable;
	}
	public static void setUseSecondCacheEnable(boolean pUseSecondCacheEnable) {
		useSecondCacheEnable = pUseSecondCacheEnable;
	}
	
	
}
