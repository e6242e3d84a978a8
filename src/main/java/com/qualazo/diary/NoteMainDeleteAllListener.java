/*
 * Confirm handler for clearing the diary: it deletes every note row through the activity's
 * database wrapper, then has the activity refresh its list.
 */
package com.qualazo.diary;

import android.content.DialogInterface;

final class NoteMainDeleteAllListener implements DialogInterface.OnClickListener{

	private NoteMain activity;
	NoteMainDeleteAllListener(NoteMain activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.noteDao.deleteAll();
        activity.refreshNotes();
	}
}
