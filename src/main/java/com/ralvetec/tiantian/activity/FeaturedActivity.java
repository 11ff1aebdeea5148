/*
 * Shows featured questions with their answer status and refreshes them from a server in the
 * background. refreshAnswer or the load-more footer sets updateURL and starts an UpdateAnswer
 * task. The task fetches a list of question IDs and downloads the ones not already stored,
 * reporting progress through featured_handler. onPostExecute then calls initData, which reloads
 * questions from CSFactory.appData into the position-aligned answer_array_list and sets the
 * adapter's row count. The static fields are shared with the static mHandler, which marks rows as
 * waiting and moves a send-progress bar.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class FeaturedActivity extends BaseActivity {

	/**
	 * questions and answer_array_list are kept index-aligned: initData appends one map per
	 * question in order, and getView and mHandler read both lists with the same position.
	 */
	private static List<Question> questions = new ArrayList<Question>();
	private int m_tip;
	private Button m_ask, m_recent, m_refresh, m_back;
	private static AnswerAdapter adapter;
	private static ListView m_list;
	/**
	 * Filled by initData; the indices are fixed, and mHandler's case 1 relies on index 1 being the
	 * waiting text and icon.
	 */
	private static String[] m_tech;
	private static int[] m_image;
	private static ArrayList<Map<String, Object>> answer_array_list = new ArrayList<Map<String, Object>>();
	private Intent mIntent;
	private Map<String, Object> map;
	int tmpNUM = 0;
	/**
	 * Set by the load-more footer and read in doInBackground: only a load-more request may end
	 * paging when it gets a short result. onPostExecute clears it.
	 */
	boolean isClickLoadMore = false;
	/**
	 * Set by refreshAnswer and cleared by the dialog's cancel button. initData clears questions
	 * before reloading only while this is set, and resets it afterwards.
	 */
	boolean isRefresh = false;
	private UpdateAnswer updateAnswer = null; // 更新答案类
	private Dialog m_dialog;
	/**
	 * Written on the task's background thread and read by featured_handler case 10 on the UI
	 * thread to build the "downloading N of M" text.
	 */
	int progressNumber;
	int totalNumber;
	/**
	 * Code 9 replaces the dialog text with the checking message and code 10 shows download
	 * progress. Both act only while m_dialog is open, because onPostExecute nulls it.
	 */
	public Handler featured_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG.MSG_NETWORK_ERROR:
				Toast.makeText(CSFactory.getCurContext(), "Network Error!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 9:
				if (m_dialog != null) {
					((AlertDialog) m_dialog).setMessage(getChecking());
				}
				break;

			case 10:
				if (m_dialog != null) {
					// For English the counts read "N of M"; every other language gets "N / M".
					if (Locale.getDefault().getLanguage().equals("en")) {
						((AlertDialog) m_dialog)
								.setMessage(getString(R.string.downloading)
										+ " " + String.valueOf(progressNumber)
										+ " " + "of" + " "
										+ String.valueOf(totalNumber));
					} else {
						((AlertDialog) m_dialog)
								.setMessage(getString(R.string.downloading)
										+ "  "
										+ String.valueOf(progressNumber) + "  "
										+ "/" + "  "
										+ String.valueOf(totalNumber));
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private static int count;
	private static ProgressBar m_progress2;
	private static TextView m_text2;
	/**
	 * Static so it can be reached without an activity instance, which is why it only touches
	 * static fields. Case 1 marks one row as waiting and advances the bar, case 2 hides the bar
	 * and its text, and cases 3 to 5 show toasts.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Bundle bundle = msg.getData();
				int questionIndex = bundle.getInt("index");
				int progress = bundle.getInt("currentNum");
				// The flag is only logged; the row is set to the waiting icon and text whatever
				// its value.
				int type = questions.get(questionIndex).getQuestion_process_flag();
				Log.e("===after send===", "" + type);
				answer_array_list.get(questionIndex).put("image",
						m_image[1]);
				answer_array_list.get(questionIndex).put("tech",
						m_tech[1]);
				// Setting the adapter again redraws every row from answer_array_list, so the
				// changed map becomes visible.
				m_list.setAdapter(adapter);
				m_text2.setText(new StringBuffer().append("Sending ")
						.append(progress).append(" of ").append(count)
						.toString());
				if (progress < count) {
					// Integer division rounds down. With count 3 and progress 2, 100/3 is 33,
					// giving 66. The last step sets 100 explicitly because 33*3 is only 99.
					m_progress2.setProgress(100 / count * progress);
				} else {
					m_progress2.setProgress(100);
				}
			}
				break;
			case 2:
				m_progress2.setVisibility(View.INVISIBLE);
				m_text2.setVisibility(View.INVISIBLE);
				break;
			case 3:
				Toast.makeText(CSFactory.getCurContext(), getResWaiting(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(CSFactory.getCurContext(), getResNotsend(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(CSFactory.getCurContext(), getResNetworkerror(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	boolean isLoadMore = true;

	public String getChecking() {
		return getString(R.string.checking___);
	}

	/**
	 * These return resource IDs rather than strings, so the static mHandler can pass them to
	 * Toast.makeText without an activity.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// questions is static and outlives the activity, so each creation starts from a fresh
		// list.
		questions = new ArrayList<Question>();
		isLoadMore = true;
		initView();
		initData();
		// initData first shows the stored rows; refreshAnswer then asks the server for anything
		// newer.
		refreshAnswer();
	}

	/**
	 * latest is "0" when nothing is loaded. Otherwise it is the newest stored featured answer
	 * time, with spaces removed by Utility. The request asks for Conts.answerMaxNumber entries and
	 * adds a random value, so no two URLs repeat.
	 */
	private void refreshAnswer() {
		isRefresh = true;
		String latest = "0";
		if (questions.size() != 0) {
			latest = Utility
					.removeAnswerTimeSpace(CSFactory.appData.getQuestionMaxAnswerTime("lt_questions_featured"));
		}
		updateURL = "http://dev.server.example/index.php?option=com_jbook&task=update_feature_question"
				+ "&uid="
				+ CSFactory.loginedUser.getUid()
				+ "&latest="
				+ latest
				+ "&count="
				+ String.valueOf(Conts.answerMaxNumber)
				+ "&rand=" + Math.random();
		// A new task is created each time because an AsyncTask instance can execute only once.
		updateAnswer = new UpdateAnswer();
		updateAnswer.execute((Void) null);
	}

	// 界面初始化
	public void initView() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_back = findViewById(R.id.featured_back);
		// The back button refreshes the list rather than leaving the screen.
		m_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshAnswer();
			}
		});
		m_ask = findViewById(R.id.featured_ask);
		m_ask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A credit of at least 1.0 opens the question composer. Otherwise a dialog quotes
				// the price, and its recharge button switches the main tabs to index 3.
				if (CSFactory.loginedUser.getCredit() >= 1.0F) {
					Intent intent = new Intent();
					intent.setClass(CSFactory.getCurContext(),
							QuestionsMainActivity.class);
					FeaturedActivity.this.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CSFactory.getCurContext());
					Formatter formatter = new Formatter();
					// "%.2f" of 1.0 gives "1.00" in the default locale, or "1,00" where the comma
					// is the decimal mark.
					formatter.format("%.2f", 1.0F);
					builder.setMessage(getString(R.string.Price_of_this_service)
							+ "$" + formatter.toString()
							+ ".\n"
							+ getString(R.string.Your_account_balance_is));
					builder.setPositiveButton(getString(R.string.recharge),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CSFactory.mainTabActivity.setCurrentTab(3);
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		adapter = new AnswerAdapter(this);
		m_list = findViewById(R.id.featured_listview);
		m_list.setAdapter(adapter);
	}

	private void initData() {
		answer_array_list.clear();
		// HTML fragments later passed through Html.fromHtml. Index 0 is the answered text, 1
		// waiting, 2 not sent and 3 draft.
		m_tech = new String[] {
				"<font color=#844200>" + getString(R.string.text_mr_wang)
						+ "</font><font color=#97CBFF>"
						+ getString(R.string.text_answered_by) + "</font>",
				"<font color=#97CBFF>"
						+ getString(R.string.waiting_for_answering) + "</font>",
				"Not sent", "Draft" };
		m_image = new int[] { R.drawable.answer_note,
				R.drawable.answer_wait, R.drawable.answer_no };
		m_tip = R.drawable.answer_tipbtn;
		if (isRefresh) {
			isRefresh = false;
			questions.clear();
		}

		CSFactory.appData.getAllQuestionFeatured(questions);
		for (int i = 0; i < questions.size(); i++) {
			map = new HashMap<String, Object>();
			int answerFlag = questions.get(i).getQuestion_process_flag();
			// A freshly created question is rewritten to draft in both the row and the Question,
			// so the tip button later reopens it in the composer.
			if (answerFlag == Question.STATUS_CREATE) {
				answerFlag = Question.STATUS_DRAFT;
				questions.get(i).setQuestion_process_flag(answerFlag);
			}
			// Flag -2 gets the no-answer icon with the draft text, -1 the same icon with "Not
			// sent", 0 and 1 the waiting pair, and 2 the answered icon with the teacher's name.
			// Any other flag leaves image and tech unset.
			switch (answerFlag) {
			case -2: {
				map.put("image", m_image[2]);
				map.put("tech", m_tech[3]);
			}
				break;
			case -1: {
				map.put("image", m_image[2]);
				map.put("tech", m_tech[2]);
			}
				break;
			case 0:
			case 1: {
				map.put("image", m_image[1]);
				map.put("tech", m_tech[1]);
			}
				break;
			case 2: {
				map.put("image", m_image[0]);
				map.put("tech", getString(R.string.text_answered_by)
						+ "</font>" + "<font color=#844200> "
						+ questions.get(i).getTeacherName() + " </font>"
						+ "<font color=#97CBFF>");
				map.put("time", questions.get(i).getAnswer_time());
			}
				break;
			default:
				break;
			}
			String content = questions.get(i).getQuestion_text();
			Log.e("===content===", content);
			map.put("ask", content);
			// Time is written for every row, so it overwrites case 2's value with the same answer
			// time.
			map.put("time", questions.get(i).getAnswer_time());
			// 提示按钮
			map.put("tip", m_tip);
			map.put("id", questions.get(i).getQuestion_gid());
			answer_array_list.add(map);
		}
		// With 5 questions and isLoadMore still true, count is 6 and row 5 becomes the footer.
		// With no questions, count is 0 and not even the footer shows.
		if (questions.size() == 0) {
			adapter.count = 0;
		} else {
			if (isLoadMore) {
				adapter.count = questions.size() + 1;
			} else {
				adapter.count = questions.size();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The row count is assigned from outside by initData. getItem and getItemId return
	 * placeholders, and every row is inflated anew, ignoring convertView.
	 */
	class AnswerAdapter extends BaseAdapter {
		int count = 0;
		private LayoutInflater inflater;

		public AnswerAdapter(final Context c) {
			inflater = LayoutInflater.from(c);
		}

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View mView = null;
			// The last position becomes the load-more footer while isLoadMore holds. For example,
			// with count 6, position 5 satisfies 5+1 >= 6.
			if (position + 1 >= count && isLoadMore) {
				mView = inflater.inflate(R.layout.footer_view, null);
				RelativeLayout layout = mView
						.findViewById(R.id.footer_relative);
				TextView footerText = mView.findViewById(R.id.footer_click_me);
				footerText.setText(getString(R.string.load_more_answers));
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Paging goes backwards: it sends the oldest answer time among the loaded
						// questions as "oldest" instead of "latest".
						String oldest = Utility.getMinAnswerTime(questions);
						oldest = Utility.removeAnswerTimeSpace(oldest);
						updateURL = "http://dev.server.example/index.php?option=com_jbook&task=update_feature_question"
								+ "&uid="
								+ CSFactory.loginedUser.getUid()
								+ "&oldest="
								+ oldest
								+ "&count="
								+ String
										.valueOf(Conts.answerMaxNumber)
								+ "&rand=" + Math.random();
						isClickLoadMore = true;
						updateAnswer = new UpdateAnswer();
						updateAnswer.execute((Void) null);
					}
				});
			} else {
				mView = inflater.inflate(R.layout.answer_list, null);
				ImageView mImage = mView
						.findViewById(R.id.answer_list_image1);
				RelativeLayout layout = mView
						.findViewById(R.id.answer_list_relative1);
				layout.setOnClickListener(new OnClickListener() {
				
					// Runs on a worker thread started in onClick. Only answered questions (flag 2)
					// proceed: their file names are derived from the gid under
					// CSFactory.questionPath, packed into a bundle and opened in StudyChinese. Any
					// other flag does nothing.
					private void showReplay(){
						Question question = questions.get(position);
						question.downloadDetail();
						
						if (question.getQuestion_process_flag() == 2) {
							String filepath = CSFactory.questionPath;
							String filename_script = String
									.valueOf(question.getQuestion_gid())
									+ "_answer_actions.txt";
							String filename_mp3 = String
									.valueOf(question.getQuestion_gid())
									+ "_answer_audio.mp3";

							String filename_pic1 = question
									.getQuestion_picture1_file();

							String filename_pic2 = question
									.getQuestion_picture2_file();

							String questionTxt = "";

							String textFilePath = new StringBuffer()
									.append(CSFactory.questionPath)
									.append(String.valueOf(question
											.getQuestion_gid()))
									.append("_question_text.txt").toString();
							// Reads the question text saved as <gid>_question_text.txt in the
							// question folder.
							questionTxt = FileUtils
									.readFileStr(textFilePath);
							String writeTxt = "写作文本";
							String pic1Desc = question
									.getQuestion_picture1_description();
							String pic2Desc = question
									.getQuestion_picture2_description();
							Bundle bundle = new Bundle();
							bundle.putString("filepath", filepath);
							bundle.putString("filename_script", filename_script);
							bundle.putString("filename_mp3", filename_mp3);
							bundle.putString("user_filename_mp3", question.getQuestion_audio_file());
							bundle
									.putString("questionTxt", questionTxt);
							bundle.putString("writeTxt", writeTxt);
							bundle.putString("filename_pic1", filename_pic1);
							bundle.putString("pic1Desc", pic1Desc);
							bundle.putString("filename_pic2", filename_pic2);
							bundle.putString("pic2Desc", pic2Desc);
							bundle.putSerializable("question", question);
							Intent intent = new Intent(FeaturedActivity.this, StudyChinese.class);
							intent.putExtra("param", bundle);
							startActivity(intent);
						}
					}
					@Override
					public void onClick(View v) {
						// 读取免费推广标志，其值目前不影响流程
						Integer.valueOf(FeaturedActivity.this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
								.getString("SHOW_FREE_PROMOTION", "0"));
						// Off the UI thread: the detail downloads and the text file read.
						new Thread() {
							public void run() {
								showReplay();
							}
						}.start();
					}
				});
				TextView mAsk = mView
						.findViewById(R.id.answer_list_text1);
				TextView mTech = mView
						.findViewById(R.id.answer_list_text2);
				TextView mTime = mView
						.findViewById(R.id.answer_list_time);
				ImageView mTip = mView
						.findViewById(R.id.answer_list_image2);
				mTip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The review flag is set before either branch, so both target screens can
						// tell they were opened from this list.
						ConstStrings.reviewFlag = "from_featured";
						// Drafts reopen in the composer. Any other status opens ReviewActivity for
						// result with request code 2, passing the list's scroll offset as key2 and
						// its checked position as key1.
						if (questions.get(position).getQuestion_process_flag() == Question.STATUS_DRAFT) {
							// 草稿状态
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", questions
									.get(position));
							intent.putExtras(bundle);
							intent.setClass(CSFactory.getCurContext(),
									QuestionsMainActivity.class);
							FeaturedActivity.this.startActivity(intent);
						} else {
							Intent mIntent = new Intent();
							Bundle b = new Bundle();
							b.putSerializable("question", questions.get(position));
							b.putInt("key2", m_list.getScrollY());
							b.putInt("key1", m_list.getCheckedItemPosition());
							mIntent.putExtras(b);
							mIntent.setClass(FeaturedActivity.this,
									ReviewActivity.class);
							FeaturedActivity.this.startActivityForResult(
									mIntent, 2);
						}
					}
				});

				if (answer_array_list != null && answer_array_list.get(position) != null) {
					// The icon follows the question type: "ask", "makesentence" or "poem". A null
					// or empty type falls back to the ask icon, and any other value leaves the
					// layout's default image.
					if (questions.get(position).type != null
							&& !questions.get(position).type.equals("")) {
						if (questions.get(position).type.equals("ask")) {
							mImage.setImageResource(R.drawable.glance_photo_ask);
						} else if (questions.get(position).type.equals("makesentence")) {
							mImage.setImageResource(R.drawable.glance_photo_sentence);
						} else if (questions.get(position).type.equals("poem")) {
							mImage.setImageResource(R.drawable.glance_photo_poem);
						}
					} else {
						mImage.setImageResource(R.drawable.glance_photo_ask);
					}
					mAsk.setText(Html.fromHtml(answer_array_list.get(position).get(
							"ask").toString()));
					if (answer_array_list.get(position).get("tech") != null) {
						mTech.setText(Html.fromHtml(answer_array_list
								.get(position).get("tech").toString()));
					}
					// The time view is filled only when an answer time exists, so unanswered rows
					// keep the layout's text.
					if (questions.get(position).getAnswer_time() != null) {
						mTime.setText(TimeFormat.formatTime(questions.get(position)
								.getAnswer_time()));
					}
					// The tip is stored as an Integer resource ID and recovered through toString
					// and Integer.valueOf.
					mTip.setImageResource(Integer.valueOf(answer_array_list
							.get(position).get("tip").toString()));
				} else {
					Toast.makeText(CSFactory.getCurContext(), "answer_list or answer_list.get(poi) is null", Toast.LENGTH_SHORT).show();
				}
			}
			return mView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bRet = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置对话框的内容
			builder.setMessage(getString(R.string.exit_hits));
			// 添加一个OK按钮
			builder.setPositiveButton(getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CSFactory.release();
						}
					});
			builder.setNegativeButton(getString(R.string.cancelText),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Must be set before each UpdateAnswer runs, because doInBackground reads it.
	 */
	String updateURL;

	class UpdateAnswer extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The cancel button clears isRefresh, cancels the appData work, and interrupts the
			// running task if there is one.
			m_dialog = CSFactory.showDialog(CSFactory.getCurContext(), null,
					"loading...", true, false, false,
					R.string.bt_cancel, 0, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isRefresh) {
								isRefresh = false;
							}
							if (updateAnswer != null) {
								CSFactory.appData.cancel();
								updateAnswer.cancel(true);
							}
						}
					}, null, null);
			((AlertDialog) m_dialog).setMessage(getString(R.string.connecting___));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			InputStream in = HttpClient.downLoad(updateURL);
			// When there is no stream the task ends early. onPostExecute still runs and rebuilds
			// the list from stored data.
			if (in == null) {
				featured_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				return null;
			}
			String[] questionIDs = PullXmlParse.getInstance().getQuestionIDs(in);
			// Progress runs in two phases: first over the returned IDs while checking what is new,
			// then reset to count only the downloads.
			totalNumber = questionIDs.length;
			progressNumber = 0;
			if (isCancelled()) {
				return null;
			}
			// 检测可以下的数据
			featured_handler.sendEmptyMessage(9);
			int questionID_Size = questionIDs.length;
			// A load-more that returns fewer IDs than requested means nothing older is left. For
			// example, if 4 come back when 10 were asked for, the footer disappears on the next
			// initData.
			if (isClickLoadMore && questionID_Size < Conts.answerMaxNumber) {
				// 设定已经加载完毕
				isLoadMore = false;
			}
			List<Question> updateQuestions = new ArrayList<Question>();
			for (int i = 0; i < questionID_Size; i++) {
				if (isCancelled()) {
					return null;
				}
				// IDs are walked from last to first. Empty IDs are skipped and not counted; IDs
				// already stored are counted but not downloaded.
				String questionID = questionIDs[questionID_Size - 1 - i];
				if (!questionID.equals("")) {
					if (!CSFactory.appData.isQuestionFeaturedExist(Integer.valueOf(questionID))) {
						Question questionNew = new Question(true);
						questionNew.setQuestion_gid(Integer.valueOf(questionID));
						updateQuestions.add(questionNew);
					}
					progressNumber++;
				}
			}
			if (isCancelled()) {
				return null;
			}
			// 下载问题的大小
			totalNumber = updateQuestions.size();
			progressNumber = 0;
			// A failed description or detail download only posts a network-error toast. The loop
			// goes on, and code 10 updates the progress after every question.
			for (int i = 0; i < updateQuestions.size(); i++) {
				// Cancellation here breaks out of the loop rather than returning, so the method
				// still reaches its final return.
				if (isCancelled()) {
					break;
				}
				if (updateQuestions.get(i).downloadDescription() != 0) {
					featured_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				}
				if (updateQuestions.get(i).downloadDetail() != 0) {
					featured_handler.sendEmptyMessage(MSG.MSG_NETWORK_ERROR);
				}
				progressNumber++;
				featured_handler.sendEmptyMessage(10);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs only when the task was not cancelled. It clears the load-more mark and the task
			// reference before initData recomputes the rows, so a cleared isLoadMore removes the
			// footer.
			isClickLoadMore = false;
			updateAnswer = null;
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			// 刷新列表数据
			initData();
		}

		@Override
		protected void onCancelled() {
			featured_handler.sendEmptyMessage(MSG.MSG_AsyncTask_CancelExecute);
		}

	}
	
}
