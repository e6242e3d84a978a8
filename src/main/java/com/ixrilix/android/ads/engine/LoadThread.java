/*
 * Thread that runs the owner's runLoad once started.
 */
package com.ixrilix.android.ads.engine;

final class LoadThread extends Thread {
	
	private AdEngineBase owner;
	
	public LoadThread(AdEngineBase owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
		owner.runLoad();
	}
}
