/*
 * String codes counting down from "999" to "989"; the interface holds constants only.
 */
package com.dalsalix.agent.common;

public interface CtRange {
	String ALL = "999";
	String METHOD = "998";
	String INIT = "997";
	String CLINIT = "996";
	String ANNOTATION = "995";
	String INNERCLASS = "994";
	String OUTTERCLASS = "993";
	String IMPL = "992";
	String EXTENDS = "991";
	String INIT_METHOD = "990";
	String ALL_METHOD = "989";
	
}
