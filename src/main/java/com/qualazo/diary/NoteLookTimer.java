package com.qualazo.diary;

import android.os.Message;

import java.util.Calendar;

final class NoteLookTimer extends Thread {
	private NoteLook nl;
	NoteLookTimer(NoteLook t)
	   {
		   this.nl = t;	   
	   }
	public final void run() {		
		   while(nl.stopped == 0)
		   {				
			  nl.nowDate=Calendar.getInstance().getTime();
			  
			  try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}						
			  Message msg = new Message();
			  msg.what = 100000;	
			  
			  nl.timerHandler.sendMessage(msg);				  					 
			 
		   }
		
	}

}
