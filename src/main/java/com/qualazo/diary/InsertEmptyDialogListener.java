/*
 * Button handler for the warning shown when a new note lacks a title or content; clicking does
 * nothing beyond letting the dialog close.
 */
package com.qualazo.diary;

import android.content.DialogInterface;

final class InsertEmptyDialogListener implements DialogInterface.OnClickListener{
	private InsertSaveListener owner;
	InsertEmptyDialogListener(InsertSaveListener owner){
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
