/*
 * Runs tasks on one shared pool of 16 threads, created lazily by the first execute. stop
 * interrupts running tasks, discards queued ones and clears the field, so a later execute builds a
 * fresh pool.
 */
package com.obnorel.player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareExecutorService {

	public static final int THREAD_POOL_SIZE = 16;// 线程池大小

	public static final String TAG = "ShareExecutorService";

	private static ExecutorService executorService;

	public synchronized static void execute(Runnable runnable) {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
		executorService.execute(runnable);
	}

	public synchronized static void stop() {
		if (executorService != null) {
			executorService.shutdownNow();
			executorService = null;
		}
	}

}
