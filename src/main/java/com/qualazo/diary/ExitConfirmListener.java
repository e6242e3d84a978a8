package com.qualazo.diary;

import android.content.DialogInterface;

/**
 * OK button of the exit dialog: leaves the app.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener{

	private NoteMain activity;
	ExitConfirmListener(NoteMain activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
		// Closes the note list and the login screen behind it.
		activity.finishAffinity();
	}
}
