/*
 * A lazily created single instance plays one fixed MP3 stream. Each playMP3 call builds a new
 * MediaPlayer, registers this manager for its callbacks and prepares it. onPrepared then starts
 * playback, and onCompletion releases the player.
 */
package com.ralvetec.tiantian.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvetec.tiantian.utility.DebugInfo;

import java.io.IOException;

/**
 * 声音管理类
 */
public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
	private static SoundManager singleSoundManager = null;

	private SoundManager()
	{}
	
	public static SoundManager getInstance()
	{
		if (singleSoundManager == null) {
			singleSoundManager = new SoundManager();
		}
		return singleSoundManager;
	}
	
	/**
	 * 播放MP3文件
	 * @param context
	 */
	public void playMP3(Context context) {
		MediaPlayer mp=new MediaPlayer();
		try {
			mp.setDataSource("http://server1.media.example/data/teacher/ta1.mp3");
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			// prepare() blocks the calling thread while the stream loads; players from earlier
			// calls are not stopped.
			mp.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// A player that fails to prepare is released here; only an IOException is also
			// reported through DebugInfo.trace.
			mp.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
			DebugInfo.trace(context,e.toString());

		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
