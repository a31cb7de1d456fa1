package com.dalsalix.common;

/**
 * 공통 상수 인터페이스
 */
public interface BaseConst {
}
