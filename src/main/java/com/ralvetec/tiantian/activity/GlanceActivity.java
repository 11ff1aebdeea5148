/*
 * Shows the featured questions stored on the device as a list and syncs it with the server.
 * onCreate fills the list from local storage, then starts an UpdateAnswer task that asks for IDs
 * newer than the latest stored answer time. The task's background work reports progress through
 * mHandler onto a loading dialog, and its onPostExecute rebuilds the rows via initData. A footer
 * row starts the same task with an oldest-time query to page backwards, until a short page turns
 * isLoadMore off. The static questions and answer_array_list are shared by initData and the
 * adapter, position for position.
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
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.net.HttpClient;
import com.ralvetec.tiantian.utility.TimeFormat;
import com.ralvetec.tiantian.utility.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GlanceActivity extends BaseActivity {
	private Button m_back;
	private ListView m_list;
	private AnswerAdapter adapter;
	private String[] m_tech;
	private int[] m_image;
	private int m_tip;
	private Dialog m_dialog;
	private Map<String, Object> map;
	/**
	 * Static, so shared by every instance; answer_array_list holds one map per entry of questions
	 * at the same index, and getView relies on that alignment.
	 */
	private static List<Question> questions;
	private static ArrayList<Map<String, Object>> answer_array_list = new ArrayList<Map<String, Object>>();

	/**
	 * Progress counters written by the background task and read by mHandler when it rewrites the
	 * dialog message.
	 */
	int progressNumber;
	int totalNumber;

	/**
	 * isLoadMore decides whether the adapter adds a footer row, and once false it is only reset in
	 * onCreate; isClickLoadMore marks the running task as a footer request.
	 */
	boolean isLoadMore = true;
	boolean isClickLoadMore = false;
	private UpdateAnswer updateAnswer = null;
	String updateURL;

	/**
	 * When true, the next initData empties questions before reloading it from storage.
	 */
	boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glance);
		questions = new ArrayList<Question>();
		isLoadMore = true;
		initView();
		initData();
		// With no stored featured questions the server is asked with latest=0; otherwise the
		// newest stored answer time, with spaces removed, bounds the request.
		String latest = "0";
		// Set after initData has already run, so only the reload in onPostExecute clears questions
		// first.
		isRefresh = true;
		if (0 != answer_array_list.size()) {
			latest = Utility
					.removeAnswerTimeSpace(CSFactory.appData
							.getQuestionMaxAnswerTime("lt_questions_featured"));
		}
		updateURL = "http://dev.example/index.php?option=com_jbook&task=update_feature_question"
				+ "&uid="
				+ CSFactory.loginedUser.getUid()
				+ "&latest="
				+ latest
				+ "&count="
				+ String.valueOf(Conts.answerMaxNumber);

		// Keeping the task in a field lets the dialog's cancel button reach it.
		updateAnswer = new UpdateAnswer();
		updateAnswer.execute((Void) null);

	}

	public void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		m_back = findViewById(R.id.featured_back);
		m_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new AnswerAdapter(this);
		m_list = findViewById(R.id.featured_listview);
		m_list.setAdapter(adapter);
	}

	private void initData() {
		// The maps are rebuilt from scratch on every call, so rows never mix old and new data.
		answer_array_list.clear();
		m_tech = new String[] {
				"<font color=#844200>" + getString(R.string.text_mr_wang) + "</font>"
						+ "<font color=#97CBFF>" + getString(R.string.text_answered_by) + "</font>",
				"<font color=#97CBFF>" + getString(R.string.waiting_for_answering) + "</font>", "Not sent", "Draft" };
		m_image = new int[] { R.drawable.answer_note, R.drawable.answer_wait, R.drawable.answer_no };
		m_tip = R.drawable.answer_tipbtn;
		if (isRefresh) {
			isRefresh = false;
			questions.clear();
		}
		// Fills questions from local storage; each map below is built from questions.get(i),
		// keeping both lists aligned.
		CSFactory.appData.getAllQuestionFeatured(questions);
		for (int i = 0; i < questions.size(); i++) {
			map = new HashMap<String, Object>();
			int question_process_flag = questions.get(i).getQuestion_process_flag();
			// A question still at STATUS_CREATE is shown, and kept in the list, as a draft.
			if (question_process_flag == Question.STATUS_CREATE) {
				question_process_flag = Question.STATUS_DRAFT;
				questions.get(i).setQuestion_process_flag(question_process_flag);
			}
			// The flag picks the icon and status text: -2 and -1 use the third icon with the draft
			// or not-sent label, 0 and 1 the waiting label, and 2 an answered label carrying the
			// teacher name.
			switch (question_process_flag) {
			case -2:
				map.put("image", m_image[2]);
				map.put("tech", m_tech[3]);
				break;
			case -1:
				map.put("image", m_image[2]);
				map.put("tech", m_tech[2]);
				break;
			case 0:
			case 1:
				map.put("image", m_image[1]);
				map.put("tech", m_tech[1]);
				break;
			case 2:
				map.put("image", m_image[0]);
				map.put("tech", getString(R.string.text_answered_by) + "</font>" + "<font color=#844200> "
						+ questions.get(i).getTeacherName() + " </font>" + "<font color=#97CBFF>");
				map.put("time", questions.get(i).getAnswer_time());
				break;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append(questions.get(i).getQuestion_text());
			String formatContent = buffer.toString();
			Log.e("===content===", formatContent);
			map.put("ask", formatContent);

			map.put("time", questions.get(i).getAnswer_time());
			map.put("tip", m_tip);
			map.put("id", questions.get(i).getQuestion_gid());
			answer_array_list.add(map);
		}
		// One extra slot is counted for the footer while more pages may exist; for example 5
		// questions give count 6, and position 5 becomes the footer. With no questions the list is
		// empty and no footer is shown.
		if (0 == questions.size()) {
			adapter.count = 0;
		} else if (isLoadMore) {
			adapter.count = questions.size() + 1;
		} else {
			adapter.count = questions.size();
		}
		adapter.notifyDataSetChanged();
	}

	class AnswerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Set by initData; getCount returns it unchanged.
		 */
		int count = 0;

		public AnswerAdapter(Context c) {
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
		public View getView(final int position, View mView, ViewGroup parent) {
			TextView mAsk, mTech, mTime;
			ImageView mImage, mTip;
			// 如果到了最后一个可见项
			if (position + 1 >= count && isLoadMore) {
				mView = inflater.inflate(R.layout.footer_view, null);
				RelativeLayout layout = mView.findViewById(R.id.footer_relative);
				TextView footerText = mView.findViewById(R.id.footer_click_me);
				footerText.setText(getString(R.string.load_more_answers));
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The oldest stored answer time becomes the bound, so the server returns
						// the page just before what is already stored.
						String oldest = Utility.getMinAnswerTime(questions);
						oldest = Utility.removeAnswerTimeSpace(oldest);
						updateURL = "http://dev.example/index.php?option=com_jbook&task=update_feature_question"
								+ "&uid="
								+ CSFactory.loginedUser.getUid()
								+ "&oldest=" + oldest + "&count=" + String.valueOf(Conts.answerMaxNumber);

						// Marking this as a footer request lets doInBackground decide whether
						// another page can exist.
						isClickLoadMore = true;
						updateAnswer = new UpdateAnswer();
						updateAnswer.execute((Void) null);
					}
				});

			} else {
				mView = inflater.inflate(R.layout.glance_list, null);
				mImage = mView.findViewById(R.id.answer_list_image1);
				RelativeLayout layout = mView.findViewById(R.id.answer_list_relative1);
				// Tapping the row body offers sign-up or login; the negative button only closes
				// the dialog.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CSFactory.getCurContext());
						builder.setPositiveButton(getString(R.string.button_zhuche),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(CSFactory.getCurContext(), SignUpActivity.class);
										startActivity(intent);
									}
								});
						builder.setNeutralButton(getString(R.string.button_login),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setClass(CSFactory.getCurContext(), LoginActivity.class);
										startActivity(intent);
									}
								});
						builder.setNegativeButton(getString(R.string.button_cannelzhong),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					}
				});
				mAsk = mView.findViewById(R.id.answer_list_text1);
				mTech = mView.findViewById(R.id.answer_list_text2);
				mTime = mView.findViewById(R.id.answer_list_time);

				mTip = mView.findViewById(R.id.answer_list_image2);
				mTip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drafts reopen in QuestionsMainActivity; any other state opens
						// ReviewActivity for a result with request code 2, passing the list's
						// scroll offset and checked position.
						ConstStrings.reviewFlag = "from_glance";
						if (questions.get(position).getQuestion_process_flag() == Question.STATUS_DRAFT) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", questions.get(position));
							intent.putExtras(bundle);
							intent.setClass(CSFactory.getCurContext(), QuestionsMainActivity.class);
							startActivity(intent);
						} else {
							Intent mIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", questions.get(position));
							bundle.putInt("key2", m_list.getScrollY());
							bundle.putInt("key1", m_list.getCheckedItemPosition());
							mIntent.putExtras(bundle);
							mIntent.setClass(GlanceActivity.this, ReviewActivity.class);
							startActivityForResult(mIntent, 2);
						}

					}
				});
				// Guards against the map list being shorter than count; a toast reports the
				// position instead of filling the row.
				if (null != answer_array_list && answer_array_list.size() > position && null != answer_array_list.get(position)) {
					// A non-empty type other than these three leaves the image as the layout sets
					// it.
					if ("ask".equals(questions.get(position).type)) {
						mImage.setImageResource(R.drawable.glance_photo_ask);
					} else if ("makesentence".equals(questions.get(position).type)) {
						mImage.setImageResource(R.drawable.glance_photo_sentence);
					} else if ("poem".equals(questions.get(position).type)) {
						mImage.setImageResource(R.drawable.glance_photo_poem);
					} else if (questions.get(position).type == null || questions.get(position).type.equals("")) {
						mImage.setImageResource(R.drawable.glance_photo_ask);
					}

					mAsk.setText(Html.fromHtml(answer_array_list.get(position).get("ask").toString()));

					if (null != answer_array_list.get(position).get("tech")) {
						mTech.setText(Html.fromHtml(answer_array_list.get(position).get("tech").toString()));
					}
					// The time string is turned into plain text by Html.fromHtml before TimeFormat
					// formats it.
					if (null != answer_array_list.get(position).get("time")) {
						Log.d("debug", answer_array_list.get(position).toString());
						Log.d("debug", answer_array_list.get(position).get("time").toString());
						Spanned spanned = Html.fromHtml(answer_array_list.get(position).get("time").toString());
						mTime.setText(TimeFormat.formatTime(String.valueOf(spanned)));
					}
					// The tip drawable id is stored boxed in the map and parsed back from its
					// string form.
					mTip.setImageResource(Integer.valueOf(answer_array_list.get(position).get("tip").toString()));
				} else {
					Toast.makeText(CSFactory.getCurContext(),
							"answer_list or answer_list.get(poi) is null, poi=" + position, Toast.LENGTH_SHORT).show();
				}
			}
			return mView;
		}
	}

	class UpdateAnswer extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// 显示进度对话框
			m_dialog = CSFactory.showDialog(CSFactory.getCurContext(), null, "loading...", true, false, false,
					R.string.bt_cancel, 0, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (isRefresh) {
								isRefresh = false;
							}
							
							if (null != updateAnswer) {
								updateAnswer.cancel(true);
							}
						}
					}, null, null);
			((AlertDialog) m_dialog).setMessage(getString(R.string.connecting___));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread, so dialog updates are posted to mHandler instead of touching
			// views here.
			InputStream in = HttpClient.downLoad(updateURL);
			if (null != in) {
				String[] questionIDs = PullXmlParse.getInstance().getQuestionIDs(in);
				// In this first phase totalNumber counts every returned ID while they are checked
				// against storage.
				totalNumber = questionIDs.length;
				progressNumber = 0;
				// A footer request that returns fewer IDs than a full page means nothing older is
				// left; for example, a page size of 10 returning 4 IDs hides the footer for good.
				if ((isClickLoadMore) && (questionIDs.length < Conts.answerMaxNumber)) {
					isLoadMore = false;
				}
				List<Question> updateQuestions = new ArrayList<Question>();
				for (int i = 0; i < questionIDs.length; i++) {
					// IDs are walked from last to first; empty IDs are skipped and do not advance
					// progress.
					String questionID = questionIDs[questionIDs.length - 1 - i];
					if (!(questionID.equals(""))) {
						// Only IDs not yet stored become new Question objects, so repeated syncs
						// skip questions already on the device.
						if (!CSFactory.appData.isQuestionFeaturedExist(Integer.valueOf(questionID))) {
							Question questionNew = new Question(true);
							questionNew.setQuestion_gid(Integer.valueOf(questionID));
							updateQuestions.add(questionNew);
						}
						progressNumber++;
						mHandler.sendEmptyMessage(6);
					}
				}
				// Second phase: the counters restart to cover only the new questions, each fetched
				// by downloadDescription.
				totalNumber = updateQuestions.size();
				progressNumber = 0;
				for (int i = 0; i < updateQuestions.size(); i++) {
					updateQuestions.get(i).downloadDescription();
					progressNumber++;
					mHandler.sendEmptyMessage(7);
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread: clears the footer flag and task field, closes the dialog and
		 * rebuilds the rows from storage.
		 */
		protected void onPostExecute(Void result) {
			isClickLoadMore = false;
			updateAnswer = null;
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			initData();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may change the
	 * dialog. Message 7 shows download progress as count of total, with a slash format outside
	 * English locales; message 6 shows the checking text.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				if (m_dialog != null) {
					String language = Locale.getDefault().getLanguage();
					if (language.equals("en")) {
						((AlertDialog) m_dialog)
								.setMessage(getString(R.string.downloading) + " " + String.valueOf(progressNumber) + " " + "of" + " " + String.valueOf(totalNumber));
					} else {
						((AlertDialog) m_dialog)
								.setMessage(getString(R.string.downloading) + "  " + String.valueOf(progressNumber) + "  "
										+ "/" + "  " + String.valueOf(totalNumber));
					}
				}
				break;
			case 6:
				((AlertDialog) m_dialog).setMessage(getChecking());
				break;
			default:
				break;
			}
		}
	};

	public String getChecking() {
		return getString(R.string.checking___);
	}
}
