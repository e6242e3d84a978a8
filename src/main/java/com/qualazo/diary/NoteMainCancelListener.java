/*
 * Cancel-button handler for a dialog on the main screen; it holds the activity but does nothing,
 * so the dialog just closes.
 */
package com.qualazo.diary;

import android.content.DialogInterface;

final class NoteMainCancelListener implements DialogInterface.OnClickListener{

	private NoteMain activity;
	NoteMainCancelListener(NoteMain activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
		
	}
}
