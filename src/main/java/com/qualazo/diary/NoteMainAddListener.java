/*
 * Add handler on the main screen: it starts the new-note screen and then asks the main screen to
 * refresh its notes at once, because startActivity returns without waiting for the new screen to
 * save.
 */
package com.qualazo.diary;

import android.content.Intent;
import android.view.View;

final class NoteMainAddListener implements View.OnClickListener{
	private NoteMain activity;

	NoteMainAddListener(NoteMain activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
	   	Intent intent =new Intent();
        intent.setClass(activity,NoteInsert.class);
        activity.startActivity(intent);
        activity.refreshNotes();
	}
}
