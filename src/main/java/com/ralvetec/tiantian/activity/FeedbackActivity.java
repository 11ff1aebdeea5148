/*
 * Collects a feedback entry made of text, up to two pictures and one audio recording, and uploads
 * it to a web service. On create, a GetFeedbackId task asks the server for an ID, retrying through
 * getFeedbackIdHandler; that ID prefixes every local file name under CSFactory.feedbackPath. The
 * four grid cells save, pick a picture, open RecordActivity and clear the text, and their results
 * return through onActivityResult, which updates the static selection flags. mHandler message 2
 * recomputes from those flags and the text length whether submit is enabled. Submit runs
 * saveFeedback to set the relative file names, then FeedbackUpLoader sends each part in a fixed
 * order.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.FileUtils;
import com.ralvetec.tiantian.control.PullXmlParse;
import com.ralvetec.tiantian.conts.Conts;
import com.ralvetec.tiantian.net.FormFile;
import com.ralvetec.tiantian.net.HttpClient;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the four returning screens
	 * apart by them.
	 */
	private static int SELECT_PICTURE = 1;
	private static int MYRECORD = 2;
	private static int PICTURE1 = 3;
	private static int PICTURE2 = 4;

	private static EditText editText;
	private static Button submit;
	private Button back;
	private ImageView image1;
	private ImageView image2;
	private GridView gridView;
	private ImageAdapter adapter;
	private Intent intent;
	private String tempFile;
	private TextView m_textNum;
	/**
	 * Drawable IDs for the grid cells, set through setImages before ImageAdapter is built.
	 */
	int[] images;

	private ProgressDialog m_Dialog = null;

	/**
	 * These flags are static, so onCreate resets them for each new screen. Upload, save, back and
	 * the submit check all read them to decide what counts as content.
	 */
	private static boolean isSelectImage1;
	private static boolean isSelectImage2;
	private static boolean isRecord;
	private static boolean isCanSubmit;

	/**
	 * Names relative to CSFactory.feedbackPath, filled by saveFeedback; an empty string means that
	 * part was not saved.
	 */
	private String textFilePath;
	private String picture1FilePath;
	private String picture2FilePath;
	private String picture1Description;
	private String picture2Description;
	private String audioFilePath;
	/**
	 * Starts at -1 in onCreate and becomes 0 after any media or text upload succeeds; the text
	 * step then uploads even a short text.
	 */
	private int feedbackprocessflag;

	/**
	 * Stays 0 until the server returns an ID other than -1, so file names built earlier carry 0 as
	 * their prefix.
	 */
	private int feedbackId = 0;

	/**
	 * Holds only the uid pair added in onCreate; each GetFeedbackId attempt, including retries,
	 * posts this same list.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	private GetFeedbackId getFeedbackTask = null;

	/**
	 * Counts failed ID requests. After the first, second and third failure it reaches 1, 2 and 3;
	 * only at 3 does the screen close, so at most three requests are made.
	 */
	private int retry = 0;

	/**
	 * Set true only at the end of a complete upload; onPostExecute closes the screen just in that
	 * case.
	 */
	private boolean isUpload = false;

	// Retries fetching the feedback ID up to three times before giving up
	private Handler getFeedbackIdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// GetFeedbackId sends 0 on success, so a success message does nothing and leaves the
			// retry count as it is.
			if (msg.what != 0) {
				retry++;
				if (retry < 3) {
					getFeedbackTask = new GetFeedbackId();
					getFeedbackTask.execute((Void) null);
				} else {
					Toast.makeText(CSFactory.getCurContext(),
							"Create Feedback Failed!", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback_main_layout);

		// Even counter: 0 means the next picked photo goes to slot 1 and 1 means slot 2. Starting
		// at 0 fills picture1 first.
		Conts.fileNum_feedback = 0;
		isSelectImage1 = false;
		isSelectImage2 = false;
		isRecord = false;
		isCanSubmit = false;
		textFilePath = "";
		picture1FilePath = "";
		picture2FilePath = "";
		picture1Description = "";
		picture2Description = "";
		audioFilePath = "";
		feedbackprocessflag = -1;

		// The uid comes from the logged-in user, so CSFactory.loginedUser must be set before this
		// screen opens.
		params.add(new BasicNameValuePair("uid", String
				.valueOf(CSFactory.loginedUser.getUid())));

		// The ID request starts before initView, so the user can already type while the progress
		// dialog is shown.
		getFeedbackTask = new GetFeedbackId();
		getFeedbackTask.execute((Void) null);

		initView();
	}

	public String getNetWorkError() {
		return getString(R.string.network_error);
	}

	/**
	 * The value -1 means the server gave no ID, so an earlier ID is kept rather than overwritten.
	 */
	public void setFeedbackID(int id) {

		if (id != -1) {
			feedbackId = id;
		}

	}

	public int getFeedbackID() {

		return feedbackId;
	}

	/**
	 * Stores file names relative to CSFactory.feedbackPath, for example "42_feedback_picture1.jpg"
	 * for feedbackId 42. FeedbackUpLoader prefixes the directory and reads these fields, so they
	 * must be set before an upload starts. Text counts as content only above 6 characters, the
	 * same threshold used by save, back and the submit check.
	 */
	private void saveFeedback() {

		float num = editText.getText().length();
		if (isSelectImage1 || isSelectImage2 || isRecord || num > 6) {
			// The text file is written below whenever there is content, so it is always named.
			textFilePath = new StringBuffer().append(feedbackId)
					.append("_feedback_text.txt").toString();
			if (isSelectImage1) {
				picture1FilePath = new StringBuffer().append(feedbackId)
						.append("_feedback_picture1.jpg").toString();
			}
			if (isSelectImage2) {
				picture2FilePath = new StringBuffer().append(feedbackId)
						.append("_feedback_picture2.jpg").toString();
			}
			if (isRecord) {
				audioFilePath = new StringBuffer().append(feedbackId)
						.append("_feedback_audio.mp3").toString();
			}

			String text = editText.getText().toString();
			// Unlike the stored relative names, this path includes the directory, because the file
			// is written immediately.
			String filePath1 = new StringBuffer().append(CSFactory.feedbackPath)
					.append(feedbackId).append("_feedback_text.txt").toString();
			FileUtils.saveFile(filePath1, text.getBytes());
		}

	}

	private void initView() {

		image1 = findViewById(R.id.question_main_image1);
		// Tapping a slot opens the viewer only once a picture is in it; PICTURE1 returns there
		// with a pictureDelete flag.
		image1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isSelectImage1) {
					Intent intent = new Intent();
					intent.putExtra("picture", new StringBuffer().append(CSFactory.feedbackPath)
							.append(String.valueOf(feedbackId))
							.append("_feedback_picture1.jpg").toString());
					intent.setClass(CSFactory.getCurContext(),
							PictureViewAvtivity.class);
					startActivityForResult(intent, PICTURE1);
				}
			}
		});
		image2 = findViewById(R.id.question_main_image2);
		image2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isSelectImage2) {
					Intent intent = new Intent();
					intent.putExtra("picture", new StringBuffer().append(CSFactory.feedbackPath)
							.append(String.valueOf(feedbackId))
							.append("_feedback_picture2.jpg").toString());
					intent.setClass(CSFactory.getCurContext(),
							PictureViewAvtivity.class);
					startActivityForResult(intent, PICTURE2);
				}
			}
		});

		gridView = findViewById(R.id.quetion_main_btnbar);
		editText = findViewById(R.id.question_main_editText);
		// Keeps the remaining-character counter and the submit state in step with each edit.
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable s) {
				// When over the limit, only a toast is shown and the counter keeps its last value.
				// Otherwise the counter is TEXT_MAX minus the length; for example, a limit of 100
				// with 30 characters shows 70.
				if (temp.length() > Conts.TEXT_MAX) {
					Toast.makeText(CSFactory.getCurContext(),
							R.string.edit_content_limit, Toast.LENGTH_SHORT)
							.show();
				} else {
					m_textNum.setText(String.valueOf(Conts.TEXT_MAX
							- editText.getText().length()));
				}

				// What 2 asks mHandler to recheck, after each change, whether there is enough
				// content to submit.
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		// The order fixes the cell meaning used by the click switch: 0 save, 1 picture, 2 record,
		// 3 clear.
		this.setImages(new int[] { R.drawable.question_main_savebtn,
				R.drawable.question_main_camarabtn,
				R.drawable.question_main_recordbtn,
				R.drawable.question_main_deletebtn, });

		gridView.setNumColumns(4);
		adapter = new ImageAdapter(this, images);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				// save
				case 0:
					// Save checks the cursor end offset rather than the text length, while the
					// other checks use the length.
					if (editText.getSelectionEnd() > 6 || isSelectImage1
							|| isSelectImage2 || isRecord) {
						saveFeedback();
						Toast.makeText(CSFactory.getCurContext(),
								getString(R.string.save_successfully),
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(CSFactory.getCurContext(),
								getString(R.string.text_no_message),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// image
				case 1:
					Log.e("===feedback===", new StringBuilder(
							String.valueOf(position)).toString());
					// The picked image is meant to be written to tempFile, passed as EXTRA_OUTPUT,
					// and the empty file is created first so the destination exists.
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");

					// Choosing a slot also flips the counter ahead of the result: picking for slot
					// 1 leaves it at 1, and onActivityResult reads that 1 to fill image1.
					if (Conts.fileNum_feedback == 0) {
						tempFile = new StringBuffer().append(CSFactory.feedbackPath)
								.append(String.valueOf(feedbackId))
								.append("_feedback_picture1.jpg").toString();
						Conts.fileNum_feedback = 1;
					} else if (Conts.fileNum_feedback == 1) {
						tempFile = new StringBuffer().append(CSFactory.feedbackPath)
								.append(String.valueOf(feedbackId))
								.append("_feedback_picture2.jpg").toString();
						Conts.fileNum_feedback = 0;
					}
					Log.e("===tempFile===", new StringBuilder(
							String.valueOf(tempFile)).toString());
					File mSampleFile;
					try {
						mSampleFile = new File(tempFile);
						mSampleFile.createNewFile();
					} catch (Exception e) {
						Log.e("Error", e.getMessage(), e);
						return;
					}

					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mSampleFile));
					intent.putExtra("outputFormat", "JPEG");

					startActivityForResult(
							Intent.createChooser(intent, "Select Photo"),
							SELECT_PICTURE);
					break;
				// record
				case 2:
					Log.e("===position===", new StringBuilder(
							String.valueOf(position)).toString());
					// RecordActivity gets the feedback ID so it can name the audio file; isRecord
					// tells it a recording already exists.
					intent = new Intent();
					intent.putExtra("flag", "feedback");
					intent.putExtra("Id", feedbackId);
					if (isRecord) {
						intent.putExtra("isRecord", true);
					}
					intent.setClass(CSFactory.getCurContext(),
							RecordActivity.class);
					startActivityForResult(intent, MYRECORD);
					break;
				// clear
				case 3:
					Log.e("===position===", new StringBuilder(
							String.valueOf(position)).toString());

					// Only the first listener acts; the cancel listener is empty, so dismissing
					// leaves the text as it is.
					CSFactory.showDialog(
							CSFactory.getCurContext(),
							null,
							"Delete Text",
							true,
							true,
							false,
							R.string.cfmText,
							R.string.cancelText,
							0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// After the text is reset to the default string, the cursor is
									// placed at its end, offset 4.
									editText.setText(R.string.defaultText);
									editText.setSelection(4);
								}
							},
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}, null);

					break;
				}
			}
		});

		submit = findViewById(R.id.question_main_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.getSelectionEnd();

				// isCanSubmit is true only after mHandler case 2 has seen content. saveFeedback
				// must run first so the uploader finds the relative names set.
				if (isCanSubmit) {
					saveFeedback();
					new FeedbackUpLoader().execute((Void) null);
				}
			}
		});

		back = findViewById(R.id.question_main_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				float textNum = editText.getText().length();
				Log.e("back======", new StringBuilder(
						String.valueOf(isSelectImage1)).append("  ")
						.append(isSelectImage2).append("  ")
						.append(isRecord).toString());
				// With content present, the dialog offers save and close, close without saving, or
				// stay; with none it closes at once.
				if (textNum > 6 || isSelectImage1 || isSelectImage2 || isRecord) {

					CSFactory.showDialog(
							CSFactory.getCurContext(),
							"Kindly Reminder",
							"Save or not?",
							true,
							true,
							true,
							R.string.bt_ok,

							R.string.bt_no,
							R.string.bt_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									saveFeedback();
									setResult(RESULT_OK);
									finish();
								}
							},
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									finish();
								}
							},
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});

				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS makes the toggle hide the keyboard only if it was not forced open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public void setImages(int[] images) {
		this.images = images;
	}

	/**
	 * Builds the grid cells. Position 3 is a TextView, not an image, so it can show the remaining
	 * character count.
	 */
	class ImageAdapter extends BaseAdapter {

		int[] mImages;
		Context mContext;

		public ImageAdapter(Context c, int[] images) {
			mContext = c;

			mImages = images;
		}

		public int getCount() {
			return mImages.length;
		}

		public Object getItem(int position) {
			return mImages[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// The TextView is also stored in m_textNum, which the text watcher and recording
			// result update. Until this cell is drawn, m_textNum is null.
			if (position == 3) {
				TextView tv = new TextView(mContext);
				tv.setTextSize(16);
				tv.setTextColor(Color.BLACK);
				v = m_textNum = tv;

				m_textNum.setText("136");
				m_textNum.setGravity(Gravity.CENTER);
				m_textNum
						.setBackgroundResource(R.drawable.question_main_deletebtn);
			} else {
				ImageView im = new ImageView(mContext);
				im.setImageResource(mImages[position]);
				v = im;
			}

			return v;

		}

	}

	/**
	 * Only RESULT_OK results are handled. Any of them ends by asking mHandler to recompute the
	 * submit state.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			if (requestCode == SELECT_PICTURE) {

				Log.e("Conts.fileNum_feedback",
						new StringBuilder(String.valueOf(Conts.fileNum_feedback))
								.toString());
				if (data != null) {

					String description = data.getStringExtra("description");
					// The counter was flipped before the picker opened, so 0 here means slot 2 was
					// just picked and 1 means slot 1.
					if (Conts.fileNum_feedback == 0) {

						image2.setImageDrawable(Drawable
								.createFromPath(tempFile));
						picture2Description = description;
						isSelectImage2 = true;
					} else if (Conts.fileNum_feedback == 1) {
						image1.setImageDrawable(Drawable
								.createFromPath(tempFile));
						picture1Description = description;
						isSelectImage1 = true;
					}

					int maxLength = Conts.TEXT_MAX;

					String addImage = getResources().getString(
							R.string.addImage);

					// The marker is appended only if it fits within TEXT_MAX and is not already in
					// the text. A second picture therefore adds no second marker.
					if (editText.getText().length() + addImage.length() <= maxLength) {
						String temp = new StringBuffer().append(
								editText.getText()).append(addImage).toString();
						if (!editText.getText().toString().contains(addImage)) {

							editText.setText(temp);
							editText.setSelection(editText.getText().length());
						}
					}
				}
			}

			if (requestCode == MYRECORD) {

				if (data != null) {
					if (data.getBooleanExtra("isDelete", false)) {
						// Child 2 is the record cell's ImageView, so the cast holds; its icon
						// shows whether a recording exists.
						isRecord = false;

						((ImageView) gridView.getChildAt(2)).setImageResource(R.drawable.question_main_recordbtn);
					} else {
						isRecord = true;
						((ImageView) gridView.getChildAt(2)).setImageResource(R.drawable.question_main_recordoverbtn);

						int maxLength = Conts.TEXT_MAX;

						String addAudio = getResources().getString(
								R.string.addAudio);

						if (editText.getText().length() + addAudio.length() <= maxLength) {
							String temp = new StringBuffer().append(
									editText.getText()).append(addAudio)
									.toString();
							if (!editText.getText().toString()
									.contains(addAudio)) {

								editText.setText(temp);
								editText.setSelection(editText.getText()
										.length());

								// setText has already fired the watcher, and this sets the same
								// remaining count again from the new length.
								m_textNum.setText(String.valueOf(Conts.TEXT_MAX
										- temp.length()));
							}
						}

					}

				}
			}

			if (requestCode == PICTURE1) {

				if (data != null) {
					boolean flag = data.getBooleanExtra("pictureDelete", false);
					Log.e("===flag===", new StringBuilder(String.valueOf(flag))
							.toString());
					// Deleting slot 1 sets the counter to 0 so the next pick refills slot 1;
					// deleting slot 2 below sets 1 for slot 2.
					if (flag) {
						Log.e("===PICTURE1===", "PICTURE1");
						isSelectImage1 = false;
						Conts.fileNum_feedback = 0;
						image1.setImageDrawable(null);
					}
				}
			}

			if (requestCode == PICTURE2) {

				if (data != null) {
					boolean flag = data.getBooleanExtra("pictureDelete", false);
					Log.e("===flag===", new StringBuilder(String.valueOf(flag))
							.toString());
					if (flag) {
						Log.e("===PICTURE2===", "PICTURE2");
						isSelectImage2 = false;
						Conts.fileNum_feedback = 1;
						image2.setImageDrawable(null);
					}
				}
			}

			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * Runs on the main thread. Messages 1 and 3 show failure toasts; message 2 recomputes whether
	 * submit is allowed, using the same rule as saveFeedback.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(CSFactory.getCurContext(), "Fail to send Feedback.",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:

				float num = editText.getText().length();
				Log.e("===num===", new StringBuilder(String.valueOf(num))
						.toString());
				if (isSelectImage1 || isSelectImage2 || isRecord || num > 6) {
					submit.setBackgroundResource(R.drawable.btnbg);
					isCanSubmit = true;
				} else {
					submit.setBackgroundResource(R.drawable.unbtnbg);
					isCanSubmit = false;
				}
				break;
			case 3:

				Toast.makeText(CSFactory.getCurContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Uploads in a fixed order: picture1, picture2, audio, text, then the final submitquestion
	 * call. The first failure posts message 3 and returns with isUpload false, so the screen stays
	 * open and the user can retry.
	 */
	class FeedbackUpLoader extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			isUpload = false;
			m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.sending_text), true);
		}

		@Override
		protected Void doInBackground(Void... unused) {

			// Reads the file named by saveFeedback; the flag and the relative name are both set
			// there, so both must agree before upload.
			if (isSelectImage1) {
				String filePath = new StringBuffer().append(CSFactory.feedbackPath)
						.append(picture1FilePath).toString();
				Log.e("===filePath===", filePath);
				byte[] data = FileUtils.readFileByBytes(filePath);

				FormFile formFile = new FormFile(filePath, data,
						"picture1_file", null);
				
				// Each picture is sent as a multipart upload with the feedback ID, followed by a
				// form post with the ID, and both must succeed.
				if (HttpClient
						.upload("http://dev2.service.example/index.php?option=com_jbook&task=feedback_picture1_post",
								String.valueOf(feedbackId), formFile, true))
				{
					feedbackprocessflag = 0;

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("feedbackid", String
							.valueOf(feedbackId)));
					if (HttpClient.downLoad("http://dev2.service.example/index.php?option=com_jbook&task=feedback_picture1_post",
							params) == null)
					{
						mHandler.sendEmptyMessage(3);
						return null;
					}
				}
				else
				{
					mHandler.sendEmptyMessage(3);
					return null;
				}
			}

			if (isSelectImage2) {
				String filePath = new StringBuffer().append(CSFactory.feedbackPath)
						.append(picture2FilePath).toString();
				byte[] data = FileUtils.readFileByBytes(filePath);

				FormFile formFile = new FormFile(filePath, data,
						"picture2_file", null);

				if (HttpClient
						.upload("http://dev2.service.example/index.php?option=com_jbook&task=feedback_picture2_post",
								String.valueOf(feedbackId), formFile, true)) {
					feedbackprocessflag = 0;

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("feedbackid", String
							.valueOf(feedbackId)));
					// Only the picture2 post carries a description parameter.
					params.add(new BasicNameValuePair("picture2_desc",
							picture2Description));
					if (HttpClient.downLoad("http://dev2.service.example/index.php?option=com_jbook&task=feedback_picture2_post",
							params) == null)

					{

						mHandler.sendEmptyMessage(3);
						return null;
					}
				} else {
					mHandler.sendEmptyMessage(3);
					return null;
				}
			}

			if (isRecord) {
				Log.e("===isRecord===", new StringBuilder(
						String.valueOf(isRecord)).toString());
				String filePath = new StringBuffer().append(CSFactory.feedbackPath)
						.append(audioFilePath).toString();
				byte[] data = FileUtils.readFileByBytes(filePath);
				FormFile formFile = new FormFile(filePath, data, "audio_file",
						null);

				if (HttpClient
						.upload("http://dev2.service.example/index.php?option=com_jbook&task=feedback_audio_post", String
								.valueOf(feedbackId), formFile, true)) {
					feedbackprocessflag = 0;

				} else {
					mHandler.sendEmptyMessage(3);
					return null;
				}
			}

			String textMessage = editText.getText().toString();

			float textLength = editText.getText().length();
			Log.e("===textnum===", new StringBuilder(String.valueOf(textLength))
					.toString());
			// A media upload that succeeded sets the flag to 0, so the text is sent even when it
			// is 6 characters or fewer. For example, 3 characters with one picture are still
			// uploaded.
			if (textLength > 6 || feedbackprocessflag == 0) {
				String filePath = new StringBuffer().append(CSFactory.feedbackPath)
						.append(textFilePath).toString();
				// The text is written again before upload, so edits made after the last save are
				// included.
				FileUtils.saveFile(filePath, textMessage.getBytes());

				byte[] data = textMessage.getBytes();
				FormFile formFile = new FormFile(filePath, data, "text", null);

				if (HttpClient.upload("http://dev2.service.example/index.php?option=com_jbook&task=feedback_text_post",
						String.valueOf(feedbackId), formFile, true))
				{				
					feedbackprocessflag = 0;
				}
				else
				{
					mHandler.sendEmptyMessage(3);
					return null;
				}
			}

			// The final call uses the key feedbackId, while the picture posts use feedbackid. Its
			// non-null reply marks the whole entry as sent.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("feedbackId", String
					.valueOf(feedbackId)));

			if (HttpClient.downLoad("http://dev2.service.example/index.php?option=com_jbook&task=submitquestion", params) == null)

			{
				mHandler.sendEmptyMessage(3);
				return null;

			}

			isUpload = true;

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void unused) {

			// m_Dialog is nulled after dismissal so that it is not dismissed twice.
			if (m_Dialog != null) {
				m_Dialog.dismiss();
				m_Dialog = null;
			}

			// On failure the dialog closes, but the screen stays so the entry can be resubmitted.
			if (isUpload) {
				setResult(RESULT_OK);
				finish();
			}

		}
	}

	/**
	 * Background task to get the feedback ID
	 */
	class GetFeedbackId extends AsyncTask<Void, Void, Void> {
		// Each request keeps its own dialog: a retry starts before the failed request ends.
		private ProgressDialog m_Dialog;

		@Override
		protected void onPreExecute() {
			m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null, getString(R.string.creating_feedback_text), true);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// A parsed -1 is no ID: setFeedbackID keeps the current one, and it counts as a failure.
			InputStream is = HttpClient.downLoad(
					"http://dev2.service.example/index.php?option=com_jbook&task=getfeedbackid", params);
			// A null stream and a parsed -1 both send -1, which makes the handler count a failure
			// and possibly retry.
			if (is != null) {
				int id = PullXmlParse.getInstance().getFeedbackID(is);
				setFeedbackID(id);
				getFeedbackIdHandler.sendEmptyMessage(id != -1 ? 0 : -1);
							}
			else
			{
				getFeedbackIdHandler.sendEmptyMessage(-1);
			
			}

			Log.e("feedbackId=========", new StringBuilder(
					String.valueOf(feedbackId)).toString());
			return null;
		}

		/**
		 * Dismisses only this attempt's dialog; a retry started by the handler has already opened
		 * its own.
		 */
		@Override
		protected void onPostExecute(Void unused) {

			if (m_Dialog != null) {
				m_Dialog.dismiss();
				m_Dialog = null;
			}

		}
	}
}
