/*
 * Click handler that closes the password-change screen it was built with, returning to whichever
 * activity started it.
 */
package com.qualazo.diary;

import android.view.View;

final class ChangePwdCancelListener implements View.OnClickListener{
	private ChangePWD activity;
	
	ChangePwdCancelListener(ChangePWD activity){
		this.activity = activity;
	}	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
