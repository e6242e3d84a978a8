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
		// Splits the elapsed milliseconds into days, hours, minutes and seconds; e.g. 3,723,000 ms
		// gives 0, 1, 2, 3.
		activity.elapsedMillis = difference / (1000 * 60 * 60 * 24); // 天
		activity.startOffset = difference / (1000 * 60 * 60) - activity.elapsedMillis * 24; // 小时
		activity.startMillis = difference / (1000 * 60) - activity.elapsedMillis * 24 * 60 - activity.startOffset * 60;// 分钟
		activity.pauseMillis = difference / 1000- activity.elapsedMillis * 24 * 60 * 60 - activity.startOffset * 60 * 60- activity.startMillis * 60;// 秒
		switch (msg.what) {
		case 100000:
			String text = "";
			// Hours below 10 are padded, so the example shows "01:02:03". Days never appear.
			if (activity.startOffset < 10) {
				text = String.format("%02d:%02d:%02d", activity.startOffset,
						activity.startMillis, activity.pauseMillis);
			} else {
				text = String.format("%d:%02d:%02d", activity.startOffset,
						activity.startMillis, activity.pauseMillis);
			}
			activity.timeView.setText(text);
			break;
		default:
			break;
		}
	}
}
