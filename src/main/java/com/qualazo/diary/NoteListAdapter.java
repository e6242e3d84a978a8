/*
 * Adapter that draws the main screen's note list. The row count comes from the list given to the
 * constructor, while each row's title and date are read from the activity's notes list by
 * position. Rows reuse inflated views through a holder kept in the view tag. Each row gets a fresh
 * delete handler bound to its position, which the delete dialog later uses to remove the note.
 */
package com.qualazo.diary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualazo.secretdiary.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class NoteListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	final NoteMain activity;
	Context context;
	/**
	 * Used only for the row count; getView reads the activity's notes instead, so the two lists
	 * must have the same length.
	 */
	private List items;
	
	public NoteListAdapter(NoteMain parent, Context context, List items) {
		activity = parent;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}
	@Override
	public final int getCount() {
		return items.size();
	}
	/**
	 * Item lookup is not supported here: getItem gives null and getItemId gives 0, so callers read
	 * the activity's notes list by position instead.
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}
	@Override
	public final long getItemId(int position) {
		return 0;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		NoteViewHolder holder;
		View view;
		// First use of a row view: inflate it, look up its children once, and keep them in a
		// holder in the view's tag.
		if (convertView == null) {
			holder = new NoteViewHolder(activity);
			view = inflater.inflate(R.layout.listitem, null);
			holder.titleView = (TextView) view.findViewById(R.id.ItemTitle);
			holder.timeView = (TextView) view.findViewById(R.id.ItemContent);
			holder.deleteButton = (ImageButton) view.findViewById(R.id.btndelete);
			// Keeping the button unfocusable lets taps on the rest of the row still reach the
			// list's item click handler.
			holder.deleteButton.setFocusable(false);
			// 缓存对象保存返回当前项的视图对象
			view.setTag(holder);
		} else {
			// A recycled view already carries its holder, so only its contents are refreshed.
			holder = (NoteViewHolder) convertView.getTag();
			view = convertView;
		}

		String text = (String) ((Map) activity.notes.get(position)).get("ItemTitle");
		holder.titleView.setText(text);
		holder.titleView.setTextSize(16);
		holder.titleView.setPadding(8, 5, 0, 0);

		holder.timeView.setText((String) ((Map) activity.notes.get(position)).get(
				"lastread"));
		holder.timeView.setTextSize(16);
		// The "lastread" text set above is replaced by the creation time; "createtime" must hold a
		// Long in epoch milliseconds, shown in the device's locale format.
		long timeStamp = (Long) ((Map) activity.notes.get(position)).get("createtime");
		Date date = new Date(timeStamp);
		holder.timeView.setText(date.toLocaleString());

		// A new handler is bound on every draw, so a recycled view never keeps the index of the
		// row it showed before.
		holder.deleteButton.setOnClickListener(new NoteDeleteClickListener(this, position));
		return view;
	}
}
