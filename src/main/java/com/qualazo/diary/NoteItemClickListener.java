/*
 * List item handler on the main screen. A tapped row plays the fade animation, and its note's
 * database id is read from the row's map in the activity's notes list. The note view screen is
 * then started with that id in an extras bundle under the key "id".
 */
package com.qualazo.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.qualazo.secretdiary.R;

import java.util.Map;

final class NoteItemClickListener implements AdapterView.OnItemClickListener{

	private NoteMain activity;
	NoteItemClickListener (NoteMain activity){
		this.activity = activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Animation animationView = AnimationUtils.loadAnimation(activity, R.anim.alpha_action);
		view.startAnimation(animationView);
		// The position from the list indexes the activity's notes list directly, so that list must
		// stay in step with the rows the adapter shows.
		int noteId = (Integer) ((Map) activity.notes.get(position)).get("id");
		// Marks the adapter's data invalid before leaving, which makes the list redraw.
		activity.adapter.notifyDataSetInvalidated();
		//跳入显示页面
		Intent intent = new Intent(activity, NoteLook.class);
		Bundle bundle = new Bundle();
		// This is the same value the delete handler passes to deleteById, so it is the row's _id.
		bundle.putInt("id", noteId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
