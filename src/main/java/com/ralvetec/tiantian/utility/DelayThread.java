package com.ralvetec.tiantian.utility;

import android.os.Handler;

import com.ralvetec.tiantian.conts.MSG;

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
	 * An interrupt ends the sleep early but is swallowed, so the MSG_DELAY_TIMEOUT message is still
	 * sent.
	 */
	public void run() {
        try {
        	sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mHandler.sendEmptyMessage(MSG.MSG_DELAY_TIMEOUT);
    }
}
