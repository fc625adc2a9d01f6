/*
 * Wraps a thread around a volatile run flag: startThread raises the flag before start, and the
 * default run sleeps in 10 ms steps until stopThread clears it.
 */
package garralin.tdtlibrary.util;

public class BaseThread extends Thread {
	/** 线程运行标志 */
	protected volatile boolean mRunning = false;
	
	/**
	 * 线程执行
	 */
	@Override
	public void run() {
		while (mRunning) {
			try {
				sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始运行线程
	 */
	public void startThread() {
		mRunning = true;
		start();
	}

	/**
	 * 停止线程
	 */
	public void stopThread() {
		mRunning = false;
	}
}
