/*
 * Shows a fixed privacy notice: the text comes from a string resource with HTML markup, links in
 * it are made clickable, and the user can leave through the back button or the title button that
 * returns to the main screen.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorretec.skinvision.R;

public class PrivacyActivity extends Activity implements android.view.View.OnClickListener{
	
	/**
	 * Index into the screenTitlesArray resource that selects this screen's title.
	 */
	private static final int ACTIVITY_INDEX = 8;
	
	Button bottomLeftButton;
	Button bottomRightButton;
	
	TextView dateUpdatedTv;
	TextView privacyText;
	TextView titleText;
	ImageButton titleLeftButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_layout);
		
		dateUpdatedTv = (TextView) findViewById(R.id.privacyDateUpdatedTV);
		dateUpdatedTv.setText("Updated September 25th, 2012");
		
		privacyText = (TextView) findViewById(R.id.privacyText);
		privacyText.setText(Html.fromHtml(getString(R.string.privacyContentString)));
		// Runs after the HTML conversion so that detected web, email, phone and map links are
		// added on top of the styled text.
		Linkify.addLinks(privacyText,Linkify.ALL);
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.back_string));
		bottomLeftButton.setOnClickListener(this);
		bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
		// This screen uses only the left bottom button, and GONE also removes the right button's
		// layout space.
		bottomRightButton.setVisibility(Button.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.bottomLeftButton:
			onBackPressed();
			break;
		case R.id.titleLeftMenuButton:
			Intent intent = new Intent(this, MainActivity.class);
			// If MainActivity is already in the task, every activity above it, including this one,
			// is closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		
		}
		
	}

}
