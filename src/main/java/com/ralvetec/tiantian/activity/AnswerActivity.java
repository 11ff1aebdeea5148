/*
 * Shows the logged-in user's questions and their answers as a list and keeps that list in step
 * with a server. onCreate builds the views, loads stored questions through initData and then calls
 * refreshAnswer, which runs the UpdateAnswer task. The task downloads question IDs, creates
 * entries for unknown IDs, refreshes questions still waiting, and posts progress to
 * answer_handler; when it finishes, initData rebuilds the rows. The static questions list and
 * answer_array_list are parallel, indexed by list position, and AnswerAdapter reads both. A
 * trailing "load more" row fetches older questions through the same task.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.FileUtils;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.net.HttpClient;
import com.ralvetec.tiantian.utility.TimeFormat;
import com.ralvetec.tiantian.utility.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Page listing the user's questions and their answers
 * 
 */

public class AnswerActivity extends BaseActivity {

	/**
	 * Result code from a started activity; onActivityResult answers it by posting message 1, which
	 * reruns refreshAnswer.
	 */
	public static final int RESULT_REFRESH = 10;

	/**
	 * Scratch reference for initData; a fresh HashMap is assigned for each question, so rows never
	 * share a map.
	 */
	private Map<String, Object> map;
	
	/**
	 * One map per question at the same index as questions, with keys "image", "tech", "ask",
	 * "time", "tip" and "id". Static, so every instance of the activity shares it; initData clears
	 * it before refilling.
	 */
	private static ArrayList<Map<String, Object>> answer_array_list = new ArrayList<Map<String, Object>>(); // answer
	/**
	 * Static and indexed by row position in getView and the click handlers, so it must stay the
	 * same length and order as answer_array_list.
	 */
	private static List<Question> questions;

	private static TextView m_text2;
	
	private static ProgressBar m_progress1;
	private static ProgressBar m_progress2;
	private static ProgressBar m_progress3;
	
	
	private static TextView m_update_time;
	private static TextView m_textNUM;
	private Button m_refresh;
	
	private static AnswerAdapter adapter = null;
	private Dialog m_dialog;
	/**
	 * Written by the background task and read by answer_handler message 10 to show "n of total"
	 * progress.
	 */
	private static int progressNumber = 0;
	private static int totalNumber = 0;
	private static ListView m_list;
	private static int count;

	private static int[] m_image;
	private int m_tip;
	private static String[] m_tech;

	private Button m_back;
	private Button m_ask;
	
	private TextView m_title;

	private EditText m_search;

	private Intent mIntent;
	
	int AnswerTimeFlag = 0;
	/**
	 * The task currently running, or null; onPostExecute clears it, and the dialog's cancel button
	 * checks it before cancelling.
	 */
	private UpdateAnswer updateAnswer = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData sets adapter.count and calls
		// notifyDataSetChanged on the adapter that initView creates. refreshAnswer comes last, so
		// stored rows show while the sync runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_main);
		
		questions = new ArrayList<Question>();
		initView();
		initData();
	
