/*
 * Timer job that, on each run, makes the owner's controller receive a refreshed ad for the owner's
 * adspace id, or stops the controller when that id is null or empty.
 */
package com.ixrilix.android.ads.engine;

import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;

import java.util.TimerTask;

final class AdRefreshTask extends TimerTask {
	
	private FullScreenAdHandler owner;
	
	AdRefreshTask(FullScreenAdHandler owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void run() {

		if (owner.adspaceId != null  && owner.adspaceId.length() > 0) {

			AdManager.setAdspaceId(owner.adspaceId);
			
			owner.controller.setRecvStatus(ERecvAdStatus.ERefreshAd);
			
			owner.controller.setEnabled(true);
			
		} else {

			owner.controller.stop();
		}
	}
	
}
