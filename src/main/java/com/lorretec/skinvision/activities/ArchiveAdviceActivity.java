/*
 * Shows one archived analysis passed in through the intent: its creation time, a reminder text and
 * swatch color chosen by severity, the stored advice, and a thumbnail of the mole. onCreate reads
 * the Analysis first and leaves at once if there is none, then fills the views. The thumbnail and
 * swatch are filled later, when ImageManager delivers the bitmap to a Handler. The bottom right
 * button opens the full analysis by its id.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.SVConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ArchiveAdviceActivity extends Activity implements View.OnClickListener{

	Button bottomLeftButton;
	Button bottomRightButton;
	ImageButton titleLeftButton;
	TextView titleText;
	TextView archiveDate;
	TextView archiveAdvice1;
	TextView archiveAdvice2;
	String[] analysReminderOptions;
	ImageView recommendationMoleImg;
	ImageView recommendationMoleSeverity;
	/**
	 * Swatch colors indexed by severity modulo 4, in the order green, yellow, orange, red; a
	 * severity of 5 gives index 1, yellow.
	 */
	int[] severity = {R.color.sv_green, R.color.sv_yellow, R.color.sv_orange, R.color.sv_red};
	
	private static final int ACTIVITY_INDEX = 6;
	/**
	 * Set only from the intent extra in onCreate; every later method reads it, and onCreate
	 * returns before any view is touched when it is null.
	 */
	private Analysis displayedAnalysis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_advice_layout);
		
		if (getIntent().getExtras() != null) {
			displayedAnalysis = (Analysis)getIntent().getExtras().getSerializable(getString(R.string.image_bytes_extra));
		}
		// Covers both a missing extras bundle and an extra absent under that key; the return keeps
		// the view setup below from running on a screen that is already closing.
		if (displayedAnalysis == null) {
			Toast.makeText(this, "No analysis loaded. Sorry!", Toast.LENGTH_SHORT).show();
			this.onBackPressed();
			return;
		}
			
		titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK); 
		titleText.setText(this.getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton = (ImageButton) this.findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) this.findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.back_string));
		bottomLeftButton.setOnClickListener(this);
		
		bottomRightButton = (Button) this.findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.see_details_string));
		bottomRightButton.setOnClickListener(this);
		
		archiveDate = (TextView) this.findViewById(R.id.archiveAdviceDateTxt);
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// Formats as two-digit day, short month name, four-digit year, then 24-hour time, in the
		// device's time zone; the date view keeps its layout text when no creation time is stored.
		DateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
		inputFormat.setTimeZone(tz);
		if(displayedAnalysis.getCreatedAt()!=null)
			archiveDate.setText(inputFormat.format(displayedAnalysis.getCreatedAt()));
		
		analysReminderOptions = this.getResources().getStringArray(R.array.analysisReminderOptions);
		
		archiveAdvice1 = (TextView) this.findViewById(R.id.archiveAdviceArchiveAdviseTxt1);
		// The reminder is picked by the same severity modulo 4 as the swatch color and parsed as
		// HTML, so markup in the resource shows as formatting.
		archiveAdvice1.setText(Html.fromHtml(analysReminderOptions[displayedAnalysis.getSeverity()%4]));
		archiveAdvice2 = (TextView) this.findViewById(R.id.archiveAdviceArchiveAdviseTxt2);
		
		archiveAdvice2.setText(displayedAnalysis.getAdvice());
		
		recommendationMoleImg = (ImageView) this.findViewById(R.id.archiveAdviceMoleImg);
		recommendationMoleSeverity = (ImageView) this.findViewById(R.id.archiveAdviceSeverityImg);
		
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so handleMessage may set views directly.
		ImageManager.getInstance(this).downloadImage(displayedAnalysis.getImageUrl(), 100, 100, true, new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

				// A null bitmap leaves both thumbnail and swatch unset; the swatch color is only
				// applied together with the image.
				if(msg.obj!=null) {
					recommendationMoleImg.setImageBitmap((Bitmap)msg.obj);
					recommendationMoleSeverity.setBackgroundColor(getResources().getColor(severity[displayedAnalysis.getSeverity()%4]));
				}
				super.handleMessage(msg);
			}
		});
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		ActivityUtils.hideWaitingDialog();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.titleLeftMenuButton:
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		
			case R.id.bottomLeftButton:
				this.onBackPressed();
				break;
				
			case R.id.bottomRightButton:
				
				// AnalysisActivity receives only the analysis id and the ANALYSIS_FROM_STUDY title
				// flag, not the Analysis object itself.
				Intent intent = new Intent(this, AnalysisActivity.class);
				intent.putExtra(getString(R.string.analysis_id_param), displayedAnalysis.getAnalysisId());
				intent.putExtra(getString(R.string.analysis_title_param), SVConstants.ANALYSIS_FROM_STUDY);
                startActivity(intent);
				
                break;
			
		}		
	}

}
