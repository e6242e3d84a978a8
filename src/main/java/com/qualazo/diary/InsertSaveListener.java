/*
 * Save handler for the new-note screen: it opens a database wrapper and checks that both title and
 * content have text after trimming. It then either inserts the note with any recorded audio path
 * and closes the screen, or shows a warning dialog and leaves the screen open.
 */
package com.qualazo.diary;

import android.app.AlertDialog;
import android.view.View;

final class InsertSaveListener implements View.OnClickListener{
	private NoteInsert activity;
	
	InsertSaveListener(NoteInsert activity){
		this.activity = activity;
	}
    @Override
    public final void onClick(View v) {
    	// A new wrapper is created on every click and stored on the activity, replacing any
    	// earlier one.
    	activity.noteDao = new NotesDatabase(activity);
    	//判断输入内容是否为空
    	if(activity.titleEdit.getText().toString().trim() != null
				&&!"".equals(activity.titleEdit.getText().toString().trim())
				&&activity.contentEdit.getText().toString().trim() != null
				&&!"".equals(activity.contentEdit.getText().toString().trim())){//内容不空
    		//获取文件路径
    		String audioPath = "";
    		// With no recording the note is stored with an empty voice path rather than null,
    		// which fits the not-null voice column in the table definition.
    		if(activity.audioFile != null){
        	 audioPath = activity.audioFile.getAbsolutePath();
    		}
    		//保存后跳入列表
    		activity.noteDao.insert(activity.titleEdit.getText().toString(), activity.contentEdit.getText().toString(), audioPath);
    		// The stored title and content keep their original spaces, unlike the trimmed text the
    		// check looked at; finishing then returns to the screen that opened this one.
    		activity.finish();
    	}else{
    		// A field that is blank or holds only spaces lands here, and the screen stays open so
    		// the user can fill it in.
    		new AlertDialog.Builder(activity).setTitle("提示")
	    	.setMessage("请输入标题和内容！")
	    	.setNegativeButton("确认", new InsertEmptyDialogListener(this))
	    	.create().show();
      	}
    }
}
