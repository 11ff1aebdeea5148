/*
 * Holds the app's shared static state and helpers: the logged-in user, the current context, the
 * storage folder paths, the tone image table and the application data object. init builds the
 * storage folders under external storage, fills the tone table and creates and initialises the
 * AppData, so it must run before any code reads toneMap or appData. release reads the stored
 * context, so setCurContext must have been called first. The other methods keep no state and only
 * build dialogs, test text with a regex or format the current clock time.
 */
package com.ralvetec.tiantian.control;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.activity.MainTabActivity;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSFactory {

    /**
     * Created when the class loads, so it is not null unless reassigned, and it is shared by every
     * caller.
     */
    public static User loginedUser = new User();

    /**
     * Set only through the synchronized setter; release needs it to be non-null.
     */
    private static Context ctxCur = null;
    public static AppData appData;

    public static SaudioRecorder m_recorder;
    public static MainTabActivity mainTabActivity = null;
    private static UpdateService updateService;

    /**
     * All four paths are computed once when the class loads and end with a separator, so callers
     * append a name directly; for example, voicePath + "HSK" names the HSK subfolder.
     */
    public static final String voicePath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "ChineseLearning" + File.separator + "voice" + File.separator;

    public static final String questionPath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "ChineseLearning" + File.separator + "question" + File.separator;

    public static final String teacherPath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "ChineseLearning" + File.separator + "teacher" + File.separator;

    public static final String feedbackPath = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "ChineseLearning" + File.separator + "feedback" + File.separator;

    public static Handler bctRecordHandler, searchRecordHandler;
    public static Map<String, Integer> toneMap;
    public static File fileMedia, fileQuestion, fileFeedback;
    public static MusicPlay mMusicPlay;

    /**
     * Each folder is created only when it is missing, so repeated calls leave existing files
     * alone. Being synchronized on the class, two threads can't interleave it.
     */
    public synchronized static void init(Context ctx) {
        File sampleDir = Environment.getExternalStorageDirectory();
        String filePath = sampleDir.getAbsolutePath() + File.separator + "ChineseLearning";
        File dir = new File(filePath);
        // mkdir makes one level and its result is ignored; the mkdirs calls below would create any
        // missing parents anyway.
        if (!dir.exists()) dir.mkdir();

        // These File handles stay in the static fields for other code to use.
        fileMedia = new File(voicePath);
        fileQuestion = new File(questionPath);
        fileFeedback = new File(feedbackPath);

        if (!fileMedia.exists()) {
            fileMedia.mkdirs();
        }
        if (!fileQuestion.exists()) {
            fileQuestion.mkdirs();
        }
        if (!fileFeedback.exists()) {
            fileFeedback.mkdirs();
        }

        // Seven subfolders of the voice folder, one per name below, are created the same way.
        File fileMediaSub = new File(voicePath + "full_pinyin");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }
        fileMediaSub = new File(voicePath + "BCT_I");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }
        fileMediaSub = new File(voicePath + "BCT_I_S");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }
        fileMediaSub = new File(voicePath + "BCT_II");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }
        fileMediaSub = new File(voicePath + "BCT_II_S");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }
        fileMediaSub = new File(voicePath + "HSK");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }
        fileMediaSub = new File(voicePath + "zh-CHS");
        if (!fileMediaSub.exists()) {
            fileMediaSub.mkdirs();
        }

        // A fresh map is built on each call. A key is two digits a and b, each from 1 to 5, and
        // maps to drawable tone_a_b, for 25 entries; for example, "23" maps to tone_2_3. Any key
        // outside that set gives null from get.
        toneMap = new HashMap<String, Integer>();
        toneMap.put("11", R.drawable.tone_1_1);
        toneMap.put("12", R.drawable.tone_1_2);
        toneMap.put("13", R.drawable.tone_1_3);
        toneMap.put("14", R.drawable.tone_1_4);
        toneMap.put("15", R.drawable.tone_1_5);
        toneMap.put("21", R.drawable.tone_2_1);
        toneMap.put("22", R.drawable.tone_2_2);
        toneMap.put("23", R.drawable.tone_2_3);
        toneMap.put("24", R.drawable.tone_2_4);
        toneMap.put("25", R.drawable.tone_2_5);
        toneMap.put("31", R.drawable.tone_3_1);
        toneMap.put("32", R.drawable.tone_3_2);
        toneMap.put("33", R.drawable.tone_3_3);
        toneMap.put("34", R.drawable.tone_3_4);
        toneMap.put("35", R.drawable.tone_3_5);
        toneMap.put("41", R.drawable.tone_4_1);
        toneMap.put("42", R.drawable.tone_4_2);
        toneMap.put("43", R.drawable.tone_4_3);
        toneMap.put("44", R.drawable.tone_4_4);
        toneMap.put("45", R.drawable.tone_4_5);
        toneMap.put("51", R.drawable.tone_5_1);
        toneMap.put("52", R.drawable.tone_5_2);
        toneMap.put("53", R.drawable.tone_5_3);
        toneMap.put("54", R.drawable.tone_5_4);
        toneMap.put("55", R.drawable.tone_5_5);

        appData = new AppData(ctxCur);
        // The database is set up right after construction, before init returns.
        appData.initDatabase();

    }

    // bind service
    public static void startService(Context context) {
        // BIND_AUTO_CREATE starts UpdateService if it isn't running and keeps it alive while it is
        // bound.
        Intent updateIntent = new Intent(context, UpdateService.class);
        context.bindService(updateIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A single shared connection whose callbacks ignore the binder, so binding only keeps the
     * service running.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Synchronized on the class, like the getter and init, so a context set on one thread is seen
     * by another thread reading through getCurContext.
     */
    synchronized public static void setCurContext(Context ctx) {
        ctxCur = ctx;
    }

    synchronized public static Context getCurContext() {
        return ctxCur;
    }

    /**
     * Ends the app: it asks the activity manager to restart the package, then kills the current
     * process, so nothing after the call runs. ctxCur must be set, or the call throws
     * NullPointerException.
     */
    @SuppressWarnings("deprecation")
    public static void release() {
        ActivityManager am = (ActivityManager) ctxCur
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        am.restartPackage(ctxCur.getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 进度框
     */
    public static ProgressDialog createProgressDialog(Context cx,
                                                      String title, String message, boolean indeterminate) {
        // ProgressDialog.show builds and shows the dialog at once; the caller keeps the returned
        // dialog so it can dismiss it.
        return ProgressDialog.show(cx, title, message,
                indeterminate);
    }

    /**
     * Builds and shows an alert at once. A null title or message becomes an empty string. Each of
     * the three buttons is added only when its flag is true and its listener is non-null, so a
     * true flag with a null listener drops that button. The text arguments are string resource
     * ids.
     */
    public final static Dialog showDialog(Context cx, String title,
                                          String msg, boolean hasConfirm, boolean hasCancel,
                                          boolean hasNeutral, int cfmText, int cancelText,
                                          int neutralText, DialogInterface.OnClickListener cfmListener,
                                          DialogInterface.OnClickListener cancelListener,
                                          DialogInterface.OnClickListener neutralListener) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        if (title == null) {
            builder.setTitle("");
        } else {
            builder.setTitle(title);
        }
        if (msg == null) {
            builder.setMessage("");
        } else {
            builder.setMessage(msg);
        }

        if (hasConfirm && cfmListener != null) {
            builder.setPositiveButton(cfmText, cfmListener);
        }
        if (hasCancel && cancelListener != null) {
            builder.setNeutralButton(cancelText, cancelListener);
        }
        if (hasNeutral && neutralListener != null) {
            builder.setNegativeButton(neutralText, neutralListener);
        }
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Returns true when the text has at least one digit anywhere; for example, "abc3" gives true
     * and "abc" gives false. Because . does not match line terminators, text that spans lines
     * fails, so "a\n1" gives false. A null argument throws NullPointerException.
     */
    public static boolean hasDigit(String content) {
        boolean flag = false;
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches())
            flag = true;
        return flag;
    }

    /**
     * 返回当前时间
     */
    public static String getCurrentTime() {
        // A new formatter is made on each call with the default locale; it gives 24-hour time with
        // two-digit fields.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * 返回最后更新时间
     */
    public static String getUpdateTime() {
        // Uses a 12-hour clock with an AM/PM marker whose text follows the default locale,
        // followed by day, month and year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a dd-MM-yyyy");
        return dateFormat.format(new Date());
    }

    /**
     * 返回当前年份
     */
    public static String getCurrentYear() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        return dateFormat.format(new Date());
    }

    /**
     * 返回当前月份
     */
    public static String getCurrentMonth() {
        // "M" gives the month number without padding, such as 3, while the "dd" in getCurrentDay
        // pads it, such as 07.
        SimpleDateFormat dateFormat = new SimpleDateFormat("M");
        return dateFormat.format(new Date());
    }

    /**
     * 返回当前日期
     */
    public static String getCurrentDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        return dateFormat.format(new Date());
    }

    /**
     * 获取本地语言
     */
    public static String getLocaleLanguage() {
        // Returns only the language code of the default locale, such as "zh" or "en", without a
        // region.
        return Locale.getDefault().getLanguage();
    }

}
