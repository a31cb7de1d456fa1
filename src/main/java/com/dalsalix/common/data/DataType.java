/*
 * Single-byte type codes for data records; every value is distinct, so one leading byte is enough
 * to tell record kinds apart.
 */
package com.dalsalix.common.data;

/**
 * 데이터를 전달하기위한 data Type 관리
 *
 */
public interface DataType {
    byte VIEW_CMD = 3;
    byte AGENT_CMD = 4;
    byte HEARTBEAT = 5;
    byte SYSTEM = 10;
    byte XVIEW = 11;

    byte AGGREGATE = 12;
    byte CONN_LOG = 20;
    byte QUERYSTRING = 21;
    byte QUERYAGGREGATE = 22;
    byte MAPPERID = 30;
    byte AUTOSCALE_AGENT_INFO = 40;
    byte CACHE_DATA_CUD = 50;
}
