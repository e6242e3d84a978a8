/*
 * While NoteLook's stopped field stays 0, loops about every 100 ms, storing the current time in
 * nowDate and sending a message with what 100000 to timerHandler. Setting stopped to 1 ends the
 * loop after the current pass.
 */
package com.qualazo.diary;

import android.os.Message;

import java.util.Calendar;

final class NoteLookTimer extends Thread {
	private NoteLook activity;
	NoteLookTimer(NoteLook activity)
	   {
		   this.activity = activity;	   
	   }
	public final void run() {		
		   while(activity.stopped == 0)
		   {				
			  activity.nowDate=Calendar.getInstance().getTime();
			  
			  try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}						
			  Message msg = new Message();
			  msg.what = 100000;	
			  
			  activity.timerHandler.sendMessage(msg);				  					 
			 
		   }
		
	}

}
