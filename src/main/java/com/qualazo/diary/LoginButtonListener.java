/*
 * Login button handler: it asks the login screen to check the entered credentials, shows a short
 * success or failure toast, and opens the main note list only on success.
 */
package com.qualazo.diary;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class LoginButtonListener implements View.OnClickListener{
	private Login activity;
	
	LoginButtonListener(Login activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		if(activity.checkCredentials()){
			Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
			Intent intent =new Intent();
			intent.setClass(activity,NoteMain.class);
			// The login screen is not finished, so it stays beneath the note list on the back
			// stack.
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
		}		
	}
}
