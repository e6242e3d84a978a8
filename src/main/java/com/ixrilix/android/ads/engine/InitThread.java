/*
 * Thread that runs the worker's runInit once started.
 */
package com.ixrilix.android.ads.engine;

final class InitThread extends Thread {
	
	private AdEngineBase worker;
	
	public InitThread(AdEngineBase worker) {
		
		this.worker = worker;
	}
	
	@Override
	public final void run() {
		
		worker.runInit();
	}
}
