/*
 * Click handler on the login screen that opens the password-change screen with an explicit intent;
 * the login screen stays open beneath it.
 */
package com.qualazo.diary;

import android.content.Intent;
import android.view.View;

final class LoginChangePwdListener implements View.OnClickListener{
	private Login activity;
	
	LoginChangePwdListener(Login activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		Intent intent =new Intent();
		intent.setClass(activity,ChangePWD.class);
		activity.startActivity(intent);
	}
}
