/*
 * Negative-button handler for the note deletion dialog; it keeps the owning delete listener but
 * does nothing on click, so the dialog simply closes.
 */
package com.qualazo.diary;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener{
	private NoteDeleteClickListener owner;
	
	DeleteCancelListener(NoteDeleteClickListener owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
