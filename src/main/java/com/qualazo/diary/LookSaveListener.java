/*
 * Save handler for the note view screen: it writes the trimmed title and content, with the
 * screen's audio path, back to the row of the viewed note id, then finishes the screen.
 */
package com.qualazo.diary;

import android.view.View;

final class LookSaveListener implements View.OnClickListener{
	private NoteLook activity;
	
	LookSaveListener(NoteLook activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
        // Blank text is saved as is, since nothing here checks for it; the update matches on _id.
        activity.noteDao.updateById(activity.noteId, activity.titleEdit.getText().toString().trim(),
        		            activity.contentEdit.getText().toString().trim(),activity.audioPath);
        //更新后跳入列表
		activity.finish();
    }
}
