/*
 * Positive-button handler for the note deletion dialog: it reaches through the owning delete
 * listener to the list screen, removes the chosen note from the database and then from the
 * in-memory list, and redraws the list.
 */
package com.qualazo.diary;

import android.content.DialogInterface;

import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener{
	private NoteDeleteClickListener owner;
	
	DeleteConfirmListener(NoteDeleteClickListener owner){
		this.owner = owner;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// The row position captured when the row was drawn selects the map whose "id" entry holds
    	// the database key passed to deleteById.
    	int itemId = (Integer) ((Map) owner.adapter.activity.notes.get(owner.position)).get("id");
    	
    	owner.adapter.activity.noteDao.deleteById(itemId);
        // The in-memory list must shrink too, because the adapter draws rows from the activity's
        // notes list, not from the database.
        owner.adapter.activity.notes.remove(owner.position);
        owner.adapter.activity.adapter.notifyDataSetChanged();
    }
}
