package com.ralvetec.tiantian.control;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ralvetec.tiantian.conts.Conts;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Playback thread. It skips the file header, then streams the file to an AudioTrack until its
 * end, or until free clears m_keep_running.
 */
public class SaudioTracker extends Thread{
  protected boolean m_keep_running;
  protected AudioTrack m_out_track;
  protected int m_out_track_buf_size;
  protected byte[] m_out_bytes;
  
  protected DataInputStream din;
  private File mSampleFile;
  
  
  /**
   * Sizes the track buffer at the platform minimum for 16-bit mono. A missing file sets
   * m_keep_running false and leaves din unopened.
   */
  public void init(String myVoiceFileName) {
    m_out_track_buf_size=AudioTrack.getMinBufferSize(Conts.SampleRate, 
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                            AudioFormat.ENCODING_PCM_16BIT);
    m_out_track=new AudioTrack(AudioManager.STREAM_MUSIC, 
                               Conts.SampleRate,
                               AudioFormat.CHANNEL_CONFIGURATION_MONO,
                               AudioFormat.ENCODING_PCM_16BIT,
                               m_out_track_buf_size,
                               AudioTrack.MODE_STREAM);
    m_out_bytes=new byte[m_out_track_buf_size];
	
    m_keep_running=true;
    try {
        mSampleFile = new File(CSFactory.voicePath+myVoiceFileName);
        if(!mSampleFile.exists()){
        	m_keep_running=false;
        }else{
        din = new DataInputStream(new FileInputStream(mSampleFile));
        }
        
    } catch (Exception e) {
        e.printStackTrace();
    } 
  }
  
  public void free() {
	 
    // Stops the write loop and blocks the caller for 1 s.
    m_keep_running=false;
    try {
      Thread.sleep(1*1000);
    } catch (Exception e) {
      Log.d("sleep exceptions...\n", "");
    }

  }
  
  public void releaseVoice(){
	  if (m_out_track != null) m_out_track.release();
  }

  @Override
  public void run() {
    try {
      m_out_track.play();
      // skip the 52-byte wav file header
      for (int i = 52; i > 0; i--) {
          din.readByte();
      }
      
      int len;
      // The loop also ends at the end of the file; only the bytes each read gave are written.
      while (m_keep_running && (len = din.read(m_out_bytes)) != -1) {
        // The copy keeps the written data separate from the buffer the next read reuses.
        byte[] bytes_pkg=m_out_bytes.clone();
        m_out_track.write(bytes_pkg, 0, len);
      }
      // Stops and releases the track.
      m_out_track.stop();
      releaseVoice();
      m_out_track=null;
      try{
          din.close();
      }catch(IOException e){
    	  e.printStackTrace();
      }
     
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
