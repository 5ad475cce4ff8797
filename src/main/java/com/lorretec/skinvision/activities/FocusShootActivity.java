/*
 * Shows a static instructions screen whose only actions are Done, which goes back, and the title
 * button, which returns to MainActivity.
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

public class FocusShootActivity extends Activity implements View.OnClickListener{

	Button bottomLeftButton;
	Button bottomRightButton;
	ImageButton titleLeftButton;
	TextView titleText;
	
	/**
	 * Index of this screen's title in the screenTitlesArray resource.
	 */
	private static final int ACTIVITY_INDEX = 13;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_shoot_layout);
		
		titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK); 
		titleText.setText(this.getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton = (ImageButton) this.findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomRightButton = (Button) this.findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.done_string));
		bottomRightButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) this.findViewById(R.id.bottomLeftButton);
		// The left button is hidden and never given a listener, so onClick only has the title
		// button and Done to handle.
		bottomLeftButton.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.titleLeftMenuButton:
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
				
			case R.id.bottomRightButton:
				this.onBackPressed();
				break;
		}		
	}

}
