/*
 * Every thread it creates is a daemon, so pools built on it never keep the JVM from exiting.
 */
package com.dalsalix.common.shutdown;

import java.util.concurrent.ThreadFactory;

/**
 * 데몬 쓰레드만 만드는 ThreadFactory
 */
public class DaemonThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}
}
