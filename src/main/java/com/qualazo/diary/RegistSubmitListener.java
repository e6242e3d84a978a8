/*
 * Submit handler for the registration screen; the click is passed straight to that screen's
 * register method, which does the work.
 */
package com.qualazo.diary;

import android.view.View;

final class RegistSubmitListener implements View.OnClickListener{
	private Regist activity;
	
	RegistSubmitListener(Regist activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(View v) {
    	activity.register();
    }
}
