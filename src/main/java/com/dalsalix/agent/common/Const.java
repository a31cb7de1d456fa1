/*
 * Shared string codes and mutable agent-wide settings, with BaseConst members inherited. The A1 to
 * A6 codes tag metadata kinds, e.g. Configuration stores eviction values under A5; the three
 * job-type strings prefix requests to the manager as "<job>#<service no>". SERVICE_NO and
 * AGENT_NAME are static fields that Configuration overwrites during startup.
 */
package com.dalsalix.agent.common;

import com.dalsalix.common.BaseConst;

public class Const implements BaseConst{
	
	//A1 : defaultCacheTime 설정정보 , A2 : SQLID TTL INFO
	public final static String SEND_AGENT_DIVI_CD_DEFAULT_LIFE_CYCLE = "A1";
	public final static String SEND_AGENT_DIVI_CD_METADATA = "A2";
	public final static String SEND_AGENT_DIVI_CD_CACHE_ONOFF = "A3";
	public final static String SEND_AGENT_DIVI_CD_CACHE_ONOFF_CHECK = "A4";
	public final static String SEND_AGENT_DIVI_CD_EVICTION_VALUE = "A5";
	public final static String SEND_AGENT_DIVI_CD_MAPPER_NAME = "A6";
	
	public final static String SEND_DATA_TO_AGENT_DEFAULT_INFO_METADATA = "DEFAULT_INFO";
	public final static String SEND_DATA_TO_AGENT_EVICTION_VALUE_INFO_METADATA = "EVICTION_VALUE_INFO";
	public final static String SEND_DATA_TO_AGENT_SQLID_TTL_INFO_METADATA = "SQLID_TTL_INFO";
	
	public static boolean DB_CACHE_ENABLE = false; //DB 캐시 필요여부 
	/**
	 * Stays "0" until Configuration.load runs.
	 */
	public static String SERVICE_NO = "0"; //서비스 번호
	public static String AGENT_NAME = ""; //에이전트 명

	public static String CRUD_C = "C"; //입력 
	public static String CRUD_R = "R"; //조회 
	public static String CRUD_U = "U"; //갱신/수정 
	public static String CRUD_D = "D"; //삭제 
	
	
}
