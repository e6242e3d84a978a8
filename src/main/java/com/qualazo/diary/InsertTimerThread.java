/*
 * Background loop that drives the recording clock: while the activity's stopped flag is 0, it
 * stores the current time as the recording end date, sleeps 100 ms, and posts message 100000 to
 * the activity's timer handler, which formats the elapsed time.
 */
package com.qualazo.diary;

import android.os.Message;

import java.util.Calendar;

final class InsertTimerThread extends Thread{
	private NoteInsert activity;
	
	InsertTimerThread(NoteInsert activity){
    	this.activity = activity;
	}

	@Override
	public final void run() {
		// The flag is read once per pass, so setting it nonzero ends the loop after at most one
		// more message.
		while (activity.stopped == 0) {
            Calendar calendar = Calendar.getInstance();
            activity.recordEndDate = calendar.getTime();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 发送消息进行界面更新
			Message m = new Message();
			m.what = 100000;
			activity.timerHandler.sendMessage(m);
		}
	}
}
