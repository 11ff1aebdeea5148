/*
 * Distinct integer codes from 1000 to 1007 for upload results, background-task lifecycle, timeout
 * and network-error events, so a receiver can tell messages apart by value.
 */
package com.ralvetec.tiantian.conts;

public class MSG {
    public static final int MSG_UPLOAD_SUCCESSFUL = 1000;
    public static final int MSG_UPLOAD_FAIL = 1001;
    public static final int MSG_AsyncTask_PreExecute = 1002;
    public static final int MSG_AsyncTask_PostExecute = 1003;
    public static final int MSG_DELAY_TIMEOUT = 1004;
    public static final int MSG_UPLOAD_FAILED = 1005;
    public static final int MSG_AsyncTask_CancelExecute = 1006;
    public static final int MSG_NETWORK_ERROR = 1007;
    
}
