/*
 * Records speech from the microphone on its own thread, then uploads it and fetches a
 * pronunciation grade. init must run before start: it sizes the AudioRecord and empties the target
 * file. run reads blocks into a queue until free clears m_keep_running, writes the queue into the
 * file, uploads it and sends message 7 to each CSFactory handler that is set. getGrade then parses
 * the grade XML, writes tone and score strings into the arrays given to init, and sends message 8,
 * then message 3 with those arrays.
 */
package com.ralvetec.tiantian.control;

import android.app.ProgressDialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.data.Grade;
import com.ralvetec.tiantian.data.GradeResult;
import com.ralvetec.tiantian.data.SearchRecord;
import com.ralvetec.tiantian.net.FormFile;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class SaudioRecorder extends Thread {
	protected boolean m_keep_running;
	protected AudioRecord m_in_rec;
	protected int m_in_buf_size;
	protected byte[] m_in_bytes;
	protected LinkedList<byte[]> m_in_q;
	protected DataOutputStream dout;
	private File mSampleFile;
	private SearchRecord searchRecord;
	private String[] m_py_num;
	private String[] m_score;
	private String[] m_tone;
	protected Socket s;
	public static ProgressDialog m_Dialog;

	public void init(SearchRecord searchRecord, String myVoiceFileName,
			String[] m_py_num, String[] m_tone, String[] m_score) {
		this.searchRecord = searchRecord;
		this.m_py_num = m_py_num;
		this.m_tone = m_tone;
		this.m_score = m_score;

		// The buffer has the minimum size for mono 16-bit PCM at Conts.SampleRate, and each read
		// fills one block of that size.
		m_in_buf_size = AudioRecord.getMinBufferSize(Conts.SampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC,
				Conts.SampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size);
		m_in_bytes = new byte[m_in_buf_size];

		m_keep_running = true;
		m_in_q = new LinkedList<byte[]>();

		try {
			// Any file left from an earlier take under the same name is deleted and an empty one
			// is created in its place.
			mSampleFile = new File(CSFactory.voicePath + myVoiceFileName);
			if (mSampleFile.exists()) {
				mSampleFile.delete();
			}
			mSampleFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		try {
			Log.e("===m_in_rec===", m_in_rec + "");
			m_in_rec.startRecording();

			int removed_bytes = 2400;
			boolean isSkipFirstBlock = false;
			FormatConvertor formatConvertor = new FormatConvertor();
			while (m_keep_running) {
				m_in_rec.read(m_in_bytes, 0, m_in_buf_size);
				// The read buffer is reused on the next pass, so each queued block is a copy;
				// queuing m_in_bytes itself would leave every entry holding the last read.
				byte[] bytes_pkg = m_in_bytes.clone();
				// the first block read after starting is dropped
				if (isSkipFirstBlock) {
					m_in_q.add(bytes_pkg);
				} else {
					isSkipFirstBlock = true;
				}
			}
			Log.e("===removed_bytes===", removed_bytes + "");
			// Conversion waits until recording stops, so the whole take is held in memory in
			// m_in_q until then.
			formatConvertor.convertAudioFiles(m_in_q, mSampleFile);
			m_in_rec.stop();
			releaseVoice();
			m_in_rec = null;
			m_in_bytes = null;
			upLoadMyVoice();
			sleep(1 * 1000);
			Message msg = new Message();
			msg.what = 7;
			if (CSFactory.searchRecordHandler != null)
				CSFactory.searchRecordHandler.sendMessage(msg);
			if (CSFactory.bctRecordHandler != null)
				CSFactory.bctRecordHandler.sendMessage(msg);
			getGrade();
		} catch (Exception e) {
			// A failure anywhere in run dismisses the sending dialog that free shows.
			if (m_Dialog != null) {
				Log.e("===dialog", "dialog");
				m_Dialog.dismiss();
			}
			e.printStackTrace();
		}

	}

	/**
	 * Called from another thread to end the take: it shows the sending dialog, clears the flag the
	 * read loop tests and blocks the caller for two seconds.
	 */
	public void free() {
		m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(),
				null, ConstStrings.Sending, true);
		m_keep_running = false;
		try {
			Thread.sleep(2000);

		} catch (Exception e) {
			Log.d("sleep exceptions...\n", "");
		}
	}

	public void releaseVoice() {
		if (m_in_rec != null) m_in_rec.release();
	}

	private void upLoadMyVoice() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://dev1.app.example");
		sb.append("/uploader_v2/android_post_test");
		sb.append("/source/");
		sb.append(searchRecord.getSource());
		sb.append("/recordid/");
		sb.append(searchRecord.getId());
		sb.append("/uid/");
		sb.append(CSFactory.loginedUser.getUid());

		// The whole file is read into a byte array and sent as one form upload, addressed by the
		// record's source, the record id and the logged-in uid.
		byte[] arr = FileUtils.readFileByBytes(mSampleFile.getAbsolutePath());
		FormFile formFile = new FormFile(mSampleFile.getAbsolutePath(), arr,
				null, null);
		HttpClient.upload(sb.toString(), formFile);
	}

	private void getGrade() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://dev1.app.example");
		sb.append("/evaluate/android_evaluate");
		sb.append("/source/");
		sb.append(searchRecord.getSource());
		sb.append("/recordid/");
		sb.append(searchRecord.getId());
		sb.append("/uid/");
		sb.append(CSFactory.loginedUser.getUid());
		Log.e("===GradeUrl===", sb.toString());

		InputStream is = HttpClient.downLoad(sb.toString());
		// When the download returns null, nothing is parsed and neither message 8 nor message 3 is
		// sent.
		if (is != null) {
			GradeResult gr = PullXmlParse.getInstance().getGradeResult(is);
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			List<Grade> grades = gr.getGrades();
			Log.e("===grades.size()===", grades.size() + "");
			Log.e("===m_py_num.length===", m_py_num.length + "");
			for (int i = 0; i < grades.size(); i++) {
				String pinyin = grades.get(i).getPinyin();
				// Grade i is matched to the first entry in m_py_num, at index i or later, that
				// equals its pinyin, so a grade never fills a slot before its own index.
				for (int j = i; j < m_py_num.length; j++) {
					if (pinyin != null && !"".equals(pinyin)
							&& (m_py_num[j].equals(pinyin))) {
						if (grades.get(i).getRecTone() != null
								&& !"0".equals(grades.get(i).getRecTone())) {
							// The tone string is the pinyin's last character followed by the
							// recognised tone. For example, pinyin ma3 with RecTone 2 gives 32,
							// and a RecTone that is null or 0 gives 35 instead.
							m_tone[j] = new StringBuffer()
									.append(pinyin.substring(
											pinyin.length() - 1, pinyin.length()))
									.append(grades.get(i).getRecTone())
									.toString();
						} else {
							m_tone[j] = new StringBuffer()
									.append(pinyin.substring(
											pinyin.length() - 1, pinyin.length()))
									.append(5).toString();
						}
						m_score[j] = grades.get(i).getPronScore();
						Log.e("===+ m_tone[" + j + "] ===", m_tone[j]);
						break;
					} else {
						continue;
					}
				}
			}
			Message overmsg = new Message();
			overmsg.what = 8;
			if (CSFactory.searchRecordHandler != null)
				CSFactory.searchRecordHandler.sendMessage(overmsg);
			if (CSFactory.bctRecordHandler != null)
				CSFactory.bctRecordHandler.sendMessage(overmsg);
			Log.e("dismiss", "dismiss");
			Message message = new Message();
			message.what = 3;
			Bundle bundle = new Bundle();
			// The bundle carries the grade count and the same arrays; slots that no grade matched
			// keep the values they held when they were passed to init.
			bundle.putInt("gradesNum", grades.size());
			bundle.putStringArray("m_tone", m_tone);
			bundle.putStringArray("m_score", m_score);
			message.setData(bundle);
			if (CSFactory.searchRecordHandler != null)
				CSFactory.searchRecordHandler.sendMessage(message);
			if (CSFactory.bctRecordHandler != null)
				CSFactory.bctRecordHandler.sendMessage(message);
		}
	}
}
