package com.ralvetec.tiantian.control;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	private String strTempFile = "_question_audio.mp3";
	private String strTempFileFeedback = "_feedback_audio.mp3";
	private Context mContext;
	private MediaRecorder mRecorder;
    private File mRecAudioFile;  
    private File file;
    public VoiceRecorder(Context context,String path,String questionId) {
    	mContext=context;
    	// == compares references, so the feedback suffix is chosen only for the very
    	// CSFactory.feedbackPath object. An equal string from elsewhere does not select it.
    	if(path==CSFactory.feedbackPath)
    		strTempFile=path+questionId+strTempFileFeedback;
    	else
    		strTempFile=path+questionId+strTempFile; 
    	
    }
    
    public VoiceRecorder(Context context,String fullpath) {
    	mContext=context;
    	strTempFile=fullpath;  
    }
    /** True when the recorder has started; false when the file or the recorder failed. */
    public boolean startRecord(){  
    	Log.e("VoiceRecorder", "startRecord");
    	
    	try {
    		mRecAudioFile = new File(strTempFile);
			mRecAudioFile.createNewFile();
			 // MediaRecorder requires this order: source, format, encoder, output file, prepare,
			 // start. Any other order throws IllegalStateException.
			 mRecorder = new MediaRecorder();  
		        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
		        // The file holds AMR-NB audio whatever its extension says.
		        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
		        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
		        mRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());  
				mRecorder.prepare(); 
		        
		        mRecorder.start(); 
		        return true;
		}catch (IOException e) {
			e.printStackTrace();
			if (mRecorder != null) mRecorder.release();
			mRecorder = null;
			return false;
		}
    }  
  
    /**
     * Valid only after startRecord has reached start(). Otherwise mRecorder is null or not
     * recording.
     */
    public void stopRecord(){  
    	mRecorder.stop();  
    	mRecorder.release();  
        mRecorder = null;  
    }  
}
