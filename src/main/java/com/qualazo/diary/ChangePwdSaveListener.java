/*
 * Click handler that passes the save action to the password-change screen's own changePassword
 * method, which does all the work.
 */
package com.qualazo.diary;

import android.view.View;

final class ChangePwdSaveListener implements View.OnClickListener{
	private ChangePWD activity;
	
	ChangePwdSaveListener(ChangePWD activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		activity.changePassword();
	}
}
