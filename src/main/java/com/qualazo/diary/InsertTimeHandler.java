/*
 * Handler bound to the creating thread's Looper that turns the elapsed recording time into a clock
 * string. Each message recomputes days, hours, minutes and seconds from the activity's recording
 * start and latest end dates. Only messages with code 100000, which the timer thread sends, write
 * the formatted value to the timer text.
 */
package com.qualazo.diary;

import android.os.Handler;
import android.os.Message;

final class InsertTimeHandler extends Handler{
	private NoteInsert activity;
	
    InsertTimeHandler(NoteInsert activity){
    	this.activity = activity;
	}

    @Override
    public final void handleMessage(Message msg) {
		// 计算时间差
    	long difference = (activity.recordEndDate.getTime() - activity.recordStartDate.getTime());
		// Integer division splits the gap; for example 3,725,000 ms gives 0 days, 1 hour, 2
		// minutes and 5 seconds.
		activity.days = difference / (1000 * 60 * 60 * 24); // 天
		activity.hours = difference / (1000 * 60 * 60) - activity.days * 24; // 小时
		activity.minutes = difference / (1000 * 60) - activity.days * 24 * 60 - activity.hours * 60;// 分钟
		activity.seconds = difference / 1000- activity.days * 24 * 60 * 60 - activity.hours * 60 * 60- activity.minutes * 60;// 秒
		switch (msg.what) {
		// The fields above are set for every message, but only this code updates the text.
		case 100000:
			String text = "";
			// Hours below ten are zero-padded, so the example shows 01:02:05; days are left out of
			// the text, so 25 hours shows as 01:00:00.
			if (activity.hours < 10) {
				text = String.format("%02d:%02d:%02d", activity.hours,
						activity.minutes, activity.seconds);
			} else {
				text = String.format("%d:%02d:%02d", activity.hours,
						activity.minutes, activity.seconds);
			}
			activity.timeText.setText(text);
			break;
		default:
			break;
		}
	}
}
