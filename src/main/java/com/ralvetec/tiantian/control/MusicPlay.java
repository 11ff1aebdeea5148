/*
 * Plays a list of file names one after another from a single directory, with one shared
 * MediaPlayer. setmMusicList supplies the names. playMusic starts the track at currentListItem and
 * advances the index, and it installs a completion listener that calls playMusic again until the
 * list runs out. Each source is the path string joined directly to a name, so the path needs a
 * trailing separator. getTime measures durations with separate players and leaves the shared
 * player and the index untouched.
 */
package com.ralvetec.tiantian.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicPlay {
	private Context mContext;
	public MediaPlayer mMediaPlayer;
	public File folder;
	private String path;
	/**
	 * Index of the next track to play, not the one playing, because playMusic increments it right
	 * after setting the data source.
	 */
	private int currentListItem;
	private List<String> mMusicList = new ArrayList<String>();// 音乐文件列表

	public MusicPlay(Context mContext, String path) {
		this.mContext = mContext;
		this.path = path;
		currentListItem = 0;

		// When storage is not mounted, folder stays null and no directory is created.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs(); // 使多层目录。
			}
		}
		mMediaPlayer = new MediaPlayer();

	}
	public void addListener() {
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With 3 names, the index is already 3 once the third track starts, so its
				// completion resets to 0 and playback stops instead of looping.
				if (currentListItem >= mMusicList.size()) {
					currentListItem = 0;
				} else {
				playMusic();
				}
			}
		});
	}

	public void playMusic() {
		Log.e("MusicPlay", "playMusic");
		try {

			if (currentListItem < mMusicList.size()) {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path + mMusicList.get(currentListItem));
				
				// Advanced before prepare, so a track whose prepare throws is skipped on the next
				// call.
				currentListItem++ ;
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// Installed on every start; each call replaces the previous listener.
				addListener();

			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Sums the track lengths in milliseconds by preparing each file in its own MediaPlayer, which
	 * is released afterwards. A track that fails to prepare adds 0.
	 */
	public int getTime() {
		int totalTime = 0;
		MediaPlayer mediaPlayer = null;
		for (int i = 0; i < mMusicList.size(); i++) {
			try {
				
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path +mMusicList.get(i)); 
				mediaPlayer.prepare();
			
				totalTime += mediaPlayer.getDuration();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mediaPlayer.release();
			}
			
			

		}
    return	totalTime ;
	}

	public void setmMusicList(List<String> musicList) {
		// The index is not reset here, so a shorter new list can make playMusic do nothing until
		// pause or stop resets it.
		this.mMusicList = musicList;
	}

	public void pauseMusic() {
		mMediaPlayer.pause();
		// Rewinds the list as well, so the next playMusic starts from the first track.
		currentListItem = 0;
	}

	public void stopMusic() {
		mMediaPlayer.stop();
		currentListItem = 0;
		// A released MediaPlayer cannot be used again, so the other methods need a new MusicPlay
		// after this.
		mMediaPlayer.release();
	}

	public void releaseMusic() {
		mMediaPlayer.release();
	}

	class MusicFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(".mp3") || name.endsWith(".wav"));
		}
	}

}