		refreshAnswer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with RESULT_OK restores the list position: "key1" is the row and "key2" the
		// top offset handed to setSelectionFromTop.
		if (requestCode==1 && resultCode==RESULT_OK) {
			Bundle bundle = data.getExtras();
			m_list.setSelectionFromTop(bundle.getInt("key1"),
					bundle.getInt("key2"));
		}
		// Checked for any request code, and goes through the handler instead of calling
		// refreshAnswer directly.
		if (resultCode == RESULT_REFRESH) {
			answer_handler.sendEmptyMessage(1);
		}
		

	}
	
	private void refreshAnswer(){
		// isRefresh makes the next initData empty questions before reloading, and isLoadMore
		// brings back the footer row.
		isRefresh = true;
		isLoadMore = true;
		String latest = "0";

		// latest stays "0" unless some stored question has flag 2 (answered); then it becomes the
		// largest stored answer time with its spaces removed.
		if (questions.size() != 0) {
			for (int i = 0; i < questions.size(); i++) {
				if (questions.get(i).getQuestion_process_flag() == 2) {
					latest = Utility.removeAnswerTimeSpace(CSFactory.appData.getQuestionMaxAnswerTime("lt_questions"));
					break;
				}
			}
		}
		// The task reads updateURL from this field when it runs, so the field must be set before
		// execute; count asks for at most Conts.answerMaxNumber questions.
		updateURL = "http://api.example/index.php?option=com_jbook&task=update_question&uid="
				+ CSFactory.loginedUser.getUid() + "&latest=" + latest
				+ "&count=" + String.valueOf(Conts.answerMaxNumber);
		updateAnswer = new UpdateAnswer();
		updateAnswer.execute((Void) null);
	}
	/**
	 * Initialize the content
	 */
	public void initView() {
		// The adapter starts with count 3 until initData sets the real count.
		adapter = new AnswerAdapter(this);
		m_title = findViewById(R.id.title);
		m_title.setText(getString(R.string.answers_for_me));
		m_list = findViewById(R.id.answer_list);
		m_list.setAdapter(adapter);

		m_back = findViewById(R.id.answer_recharge);
		m_back.setOnClickListener(new Button.OnClickListener() { 

			public void onClick(View arg0) {
				// The result is set before finish so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
		});
		m_ask = findViewById(R.id.answer_recharge);
		m_refresh = findViewById(R.id.answer_refresh);
		m_refresh.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				refreshAnswer();
			}
		});
		m_ask.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// A credit of at least 1 opens the question editor with request code 2. Otherwise
				// a dialog shows the price: "%.2f" applied to 1f gives "$1.00.", followed by the
				// balance text.
				if(CSFactory.loginedUser.getCredit()>=1){
					Intent intent = new Intent();
					intent.setClass(CSFactory.getCurContext(), QuestionsMainActivity.class);
					startActivityForResult(intent, 2);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CSFactory.getCurContext());
					Formatter formatter = new Formatter();
					formatter.format("%.2f", 1f);
					
					builder.setMessage(getString(R.string.Price_of_this_service) 
							 
							+"$"+formatter.toString()
							+"." 
							+"\n"  
							+getString(R.string.Your_account_balance_is)
							);
					builder.setPositiveButton(getString(R.string.recharge),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Recharge switches the main tab host to tab index 3.
									CSFactory.mainTabActivity.setCurrentTab(3);
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					Dialog dialog = builder.create();
					
					dialog.show();
				}
			}
		});

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * Initialization List data
	 */
	private void initData() {
	
		// Rows are always rebuilt from scratch, so a row left over from an earlier load cannot
		// survive.
		answer_array_list.clear();
		// HTML snippets later rendered by Html.fromHtml: index 1 is the waiting text, 2 is "Not
		// sent" and 3 is "Draft".
		m_tech = new String[] { "<font color=#844200>" + getString(R.string.text_mr_wang) + "</font><font color=#97CBFF>" + getString(R.string.text_answered_by) + "</font>", 
			"<font color=#97CBFF>" + getString(R.string.waiting_for_answering) + "</font>", "Not sent",  "Draft"};
		// Index 0 is the answered icon, 1 the waiting icon and 2 the icon shared by not-sent and
		// draft rows.
		m_image = new int[] { R.drawable.answer_note, R.drawable.answer_wait,
				R.drawable.answer_no };
		m_tip = R.drawable.answer_tipbtn;
		
		// Only the first initData after refreshAnswer empties questions; the flag is cleared here,
		// so later calls pass the current list to getAllQuestion.
		if (isRefresh) {
			isRefresh = false;
			questions.clear();
		}
		
		questions = CSFactory.appData.getAllQuestion(questions);
		
		for (int i = 0; i < questions.size(); i++) {

			map = new HashMap<String, Object>();
			int question_process_flag = questions.get(i).getQuestion_process_flag();
			
			// A question still in STATUS_CREATE is turned into a draft both in storage and in
			// memory before the switch runs, so the switch sees the draft status.
			if (question_process_flag == Question.STATUS_CREATE) {	
				CSFactory.appData.updateQuestionFlag(questions.get(i).getQuestion_id(), Question.STATUS_DRAFT);
				question_process_flag = Question.STATUS_DRAFT;
				questions.get(i).setQuestion_process_flag(question_process_flag);
			}
			
			// Flag -2 shows the not-sent icon with "Draft", -1 shows "Not sent", 0 and 1 show the
			// waiting icon and text, and 2 shows the answered icon. Any other flag leaves the
			// image and tech keys unset.
			switch (question_process_flag) {
			case -2: {
				map.put("image", m_image[2]);
				map.put("tech", m_tech[3]);
				break;
			}

			case -1: {
				map.put("image", m_image[2]);
				map.put("tech", m_tech[2]);

				break;
			}
			case 0:
			case 1:
				map.put("image", m_image[1]);
				map.put("tech", m_tech[1]);
				map.put("time", questions.get(i).getAsk_time());
				break;

			case 2:
				map.put("image", m_image[0]);

				// Rechecking the name and other information

				if (questions.get(i).getTeacherName().equals("")) {
					questions.get(i).downloadDescription();
				}
				String answerdText = getString(R.string.text_answered_by) + "</font>" + "<font color=#844200> " + questions.get(i).getTeacherName() + " </font>"
						+ "<font color=#97CBFF>";				
				if (questions.get(i).getTeacherName().equals("")) {
					map.put("tech", m_tech[1]);
				} else {
					map.put("tech", answerdText);
				}
				map.put("time", questions.get(i).getAnswer_time());
				break;
			default:
				break;
			}
			// An empty question text is downloaded once and read again before it goes into the
			// row.
			String formatContent = questions.get(i).getQuestion_text();
			if(formatContent.equals("")){
				questions.get(i).downloadDescription();
				formatContent = questions.get(i).getQuestion_text();
			}
			Log.e("weeeeq",formatContent);
			map.put("ask", formatContent);
			map.put("time", questions.get(i).getAnswer_time());
			map.put("tip", m_tip);
			map.put("id", questions.get(i).getQuestion_gid());
			answer_array_list.add(map);
		}

		// An empty list gives 0 rows and no footer even when isLoadMore is set. Example: 5
		// questions with isLoadMore give count 6, so position 5 becomes the footer; with
		// isLoadMore false the count is 5.
		if (questions.size() == 0) { 
			adapter.count = 0;
		} else if (isLoadMore) {
			adapter.count = questions.size() + 1;
		} else {
			adapter.count = questions.size();
		}
		adapter.notifyDataSetChanged();
	}

	public String getChecking() {
		return getString(R.string.checking___);
	}

	/**
	 * Each of these returns a string resource id that mHandler passes to Toast.makeText.
	 */
	public static int getResWaiting() {
		return R.string.waiting_for_answering;

	}

	public static int getResNotsend() {
		return R.string.text_not_sent;

	}

	public static int getResNetworkerror() {
		return R.string.text_network_error;

	}


	/**
	 * The original data is added in the adapter
	 *
	 */
	class AnswerAdapter extends BaseAdapter {

		/**
		 * getItem returns null and getItemId returns 0; every row is built in getView straight
		 * from questions and answer_array_list.
		 */
		public AnswerAdapter(Context c) {
			inflater = LayoutInflater.from(c);

		}

		private LayoutInflater inflater;
		int count = 3;

		@Override
		public int getCount() {

			return count;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View mView;

			// A row is a question row unless it is the last one while isLoadMore is set. With
			// count 6, positions 0 to 4 are questions and 5 is the footer. A new view is inflated
			// on every call; convertView is not reused.
			if ((position + 1 < count) || (!isLoadMore)) {
				mView = inflater.inflate(R.layout.answer_list, null);
				ImageView mImage = mView.findViewById(R.id.answer_list_image1);
				RelativeLayout layout = mView.findViewById(R.id.answer_list_relative1);

				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Off the UI thread: the detail downloads and the text file read.
						new Thread() {
							public void run() {
						// On this thread, answered questions open StudyChinese, waiting (0, 1) and
						// not-sent (-1) rows post messages 3 and 4 so mHandler shows the toast on
						// the main thread, and drafts reopen the editor.
						int question_process_flag = questions.get(position).getQuestion_process_flag();
						Question question = questions.get(position);
						question.getQuestion_gid();
						
						// An answered question downloads its detail before the player opens. The
						// file names are built from the gid: gid 42 gives "42_answer_actions.txt",
						// "42_answer_audio.mp3" and "42_question_text.txt" under
						// CSFactory.questionPath.
						if (question_process_flag == 2) {
							question.downloadDetail();
						}
						
						if (question_process_flag == 2) {
							String filepath = CSFactory.questionPath;
							String filename_script = String.valueOf(question.getQuestion_gid()) + "_answer_actions.txt";
							String filename_mp3 = String.valueOf(question.getQuestion_gid()) + "_answer_audio.mp3";
							String filename_pic1 = question.getQuestion_picture1_file();// Picture names
							String filename_pic2 = question.getQuestion_picture2_file();// Picture names
							String textFilePath = new StringBuffer()
								.append(CSFactory.questionPath)
								.append(String.valueOf(question.getQuestion_gid()) + "_question_text.txt")
								.toString();
							String questionTxt = FileUtils.readFileStr(textFilePath);  // The question text
							String writeTxt = "写作文本";  // Header text
							String pic1Desc = question.getQuestion_picture1_description();// Picture descriptions
							String pic2Desc = question.getQuestion_picture2_description();// Picture descriptions
							
							// StudyChinese receives all of these keys inside one bundle stored
							// under the extra "param".
							Bundle bundle = new Bundle();
							bundle.putString("filepath", filepath);
							bundle.putString("filename_script", filename_script);
							bundle.putString("filename_mp3", filename_mp3);
							bundle.putString("user_filename_mp3", question.getQuestion_audio_file());// the recording's name
							bundle.putString("questionTxt", questionTxt);
							bundle.putString("writeTxt", writeTxt);
							bundle.putString("filename_pic1", filename_pic1);
							bundle.putString("pic1Desc", pic1Desc);
							bundle.putString("filename_pic2", filename_pic2);
							bundle.putString("pic2Desc", pic2Desc);
							bundle.putSerializable("question", question);
			
							Intent intent = new Intent(AnswerActivity.this, StudyChinese.class);
							intent.putExtra("param", bundle);
							startActivity(intent);
							
							

						} else if (question_process_flag == 1 || question_process_flag == 0) {
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else if (question_process_flag == -1) {	
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						} else if (question_process_flag == Question.STATUS_DRAFT) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", questions.get(position));
							intent.putExtras(bundle);
							intent.setClass(CSFactory.getCurContext(), QuestionsMainActivity.class);
							startActivity(intent);
						} 

							}
						}.start();
					}

				});

				TextView mAsk = mView.findViewById(R.id.answer_list_text1);
				TextView mTech = mView.findViewById(R.id.answer_list_text2);
				TextView mTime = mView.findViewById(R.id.answer_list_time);
				final ImageView mTip = mView.findViewById(R.id.answer_list_image2);
				mTip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// reviewFlag is set before either branch, so the opened screen can tell it
						// came from this list.
						ConstStrings.reviewFlag = "from_answers";
						if (questions.get(position).getQuestion_process_flag() == Question.STATUS_DRAFT) {
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", questions.get(position));
							intent.putExtras(bundle);
							intent.setClass(CSFactory.getCurContext(), QuestionsMainActivity.class);
							startActivity(intent);
							
						} else {
							// Non-draft rows open ReviewActivity with request code 2, passing the
							// list's scroll offset as "key2" and its checked position as "key1".
							mIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", questions.get(position));
							bundle.putInt("key2", m_list.getScrollY());
							bundle.putInt("key1", m_list.getCheckedItemPosition());
							mIntent.putExtras(bundle);
							mIntent.setClass(AnswerActivity.this, ReviewActivity.class);
							startActivityForResult(mIntent, 2);
						}
						
					}

				});

				if(answer_array_list!=null&&answer_array_list.get(position)!=null){
					
					
				// A type that is null, empty, "ask" or not recognised gets the ask picture; only
				// "makesentence" and "poem" get their own.
				if (questions.get(position).type == null || questions.get(position).type.equals("") || questions.get(position).type.equals("ask")) {
					mImage.setImageResource(R.drawable.glance_photo_ask);						
				} else if (questions.get(position).type.equals("makesentence")){
					mImage.setImageResource(R.drawable.glance_photo_sentence); 
				} else if (questions.get(position).type.equals("poem")) {
					mImage.setImageResource(R.drawable.glance_photo_poem);
				} else {
					mImage.setImageResource(R.drawable.glance_photo_ask);		
				}
				
				mAsk.setText(Html.fromHtml((String) answer_array_list.get(position).get("ask")));
				if(answer_array_list.get(position).get("tech")!=null){
					mTech.setText(Html.fromHtml((String) answer_array_list.get(position).get("tech")));
				}
				// The shown time comes from the Question itself, not from the row map, and stays
				// blank when there is no answer time.
				if(questions.get(position).getAnswer_time()!=null){
					mTime.setText(TimeFormat.formatTime(questions.get(position).getAnswer_time()));
				}
				mTip.setImageResource((Integer) answer_array_list.get(position).get("tip"));
			}else{
					Toast.makeText(CSFactory.getCurContext(), "answer_list or answer_list.get(poi) is null", Toast.LENGTH_SHORT).show();
				}
				
			} else {

				// Footer row: clicking it loads questions older than the ones shown.
				mView = inflater.inflate(R.layout.footer_view, null);
				RelativeLayout layout = mView.findViewById(R.id.footer_relative);
				TextView footerText = mView.findViewById(R.id.footer_click_me);
				footerText.setText(getString(R.string.load_more_answers));

				layout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// oldest is the smallest answer time among the loaded questions with its
						// spaces removed. isClickLoadMore lets the task drop the footer when fewer
						// than a full page of IDs comes back.
						String oldest = Utility.getMinAnswerTime(questions);
						oldest = Utility.removeAnswerTimeSpace(oldest);
						updateURL = "http://api.example/index.php?option=com_jbook&task=update_question&uid=" + CSFactory.loginedUser.getUid() + "&oldest=" + oldest + "&count=" + String.valueOf(Conts.answerMaxNumber);
						isClickLoadMore = true;
						updateAnswer = new UpdateAnswer();
						updateAnswer.execute((Void) null);
					}

				});
			}

			return mView;
		}

	}
	

	boolean isLoadMore = true;	// whether there is "load more" view
	/**
	 * Set by a footer click and reset in onPostExecute.
	 */
	boolean isClickLoadMore = false;
	String updateURL;
	boolean isRefresh = false;

	
	
	/**
	 * The work runs off the UI thread and reaches the screen only through answer_handler messages.
	 * onPostExecute then rebuilds the rows through initData.
	 */
	class UpdateAnswer extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog's cancel button stops the stored-data work and the task, and clears
			// isRefresh so the next initData keeps the current list instead of emptying it.
			m_dialog = CSFactory.showDialog(
					CSFactory.getCurContext(),
					null,
					"loading...",
					true,
					false,
					false,
					R.string.bt_cancel,
					0,
					0,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							if (updateAnswer != null) {
								CSFactory.appData.cancel();
								updateAnswer.cancel(true);
							}
							if(isRefresh){
								isRefresh = false;
							}
						}

					}, null, null);
			((AlertDialog) m_dialog).setMessage(getString(R.string.connecting___));
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// A null stream posts a network error and ends the task. isCancelled is checked
			// between stages so a cancelled task stops early.
			InputStream in = HttpClient.downLoad(updateURL);
			if (isCancelled()) {
				return null;
			}
			if (in == null) {
				answer_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				return null;
			}
			String[] IDArray = PullXmlParse.getInstance().getQuestionIDs(in);
			totalNumber = IDArray.length;
			progressNumber = 0;
			// Example: with answerMaxNumber 10, a load-more fetch returning 4 IDs sets isLoadMore
			// false, so the next initData drops the footer row.
			if ((isClickLoadMore) && (IDArray.length < Conts.answerMaxNumber)) {
				isLoadMore = false;
			}
			if (isCancelled()) {
				return null;
			}
			// Message 9 switches the dialog text to the checking message.
			answer_handler.sendEmptyMessage(9);
			
			List<Question> updateQuestions = new ArrayList<Question>();
			
			for (int i=0; i < IDArray.length; i++) {
				if(isCancelled())
					return null;
				// IDs are walked from last to first. Empty strings are skipped, and only IDs not
				// already stored become new Question objects with gid and uid set.
				String idStr = IDArray[IDArray.length - 1 - i];
				if(!(idStr.equals(""))){
					Question questionNew;
					if(!(CSFactory.appData.isQuestionExist(Integer.valueOf(idStr)))){
						questionNew = new Question(false);
						questionNew.setQuestion_gid(Integer.valueOf(idStr));
						questionNew.setUid(CSFactory.loginedUser.getUid());
						updateQuestions.add(questionNew);
					}
					progressNumber++;
				}
				
			}
			
			if (isCancelled()) {
				return null;
			}
			
			// Questions still in state 0 or 1 fetch their description again; if that moves one to
			// state 2, its detail is fetched as well.
			List<Question> answeringQuestions = CSFactory.appData.getAnsweringQuestion();
			
			for (int i = 0; i < answeringQuestions.size(); i++) {
				if(isCancelled())
					return null;
				Question question = answeringQuestions.get(i);
				int question_flag = answeringQuestions.get(i).getQuestion_process_flag();
				if (question_flag == 0 || question_flag == 1) {
					// A nonzero result means a failed download. MSG_NETWORK_ERROR shows the network
					// error toast, and the loop carries on.
					if (question.downloadDescription() != 0) {
						answer_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
					}
					if (question.getQuestion_process_flag() == 2 && question.downloadDetail()!=0) {
						answer_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
					}
				}
			}
			if (isCancelled()) {
				return null;
			}
			
			// The counters restart for the download phase, so the total now counts only new
			// questions. Each finished question posts message 10; with 3 new questions the dialog
			// runs from 1 to 3.
			totalNumber = updateQuestions.size();
			progressNumber = 0;

			for (int i=0;i<updateQuestions.size();i++) {
				if(isCancelled()) {
					return null;
			}
				if (updateQuestions.get(i).downloadDescription() != 0)
					answer_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				if (updateQuestions.get(i).downloadDetail()!=0)
					answer_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				progressNumber++;
				answer_handler.sendEmptyMessage(10);
			}
				
			
		return null;
	}

		@Override
		protected void onPostExecute(Void result) { 
			// The flags are reset and the dialog closed before initData rebuilds the list from
			// storage.
			isClickLoadMore = false;
			updateAnswer = null;
			if (m_dialog!=null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			initData();
		}
		
		@Override
		protected void onCancelled() {
			// answer_handler has no case for MSG_AsyncTask_CancelExecute, so this message changes nothing on screen.
			answer_handler.sendEmptyMessage(MSG.MSG_AsyncTask_CancelExecute);
		}
	}

	/**
	 * Created on the main thread, so these messages are handled on the UI thread even when posted
	 * from doInBackground.
	 */
	public Handler answer_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				((AlertDialog) m_dialog).setMessage(getChecking());
				break;
			case 10:
				if (m_dialog != null) {
					String language = Locale.getDefault().getLanguage();
					// English shows "2 of 5"; other languages show "2  /  5" with double spaces.
					if (language.equals("en")) {
						((AlertDialog) m_dialog).setMessage(getString(R.string.downloading)
								+ " "+ String.valueOf(progressNumber) + " "+"of"+" "+ String.valueOf(totalNumber));
					} else {
						((AlertDialog) m_dialog).setMessage(getString(R.string.downloading)
								+ "  "+ String.valueOf(progressNumber) + "  "+"/"+"  "+ String.valueOf(totalNumber));
					}
				}
				break;
			case MSG.MSG_NETWORK_ERROR:
				Toast
						.makeText(CSFactory.getCurContext(),getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted by onActivityResult on RESULT_REFRESH.
			case 1:
			
				refreshAnswer();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the row-click thread's messages, so the toasts are shown from the main thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				
				int index = bundle.getInt("index");
				int currentNum = bundle.getInt("currentNum");
				Question question = questions.get(index);
				int question_process_flag = question.getQuestion_process_flag();
				Log.e("===after send===", question_process_flag+"");
				// Case 1 resets the row at index to the waiting image and text, then sets the
				// adapter again so the list redraws.
				answer_array_list.get(index).put("image", m_image[1]);
				answer_array_list.get(index).put("tech", m_tech[1]);
				m_list.setAdapter(adapter);
				StringBuffer sbProgress = new StringBuffer();
				sbProgress.append("Sending ");
				sbProgress.append(currentNum);
				sbProgress.append(" of ");
				sbProgress.append(count);
				break;
			case 3:
				Toast.makeText(CSFactory.getCurContext(), getResWaiting(), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(CSFactory.getCurContext(), getResNotsend(), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(CSFactory.getCurContext(), getResNetworkerror(), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Cases 6 and 7 show progress in the title bar from the shared counters.
				m_title.setText("Check " + String.valueOf(progressNumber) + " of " + totalNumber + " ");
				break;
			case 7:
				m_title.setText("Download " + String.valueOf(progressNumber) + " of " + totalNumber + " ");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and asks for confirmation; OK calls CSFactory.release. Other
		// keys return false, so their default handling goes on.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.exit_hits));
			builder.setPositiveButton(getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CSFactory.release();
						}
					});
			builder.setNegativeButton(getString(R.string.cancelText),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
			isExit = true;
		}

		return isExit;
	}

}
