/*
 * Handler bound to the creating thread's Looper that formats elapsed time on the note view screen.
 * Each message splits the gap between the activity's start date and current date into days, hours,
 * minutes and seconds. Messages with code 100000 write the result to the time view.
 */
package com.qualazo.diary;

import android.os.Handler;
import android.os.Message;

final class LookTimeHandler extends Handler{
	private NoteLook activity;

	LookTimeHandler(NoteLook activity){
		this.activity = activity;
	}
    @Override
    public final void handleMessage(Message msg) { 
		// 计算时间差
    	long difference = (activity.nowDate.getTime() - activity.startDate.getTime());
		// Integer division does the split; for example 45,000 ms gives 0 hours, 0 minutes and 45
		// seconds.
		activity.days = difference / (1000 * 60 * 60 * 24); // 天
		activity.hours = difference / (1000 * 60 * 60) - activity.days * 24; // 小时
		activity.minutes = difference / (1000 * 60) - activity.days * 24 * 60 - activity.hours * 60;// 分钟
		activity.seconds = difference / 1000- activity.days * 24 * 60 * 60 - activity.hours * 60 * 60- activity.minutes * 60;// 秒
		switch (msg.what) {
		// The fields above are set for every message, but only this code updates the view.
		case 100000:
			String text = "";
			// Below ten hours the clock is padded as 00:00:45; 36,000,000 ms reaches ten hours and
			// prints 10:00:00.
			if (activity.hours < 10) {
				text = String.format("%02d:%02d:%02d", activity.hours,
						activity.minutes, activity.seconds);
			} else {
				text = String.format("%d:%02d:%02d", activity.hours,
						activity.minutes, activity.seconds);
			}
			activity.timeView.setText(text);
			break;
		default:
			break;
		}
	}
}
