/*
 * Submits a locally made question to the server in ordered steps on a background thread. It first
 * asks for a question id using questionIdParams. Then, for each attachment that is present, it
 * renames the local file under CSFactory.questionPath to a name built from that id and uploads it.
 * It then posts submitquestion with the id, type and resource_id. On a "successful" reply it marks
 * the question uploaded, stamps uid and times, and stores it through CSFactory.appData. Each
 * outcome reaches the UI only as handler message codes, and cancellation is checked between steps
 * so that later steps are skipped.
 */
package com.ralvetec.tiantian.network;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.Time;

import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.FileUtils;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.net.FormFile;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuestionUploader extends AsyncTask<Void, Integer, Void> {

	private Handler mHandler;
	private Question question;
	private Dialog dialog;
	private boolean isUpload = false;
	/**
	 * Starts as an empty list, so the two-argument constructor sends the id request with no
	 * parameters.
	 */
	private List<NameValuePair> questionIdParams = new ArrayList<NameValuePair>();

	public QuestionUploader(Handler handler, Question q) {
		this.mHandler = handler;
		this.question = q;
	}

	/** params (uid, and the search record's source and record_id) go with the question id request. */
	public QuestionUploader(Handler handler, Question q, List<NameValuePair> params) {
		// Chains to the two-argument constructor so handler and question are set before params
		// replaces the empty default list.
		this(handler, q);
		this.questionIdParams = params;
	}

	@Override
	protected void onPreExecute() {
		mHandler.sendEmptyMessage(MSG.MSG_AsyncTask_PreExecute);
	}

	@Override
	protected Void doInBackground(Void... params) {
		InputStream is;
		is = HttpClient.downLoad("http://server.example/index.php" + "?option=com_jbook&task=getquestionid", questionIdParams);
		if (is != null) {
			// The parsed id is the stem of every renamed file; for example, id 42 gives
			// "42_question_picture1.jpg", "42_question_audio.mp3" and "42_question_text.txt".
			int question_gid = PullXmlParse.getInstance().getQuestionID(is);
			mHandler.sendEmptyMessage(0);
			question.setQuestion_gid(question_gid);
			question.setQuestion_process_flag(Question.STATUS_CREATE);
			CSFactory.appData.isQuestionExist(question_gid);

			// A cancel here leaves the question holding the new id and STATUS_CREATE, with nothing
			// uploaded.
			if (isCancelled()) {
				return null;
			}
			// The picture step runs only for a non-empty file name and a type other than "poem".
			if (question.getQuestion_picture1_file() != null && !question.getQuestion_picture1_file().equals("")
					&& !"poem".equals(question.type)) {
				String filePathTemp = new StringBuffer().append(CSFactory.questionPath)
						.append(question.getQuestion_picture1_file()).toString();
				// 改名字
				String filePath = new StringBuffer().append(CSFactory.questionPath).append(String.valueOf(question_gid))
						.append("_question_picture1.jpg").toString();
				File from = new File(filePathTemp);
				File to = new File(filePath);
				// The bytes are read from the new path, so the upload relies on this rename having
				// happened.
				from.renameTo(to);

				// The stored name is relative, without questionPath, the same form the temporary
				// path was built from.
				question.setQuestion_picture1_file(String.valueOf(question_gid) + "_question_picture1.jpg");

				byte[] data = FileUtils.readFileByBytes(filePath);
				FormFile formFile = new FormFile(filePath, data, "question_picture1_file", null);

				if (!HttpClient.upload("http://server.example/index.php" + "?option=com_jbook&task=question_picture1_post",
						String.valueOf(question_gid), formFile, false)) {
					// A failed upload sends both MSG_NETWORK_ERROR and 3 and skips the remaining
					// steps. Files renamed earlier keep their id-based names.
					mHandler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
					mHandler.sendEmptyMessage(3);
					return null;
				}

			}

			if (isCancelled()) {
				return null;
			}
			// The audio step has no type condition, unlike the picture step.
			if (question.getQuestion_audio_file() != null && !question.getQuestion_audio_file().equals("")) {
				String filePathTemp = new StringBuffer().append(CSFactory.questionPath)
						.append(question.getQuestion_audio_file()).toString();
				// 改名字
				String filePath = new StringBuffer().append(CSFactory.questionPath).append(String.valueOf(question_gid))
						.append("_question_audio.mp3").toString();
				File from = new File(filePathTemp);
				File to = new File(filePath);
				from.renameTo(to);

				question.setQuestion_audio_file(String.valueOf(question_gid) + "_question_audio.mp3");
				byte[] data = FileUtils.readFileByBytes(filePath);
				FormFile formFile = new FormFile(filePath, data, "question_audio_file", null);

				if (!HttpClient.upload("http://server.example/index.php" + "?option=com_jbook&task=question_audio_post",
						String.valueOf(question_gid), formFile, false)) {
					mHandler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
					mHandler.sendEmptyMessage(3);
					return null;
				}

			}
			if (isCancelled()) {
				return null;
			}
			// This step is chosen by question_text being non-empty, but the file that is moved and
			// uploaded is the one named by question_text_filename.
			if (question.getQuestion_text() != null && !question.getQuestion_text().equals("")) {
				String filePathTemp = new StringBuffer().append(CSFactory.questionPath)
						.append(question.getQuestion_text_filename()).toString();
				// 改名字
				String filePath = new StringBuffer().append(CSFactory.questionPath).append(String.valueOf(question_gid))
						.append("_question_text.txt").toString();
				File from = new File(filePathTemp);
				File to = new File(filePath);
				from.renameTo(to);

				question.setQuestion_text_filename(String.valueOf(question_gid) + "_question_text.txt");
				byte[] data = FileUtils.readFileByBytes(filePath);
				FormFile formFile = new FormFile(filePath, data, "question_text", null);

				if (!HttpClient
						.upload("http://server.example/index.php" + "?option=com_jbook&task=question_text_post",
								String.valueOf(question_gid), formFile, false)) {
					mHandler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
					mHandler.sendEmptyMessage(3);
					return null;
				}
			}

			if (isCancelled()) {
				return null;
			}
			// The final submission carries only the id, type and resource_id; the attachments are
			// already on the server under that id.
			List<NameValuePair> submitParams = new ArrayList<NameValuePair>();
			submitParams.add(new BasicNameValuePair("questionid", String.valueOf(question_gid)));
			submitParams.add(new BasicNameValuePair("type", question.type));
			submitParams.add(new BasicNameValuePair("resource_id", question.resource_id));
			is = HttpClient.downLoad("http://server.example/index.php" + "?option=com_jbook&task=submitquestion", submitParams);
			if (is != null) {
				// results[0] is the status and results[1] a credit value. The credit is applied
				// before the status is checked, so it also changes on a rejected submission.
				String[] results = PullXmlParse.getInstance().submitResponse(is);
				CSFactory.loginedUser.setCredit(Float.valueOf(results[1]));
				if (!results[0].equals("successful")) {
					// After MSG_UPLOAD_FAILED, control falls through to the final return null.
					mHandler.sendEmptyMessage(MSG.MSG_UPLOAD_FAILED);
				} else {
					if (isCancelled()) {
						return null;
					}
					this.question.setQuestion_process_flag(Question.STATUS_UPLOADED);
					isUpload = true;
					question.setUid(CSFactory.loginedUser.getUid());
					Time t = new Time();
					t.setToNow();
					// Both times get the same "yyyy-MM-dd HH:mm:ss" string, so answer_time equals
					// ask_time.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					question.setAsk_time(df.format(new Date()).toString());
					question.setAnswer_time(question.getAsk_time());
					if (isCancelled()) {
						return null;
					}
					// The insert is followed by an update of the same object, so the stored record
					// gets the uploaded status, uid and times set above.
					CSFactory.appData.insertQuestion(this.question);
					CSFactory.appData.updateQuestion(question);
					mHandler.sendEmptyMessage(MSG.MSG_UPLOAD_SUCCESSFUL);
					return null;
				}
			} else {
				// A null submit response sends 3 before MSG_NETWORK_ERROR, which is the reverse of
				// the order used after a failed upload.
				mHandler.sendEmptyMessage(3);
				mHandler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				return null;
			}

		} else {
			mHandler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs after every return from doInBackground unless the task was cancelled, so failures
		// also end with MSG_AsyncTask_PostExecute after their error messages.
		mHandler.sendEmptyMessage(MSG.MSG_AsyncTask_PostExecute);
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute once cancel was requested, so MSG_AsyncTask_PostExecute is
		// not sent in that case.
		mHandler.sendEmptyMessage(MSG.MSG_AsyncTask_CancelExecute);
	}

}
