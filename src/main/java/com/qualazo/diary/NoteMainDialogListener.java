/*
 * Button handler for a dialog on the main screen; it keeps the activity reference but takes no
 * action, leaving only the dialog's dismissal.
 */
package com.qualazo.diary;

import android.content.DialogInterface;

final class NoteMainDialogListener implements DialogInterface.OnClickListener{

	private NoteMain activity;
	NoteMainDialogListener(NoteMain activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
		
	}
}
