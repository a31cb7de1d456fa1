package com.dalsalix.agent.util;

import com.dalsalix.agent.common.CtRange;

import java.util.regex.Pattern;

public class TsUtil {

	/**
	 * 변형이 가능한 메소드인지, 특정 명령인지 판단하는 메서드
	 *
	 * @param range
	 * @return
	 */
	public static boolean isTransformMethod(String range) {
		// Range codes overlap: ALL and CLINIT pass both this check and isClinit.
		boolean ret = false;

		if (CtRange.ALL.equals(range) || CtRange.ALL_METHOD.equals(range) || CtRange.METHOD.equals(range) || CtRange.INIT_METHOD.equals(range)
				|| CtRange.CLINIT.equals(range)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * static block의 수정 할때 사용
	 *
	 * @param range
	 * @return
	 */
	public static boolean isClinit(String range) {
		boolean ret = false;

		if (CtRange.ALL.equals(range) || CtRange.CLINIT.equals(range)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 특정 메소드 범위일때 사용
	 *
	 * @param range
	 * @return
	 */
	public static boolean isMethod(String range) {
		boolean ret = false;

		if (CtRange.METHOD.equals(range)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 생성자 수정만 할 경우 사용
	 *
	 * @param range
	 * @return
	 */
	public static boolean isInit(String range) {
		boolean ret = false;

		// Also accepts the literal "<init>". INIT counts as init but not as transformable.
		if (CtRange.ALL.equals(range) || CtRange.INIT.equals(range) || "<init>".equals(range)) {
			ret = true;
		}
		return ret;
	}

	public static boolean isMethodValid(String[] methodRange, String methodName) {
		return isMethodValid(methodRange, methodName, "");
	}

	public static boolean isMethodValid(String[] methodRange, String methodName, String desc) {
		boolean ret = false;

		int length = methodRange.length;

		// Entry 0 is never compared; only entries from index 1 are checked.
		if (length > 1) {
			for (int i = 1; i < length; i++) {
				// The match must be exact against name plus descriptor. With the two-argument
				// overload the descriptor is "", so entries must be bare names.
				if (methodRange[i].equals(methodName.concat(desc))) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	public static boolean isMethodValid(String[] methodRange, Pattern pattern) {
		boolean ret = false;

		int length = methodRange.length;

		if (length > 1) {
			for (int i = 1; i < length; i++) {
				// The pattern must match the whole entry, not just part of it.
				if (pattern.matcher(methodRange[i]).matches()) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}
}
