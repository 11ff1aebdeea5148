/*
 * Runs a full-screen camera screen in one of three modes, chosen by the static
 * ConstStrings.cameraFlag: "from_ask", "from_sentence" or any other value. onCreate reads the
 * target path, or a Question, from the launching intent's extras. initView then hands the matching
 * write path to the Preview view, which takes the picture. The orientation listener is registered
 * in onResume and removed in onPause, and it passes rotation codes to that same static preview.
 * After a shot, the use button does one of three things: renames the temp file and returns a
 * description, uploads the Question through QuestionUploader, or returns RESULT_OK; upload
 * progress and results come back through mHandler.
 */
package com.ralvetec.tiantian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.Preview;
import com.ralvetec.tiantian.conts.ConstStrings;
import com.ralvetec.tiantian.conts.MSG;
import com.ralvetec.tiantian.data.Question;
import com.ralvetec.tiantian.network.QuestionUploader;

import java.io.File;
import java.util.Formatter;
import java.util.List;

public class CameraActivity extends BaseActivity {
    /**
     * Static because the static sensorEventListener writes to it; it holds whichever preview the
     * latest initView found, until that screen is destroyed.
     */
    public static Preview preview;

    /**
     * Final path from the EXTRA_OUTPUT Uri in "from_ask" mode. The preview writes to filePathTemp,
     * which is this path plus ".temp", and the use button renames the temp file onto this one.
     */
    private String filePath;
    private String filePathTemp;
    /**
     * Path from the "output2" extra in the third mode. Its temp twin is the same string, so the
     * preview writes straight to the final path and nothing is renamed.
     */
    private String pictureQuestionPath;
    private String pictureQuestionPathTemp;
    private View menu;
    private View reviewBar;
    private Button cameraBtn;
    private Button cancelBtn;
    private Button retakeBtn;
    private Button useBtn;
    private EditText descriptionText;
    /**
     * Upload task for "from_sentence" mode. The sending dialog's cancel button cancels it and
     * clears this field.
     */
    QuestionUploader questionUploader;
    /**
     * Set when mHandler gets the pre-execute message and cleared when it gets the post-execute
     * one.
     */
    private Dialog sendingDialog;
    //传感器监听功能！！！！！！！！！
    private SensorManager mSensorManager;
    private static Sensor sensor;
    private String filename;
    /**
     * Set only in "from_sentence" mode, from the "question" extra. It supplies the picture's file
     * name and is the object handed to QuestionUploader.
     */
    private Question question = null;
    /**
     * Static listener, registered while the screen is resumed. It reads the orientation sensor's
     * azimuth, pitch and roll in degrees and keeps no reference to the activity.
     */
    private static SensorEventListener sensorEventListener = new SensorEventListener() {
        private float azimuth;
        private float pitch;
        private float roll;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            azimuth = event.values[0];
            pitch = event.values[1];
            roll = event.values[2];
            // Each branch needs both angles within 45 degrees of one pose, giving codes 1 to 4.
            // For example, roll 10 and pitch -80 give |10| < 45 and |-90 - (-80)| = 10 < 45, so
            // code 1. A phone lying flat, with pitch and roll near 0, misses all four branches and
            // sends no new code.
            if (Math.abs(roll) < 45 && Math.abs(-90 - pitch) < 45) {
                preview.setOrientation_rotate(1);
            } else if (Math.abs(90 - roll) < 45 && Math.abs(0 - pitch) < 45) {
                preview.setOrientation_rotate(2);
            } else if (Math.abs(-90 - roll) < 45 && Math.abs(0 - pitch) < 45) {
                preview.setOrientation_rotate(3);
            } else if (Math.abs(roll) < 45 && Math.abs(90 - pitch) < 45) {
                preview.setOrientation_rotate(4);
            }
        }
    };
    /**
     * Message codes: 1002 opens the sending dialog, 1003 closes it, 1000 stores credit and
     * finishes, 1 and 1005 report a failed send, and 1007 and 3 report a network error.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG.MSG_AsyncTask_PreExecute:
                    // Show "sending..." dialog
                    sendingDialog = CSFactory.showDialog(CSFactory.getCurContext(), null,
                            getString(R.string.sending_please_wait), true, false, false,
                            R.string.bt_cancel, 0, 0,
                            new DialogInterface.OnClickListener() {
                                // cancel button
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel sending question
                                    if (questionUploader != null) {
                                        // Nulling the field drops the cancelled task; the OK
                                        // button in the price dialog builds a new uploader on
                                        // every tap anyway.
                                        questionUploader.cancel(true);
                                        questionUploader = null;
                                    }
                                }
                            }, null, null);
                    break;
                case MSG.MSG_AsyncTask_PostExecute:
                    // The null check covers a post-execute message with no dialog open, and
                    // clearing the field stops a second message from dismissing again.
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    break;
                case MSG.MSG_UPLOAD_SUCCESSFUL: {
                    // Stores the logged-in user's credit as a string under "CREDIT" in the
                    // "SETTING_Infos" preferences (mode 0, private) before closing with RESULT_OK.
                    // commit writes synchronously on the UI thread.
                    SharedPreferences settings = getSharedPreferences(
                            "SETTING_Infos", 0);
                    settings.edit()
                            .putString(
                                    "CREDIT",
                                    String.valueOf(CSFactory.loginedUser
                                            .getCredit())).commit();
                    CameraActivity.this.setResult(RESULT_OK);
                    CameraActivity.this.finish();
                }
                break;
                case MSG.MSG_UPLOAD_FAILED:
                case 1:// send question fail
                    Toast.makeText(CSFactory.getCurContext(), "Fail to send question.", Toast.LENGTH_SHORT).show();
                    break;
                case MSG.MSG_NETWORK_ERROR: // network error
                case 3:
                    Toast.makeText(CSFactory.getCurContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView, so the layout is inflated into a window
        // that already hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The mode comes from the static flag, not the intent, so the caller must set it before
        // starting this screen. Each branch expects its own extra, and a missing bundle or extra
        // ends in a NullPointerException.
        if (ConstStrings.cameraFlag.equals("from_ask")) {
            filePath = ((Uri) bundle.get( MediaStore.EXTRA_OUTPUT)).getPath();
            filePathTemp = filePath + ".temp";
        }else if(ConstStrings.cameraFlag.equals("from_sentence")) {
            question=(Question)bundle.get("question");
            filename = question.getQuestion_picture1_file();
            // Plain concatenation with no separator added, so CSFactory.questionPath must already end
            // with one. filePath stays null in this mode.
            filePathTemp=new StringBuffer().append(CSFactory.questionPath).append(filename).toString();

        } else {
            pictureQuestionPath = ((Uri) bundle.get("output2")).getPath();
            pictureQuestionPathTemp = pictureQuestionPath;
        }
        // Must run after the paths above are set, because initView passes them to the preview.
        initView();
        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.tap_screen), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void onResume() {
        super.onResume();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The orientation sensor is looked up again on every resume. On a device without one,
        // nothing is registered and no rotation codes reach the preview.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            sensor = sensors.get(0);
            mSensorManager.registerListener(sensorEventListener,
                    sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        // onResume registers the listener again.
        mSensorManager.unregisterListener(sensorEventListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The static field would otherwise keep this screen's preview, and so the screen; a
        // camera screen opened meanwhile keeps its own.
        if (preview == findViewById(R.id.camera_preview))
            preview = null;
        super.onDestroy();
    }

    //初始化控件
    private void initView() {
        //预览
        preview = findViewById(R.id.camera_preview);
        // The first two modes both pass filePathTemp; they differ only in how onCreate built it.
        if (ConstStrings.cameraFlag.equals("from_ask")) {
            preview.setFilePath(filePathTemp);
        }else if(ConstStrings.cameraFlag.equals("from_sentence")){
            preview.setFilePath(filePathTemp);
        }else {
            preview.setFilePath(pictureQuestionPathTemp);
            Log.e("===preview===", pictureQuestionPathTemp + "");
        }
        //底部菜单
        menu = findViewById(R.id.camera_menu);
        //预览条
        reviewBar = findViewById(R.id.camera_previewbar);


        cameraBtn = findViewById(R.id.camera_camerabtn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.takePicture();
                if (ConstStrings.OrientationFlag) {//如果手机满足最小横屏度，隐藏拍摄界面底部菜单，展现预览栏
                    menu.setVisibility(View.INVISIBLE);
                    reviewBar.setVisibility(View.VISIBLE);
                    // The description is cleared so text typed for an earlier shot is not returned
                    // with this one.
                    descriptionText.setText("");
                }
            }
        });
        cancelBtn = findViewById(R.id.camera_canclebtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_OK with no data intent, the same result code the use
                // button returns.
                CameraActivity.this.setResult(RESULT_OK);
                CameraActivity.this.finish();
            }
        });
        retakeBtn = findViewById(R.id.camera_retakebtn);
        retakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is stopped only if Preview's running flag says it is running, then
                // restarted and the flag set, which keeps the flag in step with the camera. The
                // keyboard is hidden in case the description field had focus.
                if (preview.isPreviewRunning()) {
                    preview.getMCamera().stopPreview();
                }
                preview.getMCamera().startPreview();
                preview.setPreviewRunning(true);
                menu.setVisibility(View.VISIBLE);
                reviewBar.setVisibility(View.INVISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(CameraActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(descriptionText.getWindowToken(), 0);
            }
        });
        useBtn = findViewById(R.id.camera_usebtn);
        // In "from_sentence" mode the use button turns into a "Check" button with its own
        // background.
        if(ConstStrings.cameraFlag.equals("from_sentence")){
            useBtn.setBackgroundResource(R.drawable.sentence_usebtn);
            useBtn.setText("Check");
        }
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstStrings.cameraFlag.equals("from_ask")) {
                    File from = new File(filePathTemp);
                    File to = new File(filePath);
                    // Moves the shot from the ".temp" path onto the caller's EXTRA_OUTPUT path,
                    // then returns the typed description in the result intent.
                    from.renameTo(to);

                    Intent intent = new Intent();
                    intent.putExtra("description", descriptionText.getText().toString());
                    CameraActivity.this.setResult(RESULT_OK, intent);
                    CameraActivity.this.finish();
                } else if(ConstStrings.cameraFlag.equals("from_sentence")){
                    AlertDialog.Builder builder= new AlertDialog.Builder(CSFactory.getCurContext());

                    float price = 1f;
                    Formatter formatter = new Formatter();
                    // Shows the price to two decimals; 1f becomes "$1.00". Formatter uses the
                    // default locale, so the decimal separator can differ.
                    formatter.format("%.2f", price);
                    builder.setTitle(getString(R.string.Price) + ":" + "$" + formatter.toString());
                    builder.setMessage(getString(R.string.It_will_be_answered));

                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // A new uploader is built for each confirmation. It reports
                                    // through mHandler, whose success case stores the credit and
                                    // finishes this screen.
                                    questionUploader = new QuestionUploader(mHandler,
                                            question);
                                    questionUploader.execute((Void) null);
                                }
                            });
                    // The negative button only closes the dialog; the screen's state is left as it
                    // was.
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                }else {
                    // Third mode: the preview has already written to the "output2" path, so
                    // finishing with RESULT_OK is enough.
                    Intent intent = new Intent();
                    CameraActivity.this.setResult(RESULT_OK, intent);
                    CameraActivity.this.finish();
                }
            }
        });
        // Assigned after the camera button's listener is set up; that listener reads descriptionText
        // only on click, by which time this has run.
        descriptionText = findViewById(R.id.camera_edittext);
        descriptionText.setVisibility(View.INVISIBLE);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("meditText", "meditText");
                reviewBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The centre key takes a picture; other keys, back among them, keep their usual handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                preview.takePicture();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change delivered here shows the review bar, even if no picture has
        // been taken yet.
        reviewBar.setVisibility(View.VISIBLE);
        Log.e("========", "configchange");
        super.onConfigurationChanged(newConfig);
    }
}
