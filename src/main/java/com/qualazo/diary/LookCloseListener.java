/*
 * Close handler for the note view screen; it finishes the screen without writing any edits back to
 * the database.
 */
package com.qualazo.diary;

import android.view.View;

final class LookCloseListener implements View.OnClickListener{
	private NoteLook activity;
	
	LookCloseListener(NoteLook activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(View v) {
    	activity.finish();
    }
}
