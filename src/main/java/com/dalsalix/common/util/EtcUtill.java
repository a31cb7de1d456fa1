/*
 * Turns a bean into a map from property name to value by calling each readable property's getter.
 */
package com.dalsalix.common.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

public class EtcUtill {

	/**
	 * bean 의 프로퍼티(getter)를 이름별로 담은 Map 을 반환한다.
	 */
	public static Map<String, Object> convertObjectToMap(Object obj) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Stopping at Object keeps getClass out of the map; a null obj throws
		// NullPointerException.
		BeanInfo info = Introspector.getBeanInfo(obj.getClass(), Object.class);
		for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
			if (pd.getReadMethod() != null) {
				map.put(pd.getName(), pd.getReadMethod().invoke(obj));
			}
		}
		return map;
	}
}
