/*
 * Runs an eight-question skin type quiz that Gson loads from a raw JSON resource. Each Next tap
 * adds the index of the chosen answer to totalPoints and calls showNextQuestion. That method
 * either shows the next question in the shared answers list or, once all eight are shown, saves
 * the total to shared preferences and opens SkinTypeActivity in fresh mode. Next stays disabled
 * until an answer row is tapped, so every question must be answered before moving on.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.data.SkinTypeAnswer;
import com.lorretec.skinvision.data.SkinTypeQuestion;
import com.lorretec.skinvision.ui.adapters.AnswersListAdapter;
import com.lorretec.skinvision.util.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Skin type quiz
 */
public class SkinTypeQuizActivity extends Activity implements View.OnClickListener{
    /**
     * Number of questions asked and the progress bar maximum; the JSON must hold at least this
     * many questions.
     */
    private static final int MAX_NUMBER_OF_QUESTIONS = 8;
    private static final int ACTIVITY_INDEX = 17;

    TextView titleText;
    ImageButton titleLeftButton;
    Button bottomLeftButton;
    Button bottomRightButton;

    TextView questionNbTxt, questionTxt;
    ListView answersListView;
    AnswersListAdapter listAdapter;
    ProgressBar progressBar;
    SkinTypeQuestion[] questions;
    /**
     * Backing list of the adapter, refilled in place for each question so the adapter keeps the
     * same list object.
     */
    ArrayList<String> elements = new ArrayList<>();

    /**
     * currentProgress counts questions already shown, selectedPoints is the tapped answer position
     * or -1 when nothing is chosen, and totalPoints is the running score.
     */
    private int currentProgress = 0, selectedPoints = -1, totalPoints = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_type_quiz_layout);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
        titleLeftButton = (ImageButton)findViewById(R.id.titleLeftMenuButton);
        titleLeftButton.setOnClickListener(this);

        bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
        bottomLeftButton.setText(getString(R.string.back_string));
        bottomLeftButton.setOnClickListener(this);

        bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
        bottomRightButton.setText(getString(R.string.next_string));
        bottomRightButton.setOnClickListener(this);

        questionNbTxt = (TextView)findViewById(R.id.skinQuizProgressTxt);
        questionTxt = (TextView)findViewById(R.id.skinQuizQuestionTxt);
        answersListView = (ListView)findViewById(R.id.skinQuizAnswersList);
        listAdapter = new AnswersListAdapter(SkinTypeQuizActivity.this, elements);
        answersListView.setAdapter(listAdapter);

        progressBar = (ProgressBar)findViewById(R.id.skinQuizProgressBar);
        progressBar.setMax(MAX_NUMBER_OF_QUESTIONS);

        // Questions must be loaded before the first one is shown, since showNextQuestion indexes
        // into questions.
        buildQuestionsList();
        showNextQuestion();

        answersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bottomRightButton.setEnabled(true);
                // An answer's score is its zero-based position in the list, so the first answer is
                // worth 0 and the fourth is worth 3.
                selectedPoints = position;
                // Clears the checkmark on every visible row before marking the tapped one; the
                // casts need each row to be a LinearLayout whose first child is the ImageView.
                for(int i=0;i< parent.getChildCount();i++) {
                    LinearLayout ll = (LinearLayout) parent.getChildAt(i);
                    ImageView iv = (ImageView) ll.getChildAt(0);
                    iv.setImageResource(R.drawable.ic_checkmark_off);
                }

                LinearLayout ll = (LinearLayout) view;
                ImageView iv = (ImageView) ll.getChildAt(0);
                iv.setImageResource(R.drawable.ic_checkmark_on);
            }
        });
    }

    private void buildQuestionsList(){
        totalPoints = 0;
        Gson gson = new Gson();
        String json = null;
        try{
            json = Util.loadFileContentFromRaw(SkinTypeQuizActivity.this, R.raw.skintypequestions);
        }
        catch(IOException e){}

        questions = gson.fromJson(json, SkinTypeQuestion[].class);
    }

    private void showNextQuestion(){
        selectedPoints = -1;
        bottomRightButton.setEnabled(false);

        if(currentProgress < MAX_NUMBER_OF_QUESTIONS){
            bottomRightButton.setEnabled(false);
            questionTxt.setText(questions[currentProgress].getQuestion_text());
            elements.clear();

            for(SkinTypeAnswer a : questions[currentProgress].getAnswers()){
                elements.add(a.getAnswer_text());
            }

            listAdapter.resetItemState();
            listAdapter.notifyDataSetChanged();

            // Incremented after the question is displayed, so the label and progress bar show a
            // one-based count, e.g. 1 of 8 for the first question.
            currentProgress++;
            progressBar.setProgress(currentProgress);
            questionNbTxt.setText(String.format(getString(R.string.quiz_progress_string),
                    currentProgress, MAX_NUMBER_OF_QUESTIONS));
        }
        else{ // end of quiz
            SharedPreferences prefs = Util.getSharedPreferences(SkinTypeQuizActivity.this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("skin_type_quiz_result", totalPoints);
            // apply writes asynchronously; on platforms that lack it, the NoSuchMethodError falls
            // back to the synchronous commit.
            try{
                prefsEditor.apply();
            }
            catch(NoSuchMethodError n){
                prefsEditor.commit();
            }

            Intent intent = new Intent(SkinTypeQuizActivity.this, SkinTypeActivity.class);
            intent.putExtra("skin_taken_mode", 1); // fresh taken
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titleLeftMenuButton:
                Intent intent = new Intent(SkinTypeQuizActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.bottomLeftButton:
                // Back leaves the quiz screen instead of stepping back one question.
                onBackPressed();
                break;
            case R.id.bottomRightButton:
                // Keeps the -1 no-selection marker out of the score.
                if(selectedPoints != -1){
                    totalPoints += selectedPoints;
                }
                showNextQuestion();
                break;
        }
    }
}
