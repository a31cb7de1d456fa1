package com.dalsalix;

import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.common.Const;
import com.dalsalix.agent.common.ServletInitTask;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaDataRepository;
import com.dalsalix.agent.schedule.InitializeSchedule;
import com.dalsalix.agent.util.FileUtil;
import com.dalsalix.agent.util.TextUtil;
import com.dalsalix.common.shutdown.IShutdown;
import com.dalsalix.common.shutdown.ShutdownManager;

import java.lang.instrument.Instrumentation;

/**
* agent 의 시작이 되는 부분이다.
* agent 를 구현한 premain 메소드가 있으며, 여기에서 전달받은 instrumentation 객체를 보관한다.
* 
*/
public class HyperSpaceAgent {

	public static Instrumentation instrumentation;

	/**
	* {@link com.dalsalix.HyperSpaceAgent#init}
	*/
	public static void premain(String args, Instrumentation inst) {

		/*
		 * agent 의 모든 기능이 활성화 되는 부분이다. 시스템 속성 db.cache.enable 값을 읽어서 true/false 값을 얻어낸다.
		 * 그리고 DB_CACHE_ENABLE값이 false이면 반환한다. 즉 false이면 시작하지 않는다.
		 */
		String strAgent = System.getProperty("db.cache.enable");

		// Only the value "true", in any letter case, enables the agent. An unset property or any
		// other value leaves it disabled and nothing below runs.
		if (strAgent != null) {
			if ("true".equals(strAgent.toLowerCase()))
				Const.DB_CACHE_ENABLE = true;
			else
				Const.DB_CACHE_ENABLE = false;
		} else {
			Const.DB_CACHE_ENABLE = false;
		}

		if (!Const.DB_CACHE_ENABLE) {
			return;
		}

		if (instrumentation != null) {
			// 새로 할당해주지 않는게 좋다. premain 메소드가 두번 이상 호출되어 다시 초기화되는 것을 방지하기 위함 이다.
			return;
		}

		instrumentation = inst;

		// The transformer is registered before init(), so classes loaded during initialization
		// already pass through it.
		instrumentation
				.addTransformer(new HyperSpaceAgentTransFormer());

		HyperSpaceAgent hsa = new HyperSpaceAgent();
			
		hsa.init();

	}
	
	public void init() {
		// Failures in schedule start, metadata load or file cleanup are only printed. The shutdown
		// hooks below are registered either way.
		try {
			InitializeSchedule.start();
			new Meta(MetaDataRepository.getInstance());
			Meta.data.load();

			
			String filePath = Config.getString("agent.cache.apply.namespace.file.path");
			// The {hyperspace.home} and {agent.name} placeholders in the configured path are
			// replaced by the home and agent name that SqlTracking and WriteWorker use for it.
			filePath = TextUtil.replaceString(filePath, "\\{hyperspace.home\\}",Config.getHyperspacheHome());
			filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}",Config.getString("agent.name"));
			// Any existing file at this path is deleted on every startup.
			if (filePath != null && FileUtil.isExists(filePath)) {
				FileUtil.delete(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		IShutdown sh = new IShutdown() {

			@Override
			public void shutdown() {
				InitializeSchedule.stop();
				ServletInitTask.shutdown();
			}
		};

		ShutdownManager.getInstance().add(sh);

		// At JVM exit this runs every IShutdown held by ShutdownManager, including the one above
		// that stops the schedule and the servlet init task.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				ShutdownManager.getInstance().shutdown();
			}

		});

	}

	/**
	* instrumentation 객체를 반환한다.
	*/
	public static Instrumentation getInstrumentation() {
		return instrumentation;
	}
}
