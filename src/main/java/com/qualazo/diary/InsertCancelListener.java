/*
 * Click handler for the cancel control of the new-note screen; it finishes the screen without
 * storing the typed title and content.
 */
package com.qualazo.diary;

import android.view.View;

final class InsertCancelListener implements View.OnClickListener{
	private NoteInsert activity;
	
	InsertCancelListener(NoteInsert activity){
		this.activity = activity;
	}	
    @Override
    public final void onClick(View v) {
    	activity.finish();
    }
}
