/*
 * Delete-button handler created for one list row. A click plays the fade animation on the button
 * and opens a confirmation dialog. The dialog's confirm and cancel handlers reach back through
 * this object's adapter and position to act on that row.
 */
package com.qualazo.diary;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qualazo.secretdiary.R;

final class NoteDeleteClickListener implements View.OnClickListener {	
	private Animation animation;
    /**
     * Row index fixed when the adapter drew the row; the confirm handler uses it to find the note
     * in the activity's list.
     */
    int position = 0;
    /**
     * Gives the dialog handlers the context and, through the adapter's activity, the notes list,
     * the database wrapper and the adapter to refresh.
     */
    final NoteListAdapter adapter;
    
    NoteDeleteClickListener(NoteListAdapter inNoteListAdapter, int pos) {
    	adapter = inNoteListAdapter;
    	position = pos;
    }

	@Override
	public final void onClick(View v) {
		// The animation is loaded again from resources on every click.
		animation = AnimationUtils.loadAnimation(adapter.context, R.anim.alpha_action);
		v.startAnimation(animation);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		builder.setTitle(R.string.are_you_sure);
		builder.setMessage(R.string.msg_makesure_delete);
		builder.setPositiveButton(R.string.sure, new DeleteConfirmListener(this));
		builder.setNegativeButton(R.string.cancle, new DeleteCancelListener(this));
		builder.show();
	}
}
