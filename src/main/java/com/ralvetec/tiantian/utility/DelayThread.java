package com.ralvetec.tiantian.utility;

import android.os.Handler;

/**
 * 延时线程
 */
public class DelayThread extends Thread {
	
	int milliseconds;
	Handler mHandler;
	
	public DelayThread(int milliseconds, Handler handler)
    {
		this.milliseconds = milliseconds;
		this.mHandler = handler;
    }
	
	/**
	 * An interrupt ends the sleep early but is swallowed, so the 1004 message is still sent.
	 */
	public void run() {
        try {
        	sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mHandler.sendEmptyMessage(1004);
    }
}
