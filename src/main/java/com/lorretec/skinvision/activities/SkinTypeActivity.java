/*
 * Shows the skin type result that the quiz saved. onCreate reads the launch mode from the intent
 * and the total score from shared preferences. giveAdviseBasedOnScore then maps that score to one
 * of six sets of description, image and advice. The mode decides whether the bottom button reads
 * Done and returns to MainActivity, or reads Retake and starts SkinTypeQuizActivity.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.util.Util;

public class SkinTypeActivity extends Activity implements View.OnClickListener{
    /**
     * Index of this screen's title in screenTitlesArray.
     */
    private static final int ACTIVITY_INDEX = 9;
    /**
     * Launch modes passed in the skin_taken_mode extra; SkinTypeQuizActivity sends 1 after the
     * quiz finishes.
     */
    private static final int SKIN_QUIZ_FRESH_TAKEN = 1;
    private static final int SKIN_QUIZ_OLD_TAKEN = 2;

    TextView titleText;
    ImageButton titleLeftButton;
    Button bottomLeftButton;
    Button bottomRightButton;

    TextView descriptionTv, preventionTv;
    ImageView skinTypeImg;
    int QUIZ_TAKEN_MODE = 0;
    int skinTypeQuizResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_type_layout);

        if(getIntent().getExtras() != null){
            // If extras exist but lack skin_taken_mode, getInt returns 0, which matches neither
            // mode and so acts like the old-result case: the button shows Retake.
            QUIZ_TAKEN_MODE = getIntent().getExtras().getInt("skin_taken_mode");
        }
        else {
            QUIZ_TAKEN_MODE = SKIN_QUIZ_OLD_TAKEN;
        }

        // Defaults to 0 when no quiz result was saved, which falls into the first band.
        skinTypeQuizResult = Util.getSharedPreferences(SkinTypeActivity.this).getInt("skin_type_quiz_result", 0);

        descriptionTv = (TextView)findViewById(R.id.skinTypeDescription);
        preventionTv = (TextView)findViewById(R.id.skinTypePreventionsTV);
        skinTypeImg = (ImageView)findViewById(R.id.skinTypeImg);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setTextColor(Color.BLACK);
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
        titleLeftButton = (ImageButton)findViewById(R.id.titleLeftMenuButton);
        titleLeftButton.setOnClickListener(this);

        bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
        bottomLeftButton.setVisibility(View.GONE);

        bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
        // The label chosen here must agree with the branch onClick takes for the same mode.
        if(QUIZ_TAKEN_MODE == SKIN_QUIZ_FRESH_TAKEN){
            bottomRightButton.setText(getString(R.string.done_string));
        }
        else{
            bottomRightButton.setText(getString(R.string.retake_test_string));
        }
        bottomRightButton.setOnClickListener(this);

        giveAdviseBasedOnScore();
    }

    /**
     * Scores fall into bands of six: up to 6, 7 to 12, 13 to 18, 19 to 24, 25 to 30, and above 30.
     * Each band picks index 0 to 5 of both string arrays and the matching drawable; a score of 14,
     * for example, picks index 2. Both arrays need six entries.
     */
    private void giveAdviseBasedOnScore(){
        String[] firstAdvice = getResources().getStringArray(R.array.skinTypeDiagnostics);
        String[] secondAdvice = getResources().getStringArray(R.array.skinTypeAdvises);

        if(skinTypeQuizResult <= 6){
            descriptionTv.setText(firstAdvice[0]);
            skinTypeImg.setImageResource(R.drawable.ic_skin_type_1);
            // The advice text is parsed as HTML, the description is not.
            preventionTv.setText(Html.fromHtml(secondAdvice[0]));
        }
        else if(skinTypeQuizResult <= 12){
            descriptionTv.setText(firstAdvice[1]);
            skinTypeImg.setImageResource(R.drawable.ic_skin_type_2);
            preventionTv.setText(Html.fromHtml(secondAdvice[1]));
        }
        else if(skinTypeQuizResult <= 18){
            descriptionTv.setText(firstAdvice[2]);
            skinTypeImg.setImageResource(R.drawable.ic_skin_type_3);
            preventionTv.setText(Html.fromHtml(secondAdvice[2]));
        }
        else if(skinTypeQuizResult <= 24){
            descriptionTv.setText(firstAdvice[3]);
            skinTypeImg.setImageResource(R.drawable.ic_skin_type_4);
            preventionTv.setText(Html.fromHtml(secondAdvice[3]));
        }
        else if(skinTypeQuizResult <= 30){
            descriptionTv.setText(firstAdvice[4]);
            skinTypeImg.setImageResource(R.drawable.ic_skin_type_5);
            preventionTv.setText(Html.fromHtml(secondAdvice[4]));
        }
        else {
            descriptionTv.setText(firstAdvice[5]);
            skinTypeImg.setImageResource(R.drawable.ic_skin_type_6);
            preventionTv.setText(Html.fromHtml(secondAdvice[5]));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titleLeftMenuButton:
                Intent intent = new Intent(SkinTypeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.bottomRightButton:
                // A fresh result returns to MainActivity with CLEAR_TOP; otherwise the quiz starts
                // again on top of this screen.
                if(QUIZ_TAKEN_MODE == SKIN_QUIZ_FRESH_TAKEN){
                    Intent intent2 = new Intent(SkinTypeActivity.this, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
                else{
                    Intent intent3 = new Intent(SkinTypeActivity.this, SkinTypeQuizActivity.class);
                    startActivity(intent3);
                }
                break;
        }
    }
}
