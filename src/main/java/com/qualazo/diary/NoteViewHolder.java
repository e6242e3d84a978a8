/*
 * Holds the title, time and delete-button views of one note list row, plus the NoteMain passed to
 * its constructor.
 */
package com.qualazo.diary;

import android.widget.ImageButton;
import android.widget.TextView;

public final class NoteViewHolder {
	
	public TextView titleView;
	public TextView timeView;
	public ImageButton deleteButton;
	private NoteMain targetNoteMain;

	public NoteViewHolder(NoteMain noteMain){		
		super();
		this.targetNoteMain=noteMain;
	}
}
