/*
 * Click handler for the back control of the new-note screen; it finishes that screen without
 * saving anything.
 */
package com.qualazo.diary;

import android.view.View;

final class InsertBackListener implements View.OnClickListener{
	private NoteInsert activity;
	
	InsertBackListener(NoteInsert activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(View v) {
    	activity.finish();
    }
}
