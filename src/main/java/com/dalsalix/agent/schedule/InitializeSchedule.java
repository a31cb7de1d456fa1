/*
 * Runs the AccumulationSchedule singleton on one daemon-thread scheduler. start() is guarded by
 * isStart, so repeated calls schedule it once, and it registers a listener that shuts the executor
 * down. stop() shuts the executor down, and a later start() builds a new one.
 */
package com.dalsalix.agent.schedule;

import com.dalsalix.common.shutdown.DaemonThreadFactory;
import com.dalsalix.common.shutdown.IShutdown;
import com.dalsalix.common.shutdown.ShutdownManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Schedule 모든 쓰레드 초기화시 사용한다.<br>
 * <br>
 *
 */
public class InitializeSchedule {
	
	private static DaemonThreadFactory dtf = new DaemonThreadFactory();

	private static boolean isStart = false;

	/**
	 * Created when the class loads, so it already exists before the first start().
	 */
	private static ScheduledExecutorService queryAggregate = Executors.newSingleThreadScheduledExecutor(dtf);

	public synchronized static void start(){
		if(!isStart){
			isStart = true;

			setExecutorService();

			// 종료 리스너는 시작할 때 한번만 등록한다.
			ShutdownManager.getInstance().add(new IShutdown() {
				@Override
				public void shutdown() {
					if(isStart) isStart = false;

					queryAggregate.shutdown();
				}
			});
		}
	}
	
	private static void setExecutorService(){
		// stop() 으로 종료된 executor 는 다시 쓸 수 없으므로 새로 만든다.
		if(queryAggregate.isShutdown()) queryAggregate = Executors.newSingleThreadScheduledExecutor(dtf);
		// The first run starts at once. With fixed delay, each next run begins 2 seconds after the
		// previous run ends, so slow UDP sends push later runs back.
		queryAggregate.scheduleWithFixedDelay(AccumulationSchedule.getInstance(), 0, 2, TimeUnit.SECONDS);
	}

	public synchronized static void stop(){
		if(isStart) isStart = false;

		// shutdown lets a run already in progress finish but starts no new runs.
		queryAggregate.shutdown();
	}
}
