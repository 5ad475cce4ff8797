/*
 * Shows a tutorial screen with a black title taken from index 14 of the title array and a single
 * Done button. The title's left menu button returns to the main screen, and Done acts like the
 * system back key.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorretec.skinvision.R;

public class MoveScaleTutActivity extends Activity implements View.OnClickListener {

	private static final int ACTIVITY_INDEX = 14;
	Button bottomLeftButton, bottomRightButton;
	TextView titleText;
	ImageButton titleLeftButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_scale_tut_layout);
		
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.done_string));
		bottomRightButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setVisibility(View.GONE);
	}
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
			case R.id.titleLeftMenuButton:
				intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing main screen in this task and
				// brings that screen to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.bottomRightButton:
				// Returns to the previous screen instead of starting a new one.
				onBackPressed();
				break;	
		}
	}
}
