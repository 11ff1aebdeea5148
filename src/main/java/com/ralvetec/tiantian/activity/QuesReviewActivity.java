/*
 * Shows a stored question for review: the learner's Chinese text and recorded audio, an example
 * sentence, the question text, up to two images, and the question audio with its length. onCreate
 * takes the Question from the "question" extra and creates one MusicPlay rooted at
 * CSFactory.questionPath. initData then loads every optional file into fields, and initView copies
 * them into the views, treating null fields as absent. Both play buttons share that single player
 * but keep separate toggle flags, and the player lives until onDestroy releases it.
 */
package com.ralvetec.tiantian.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.FileUtils;
import com.ralvetec.tiantian.control.MusicPlay;
import com.ralvetec.tiantian.data.Question;

import java.util.ArrayList;

public class QuesReviewActivity extends BaseActivity {
    private ImageView m_question_image1,m_question_image2,m_question_audio,m_mylearning_voice;
    private TextView m_question_content,m_voice_time,m_learning_sentence,m_learning_content;
    private String question_content, question_audio, learning_content,learning_sentence;
    private String voice_time;
    private Button backBtn;
    private Drawable question_image1,question_image2;
    private Question question;
    private MusicPlay mMusicPlay;
    /**
     * One-entry lists handed to the shared player; an empty list means the question has no such
     * audio, and the click handlers check for that before playing.
     */
    private ArrayList<String> userAudioFileNameList = new ArrayList<String>();
    private ArrayList<String> questionAudioFileNameList = new ArrayList<String>();
    private Button playBtn;
    /**
     * Each flag is true when the next tap on its button should start playback and false when the
     * tap should pause.
     */
    private boolean isUserAudioPlay, isQuestionAudioPlay;

   
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_review);
        isUserAudioPlay = true;
        isQuestionAudioPlay = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The question is required, since initData reads from it directly.
            question = (Question) bundle.get("question");
        }
        // Created before initData because initData uses it to measure the question audio length.
        mMusicPlay = new MusicPlay(getApplicationContext(), CSFactory.questionPath);

        initData();
        initView();
    }

    public void initData() {
        // learning_content comes straight from the Question; the other fields stay null unless
        // their file name is non-empty.
        learning_content = question.getCn();
        
        //用户语音
        String audio = question.getUser_audio_file(); 
        if (audio != null && !"".equals(audio)) {
            userAudioFileNameList.add(audio);
        }
        //详细造句
        String sentence_file = question.getUser_sentence_file();
        if (sentence_file != null && !"".equals(sentence_file)) {
            // File names are relative; each is resolved by prefixing CSFactory.questionPath, so
            // the sentence text is read from that folder.
            learning_sentence = FileUtils.readFileStr(CSFactory.questionPath + sentence_file);
        }
        
        //text
        String text_file = question.getQuestion_text_filename();
        if (text_file != null && !"".equals(text_file)) {
            question_content = FileUtils.readFileStr(CSFactory.questionPath + text_file);
        }

        //image
        String image1_file = question.getQuestion_picture1_file();
        if (image1_file != null && !"".equals(image1_file)) {
            question_image1 = Drawable.createFromPath(CSFactory.questionPath
                    + image1_file);
        }
        String image2_file = question.getQuestion_picture2_file();
        if (image2_file != null && !"".equals(image2_file)) {
            question_image2 = Drawable.createFromPath(CSFactory.questionPath
                    + image2_file);
        }
        String question_audio_file = question.getQuestion_audio_file();
        if (question_audio_file != null && !"".equals(question_audio_file)) {
            // question_audio only marks that audio exists; initView uses it to choose between the
            // measured length and "0s".
            question_audio = question_audio_file;
            questionAudioFileNameList.add(question_audio_file);
            // The list must be set on the player before getTime, so the length refers to this
            // file.
            mMusicPlay.setmMusicList(questionAudioFileNameList);
            // The length is divided by 1000 and suffixed with "s"; for example, a value of 2500
            // becomes "2.5s" and 3000 becomes "3.0s".
            voice_time = new StringBuffer().append(mMusicPlay.getTime() / 1000f ).append("s").toString();
        }

    }

    private void initView() {

        m_learning_content = findViewById(R.id.review_text1);
        if (learning_content != null) {
            m_learning_content.setText(learning_content);
        }
        //点击播放用户语音
        m_mylearning_voice = findViewById(R.id.review_voice);
        m_mylearning_voice.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                
                // Shows a short message instead of playing when no user recording name was stored.
                if(userAudioFileNameList.size() == 0){
                    Toast.makeText(CSFactory.getCurContext(), "have no userAudio", Toast.LENGTH_SHORT).show( );
                }else{
                    if(isUserAudioPlay){
                        // Setting the list on each start switches the shared player away from
                        // whichever audio the other button last loaded.
                        mMusicPlay.setmMusicList(userAudioFileNameList);
                        mMusicPlay.playMusic();
                        isUserAudioPlay = false;                 
                    }else{
                        mMusicPlay.pauseMusic();
                        isUserAudioPlay = true;
                    }                
                }
            }
        });
        
        //详细造句
        m_learning_sentence = findViewById(R.id.review_text2);
        if (learning_sentence != null) {
            // Html.fromHtml renders the label in brown before the sentence; without a sentence,
            // the same label is followed by " No Sentence".
            m_learning_sentence.setText(Html.fromHtml("<font color=#8B4513>“详细” 造句：</font>"+ learning_sentence));
        }else {
            m_learning_sentence.setText(Html.fromHtml("<font color=#8B4513>“详细” 造句：</font>"+ " No Sentence"));
        } 
        
        m_question_content = findViewById(R.id.review_text3);
        if (question_content != null) {
            m_question_content.setText(question_content);
        }
        
        m_question_image1 = findViewById(R.id.review_image1);
        if (question_image1 != null) {
            // An image that was not set or failed to load keeps the layout's default background.
            m_question_image1.setBackgroundDrawable(question_image1);
        }
        
        m_question_image2 = findViewById(R.id.review_image2);
        if (question_image2 != null) {
            m_question_image2.setBackgroundDrawable(question_image2);
        }
    
        m_question_audio = findViewById(R.id.review_audio);
        
        m_voice_time = findViewById(R.id.review_time);
        // Without question audio, voice_time was never assigned, so a fixed "0s" is shown instead.
        if (question_audio != null) {
            m_voice_time.setText(voice_time);
        }else{//若没有录音，则显示为0s
            m_voice_time.setText("0s");
        }
    
        backBtn = findViewById(R.id.review_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty intent with RESULT_OK tells the caller the review was closed.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        
        //详细问题录音播放
        playBtn = findViewById(R.id.review_play);
    
        playBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
    
                if(questionAudioFileNameList.size() == 0){
                    Toast.makeText(CSFactory.getCurContext(), "have no questionAudio", Toast.LENGTH_SHORT).show( );
                }else{            
                    // Same start/pause toggle as the user audio button, but driven by
                    // isQuestionAudioPlay and the question audio list.
                    if(isQuestionAudioPlay){
                        mMusicPlay.setmMusicList(questionAudioFileNameList);
                        mMusicPlay.playMusic();
                        isQuestionAudioPlay = false;                
                    }else{
                        mMusicPlay.pauseMusic();
                        isQuestionAudioPlay = true;
                    }            
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only here and not in onPause, so the player and any loaded audio persist while
        // the activity is stopped.
        if (mMusicPlay != null) {
          mMusicPlay.releaseMusic();
          mMusicPlay = null;
        }
    }
}
