/*
 * Shows two tappable sections with titles and texts from string resources and routes each tap to
 * another screen: the track section to UvExposureActivity, the understand section to the skin type
 * result or its quiz, the left button to PrivacyActivity, and the title button to MainActivity.
 * Which skin type screen opens depends only on whether shared preferences hold a quiz result.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.util.Util;

public class LearnMoreActivity extends Activity implements View.OnClickListener{

	Button bottomLeftButton;
	Button bottomRightButton;
	ImageButton titleLeftButton;
	TextView titleText;
	LinearLayout trackLayout;
	TextView trackTitle;
	TextView trackText;
	LinearLayout understandLayout;
	TextView understandTitle;
	TextView understandText;
	
	/**
	 * Index of this screen's title in the screenTitlesArray resource.
	 */
	private static final int ACTIVITY_INDEX = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_more_layout);
		
		titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK); 
		titleText.setText(this.getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton = (ImageButton) this.findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) this.findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.privacy_string));
		bottomLeftButton.setOnClickListener(this);
		
		bottomRightButton = (Button) this.findViewById(R.id.bottomRightButton);
		// Only the left button is used on this screen, relabeled as the privacy link.
		bottomRightButton.setVisibility(View.GONE);
		
		trackTitle =  (TextView) this.findViewById(R.id.learnMoreTrackTitle);
		trackTitle.setText(getString(R.string.learnMoreTrackTitleString));
		
		trackText =  (TextView) this.findViewById(R.id.learnMoreTrackText);
		trackText.setText(getString(R.string.learnMoreTrackTextString));
		
		understandTitle =  (TextView) this.findViewById(R.id.learnMoreUnderstandTitle);
		understandTitle.setText(getString(R.string.learnMoreUnderstandTitleString));
		
		understandText =  (TextView) this.findViewById(R.id.learnMoreUnderstandText);
		understandText.setText(getString(R.string.learnMoreUnderstandTextString));
		
		// The whole section layouts take the clicks, so a tap on a section's area opens its
		// screen.
		trackLayout = (LinearLayout) this.findViewById(R.id.learnMoreTrackLayout);
		trackLayout.setOnClickListener(this);
		
		understandLayout = (LinearLayout) this.findViewById(R.id.learnMoreUnderstandLayout);
		understandLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.titleLeftMenuButton:
				Intent i = new Intent(this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing MainActivity in
				// the task, so this screen is not left on the back stack.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
				
			case R.id.bottomLeftButton:
				Intent openPA = new Intent(this, PrivacyActivity.class);
				startActivity(openPA);
				break;
				
			case R.id.learnMoreTrackLayout:
				Intent openUAA = new Intent(this, UvExposureActivity.class);
				startActivity(openUAA);
				break;
				
			case R.id.learnMoreUnderstandLayout:
				// A stored quiz result, 0 included, means the quiz has been done, so its result is
				// shown; without one the quiz opens instead.
				if(Util.getSharedPreferences(this).contains("skin_type_quiz_result")) {
					Intent openSKin = new Intent(this, SkinTypeActivity.class);
					startActivity(openSKin);
				}
				else {
					Intent openSkinQuiz = new Intent(this, SkinTypeQuizActivity.class);
					startActivity(openSkinQuiz);
				}
				break;
		}		
	}
}
