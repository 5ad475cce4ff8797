/*
 * Shows one skin analysis: an image that can be switched between its original and processed
 * versions, plus a risk title, text and color. onCreate reads an id, a type and an optional
 * Analysis from the intent. Without an Analysis it fetches one from the web service; with one, it
 * downloads that analysis's original image at once. Every download reports to the shared handler,
 * and currentlyDisplayedMode records which image was last requested. onClick uses analysisType to
 * decide whether each bottom button toggles the image, opens recommendations or goes back.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.ui.view.GestureImageView;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.SVConstants;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisCallDelegate;

public class AnalysisActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Both values index R.array.screenTitlesArray. onCreate sets the ACTIVITY_INDEX title first
	 * and then replaces it with the ARCHIVE_MODE_INDEX title, which is the one that stays on
	 * screen.
	 */
	private static final int ACTIVITY_INDEX = 15;
	private static final int ARCHIVE_MODE_INDEX = 16;
	
	/**
	 * Values of currentlyDisplayedMode. ORIGINAL_IMAGE means getImageUrl was last requested;
	 * PROCESSED_IMAGE means getProcessedImageURL was.
	 */
	private static final int ORIGINAL_IMAGE = 1;
	private static final int PROCESSED_IMAGE = 2;
	
	ImageButton titleLeftButton;
	ImageButton titleRightButton;
	TextView titleText;
	LinearLayout analysisRiskLayout;
	GestureImageView analysisImageView;
	TextView riskTitle;
	TextView riskTxt;
	ImageView riskSeverityImv;
	
	/**
	 * Indexed by the risk level (severity % 4), like risk_titles and risk_texts, so all three
	 * arrays must hold four entries. Levels 1 and 2 share the medium title and text but get yellow
	 * and orange respectively.
	 */
	int[] severity = new int[] {
			R.color.sv_green,
			R.color.sv_yellow,
			R.color.sv_orange,
			R.color.sv_red
	};
	
	private int[] risk_titles = new int[] {
		R.string.risk_low_title, 
		R.string.risk_medium_title,
		R.string.risk_medium_title,
		R.string.risk_high_title};
	
	private int[] risk_texts  = new int[] {
		R.string.risk_low, 
		R.string.risk_medium,
		R.string.risk_medium,
		R.string.risk_high};
	
	/**
	 * Filled from the intent extras. Bundle.getInt returns 0 for a missing key, so each stays 0
	 * when its extra is absent, and analysisType 0 makes the left button go back.
	 */
	int analysisId = 0;
	int analysisType = 0;
	
	/**
	 * Starts as PROCESSED_IMAGE, the image a fetch shows, so the first toggle press then downloads
	 * the original image; an analysis handed over in the intent shows its original image first.
	 */
	private int currentlyDisplayedMode = PROCESSED_IMAGE;
	
	protected Analysis currentlyDisplayedAnalysis;
	
	/**
	 * Receives the results of every ImageManager.downloadImage call. It is created in onCreate on
	 * the main thread, so handleMessage runs there and may touch views.
	 */
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.analysis_layout);
		
		if(getIntent().getExtras()!= null){
			analysisId = getIntent().getExtras().getInt(getString(R.string.analysis_id_param));
			analysisType = getIntent().getExtras().getInt(getString(R.string.analysis_title_param));
			currentlyDisplayedAnalysis = (Analysis) getIntent().getExtras().getSerializable(getString(R.string.image_bytes_extra));
		}
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		riskTitle = (TextView) findViewById(R.id.analysisRiskTitle);
		riskTxt = (TextView) findViewById(R.id.analysisRiskText);
		riskSeverityImv = (ImageView) findViewById(R.id.analysisRiskSeverityImv);
		
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);

		titleRightButton = (ImageButton) findViewById(R.id.titleRightMenuButton);
		titleRightButton.setVisibility(View.GONE);
		
		analysisRiskLayout = (LinearLayout) findViewById(R.id.analysisRiskLayout);

		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ARCHIVE_MODE_INDEX]);
		analysisRiskLayout.setVisibility(View.GONE);
		
		// The handler is built before analysisImageView is looked up. This works because every
		// download is started only after that lookup.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				//remove loading dialog
				ActivityUtils.hideWaitingDialog();
				
				// A message without a bitmap still clears the waiting dialog but leaves the
				// previous image on screen.
				if (msg.obj != null){					
					analysisImageView.setImageBitmap((Bitmap) msg.obj);
				}
				
				super.handleMessage(msg);
			}
			
		};

		analysisImageView = (GestureImageView) findViewById(R.id.analysisImageView);
		
		// Fetches only when the intent carried no analysis and the user may see one: the app is
		// paid, or the logged-in user still has free analyses left.
		if(currentlyDisplayedAnalysis == null && (Util.isAppPaid(this) || UserManager.getInstance(this).getLoggedUser().getFreeAnalyses() > 0)){
			
			ActivityUtils.showWaitingDialog(this);
			
			WebServiceManager.getInstance(this).fetchAnalysis(analysisId, UserManager.getInstance(this).getLoginToken(), new FetchAnalysisCallDelegate() {
				
				@Override
				public void unauthorized() {
					
					ActivityUtils.hideWaitingDialog();
					
					// A rejected login token ends this screen and clears the remembered-user flag,
					// so the login form is asked for again, then opens LoginActivity.
					AnalysisActivity.this.finish();
					UserManager.getInstance(getBaseContext()).setRememberedUser(false);
					Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));		
				}
				
				@Override
				public void onConnectionError(Throwable t) {
					
					ActivityUtils.hideWaitingDialog();
					
					ActivityUtils.showInfoAlert(R.string.error_no_internet, AnalysisActivity.this);
				}
				
				@Override
				public void onSuccess(Analysis a) {
					
					currentlyDisplayedAnalysis = a;
					
					// A processed image URL marks a finished analysis; the waiting dialog stays up
					// until the handler receives the downloaded bitmap, and goes at once without one.
					if (a.getProcessedImageURL() != null){
						
						ImageManager.getInstance(AnalysisActivity.this).downloadImage(a.getProcessedImageURL(), true, handler);
						
						// The modulo folds a non-negative severity into 0..3 for the three arrays.
						// For example, severity 6 gives level 2: the medium title and text, drawn
						// in orange.
						int riskLevel = (a.getSeverity() % 4);
						riskTitle.setText(risk_titles[riskLevel]); 
						riskTxt.setText(risk_texts[riskLevel]);
						riskSeverityImv.setBackgroundColor(getResources().getColor(severity[riskLevel]));
						
					}else{
						ActivityUtils.hideWaitingDialog();
						// A reply without an image but with a server message shows that message
						// and leaves the screen. Without a message, the screen simply stays empty.
						if (a.getMessage() != null){
							Toast.makeText(AnalysisActivity.this, a.getMessage(), Toast.LENGTH_LONG).show();
							
							onBackPressed();
						}
					}

				}
				
				@Override
				public void onError(Throwable t) {
					
					ActivityUtils.hideWaitingDialog();

					if (t!= null){
						ActivityUtils.showInfoAlert(t.getMessage(), AnalysisActivity.this);
					}
				}
			});
		}else{	
						
			try {
				// Shows the original image of the analysis from the intent. The mode changes only
				// if downloadImage returns without throwing.
				ImageManager.getInstance(AnalysisActivity.this).downloadImage(currentlyDisplayedAnalysis.getImageUrl(), true, handler);
				currentlyDisplayedMode = ORIGINAL_IMAGE;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
				
	}
					
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
				
			case R.id.bottomLeftButton : 							//analysis mode and archive mode
				
					// Type 1 toggles the image here, once an analysis is loaded, while type 2
					// toggles it on the right button; any other type makes this button go back.
					if (analysisType == SVConstants.ANALYSIS_FRESH_PROCESSED){	//analysis mode			
						// Each press requests the other image and flips the mode at once, before
						// the bitmap arrives. For example, ORIGINAL_IMAGE leads to a processed-URL
						// download and the mode becomes PROCESSED_IMAGE, so presses keep
						// alternating even while a download is pending.
						if (currentlyDisplayedAnalysis != null && currentlyDisplayedMode == ORIGINAL_IMAGE){
							
							ActivityUtils.showWaitingDialog(this);
							ImageManager.getInstance(this).downloadImage(currentlyDisplayedAnalysis.getProcessedImageURL(), true, handler);
							currentlyDisplayedMode = PROCESSED_IMAGE;
							
						}else if (currentlyDisplayedAnalysis != null && currentlyDisplayedMode == PROCESSED_IMAGE){
							
							ActivityUtils.showWaitingDialog(this);
							ImageManager.getInstance(this).downloadImage(currentlyDisplayedAnalysis.getImageUrl(), true, handler);
							currentlyDisplayedMode = ORIGINAL_IMAGE;
							
						}	
					}else{//archive mode
						
						onBackPressed();
					}
				break;

			case R.id.bottomRightButton :
				if (currentlyDisplayedAnalysis != null){
				
					if (analysisType == SVConstants.ANALYSIS_FRESH_PROCESSED){	//analysis mode			
						// Passes the Analysis object itself under the same image_bytes_extra key
						// that onCreate reads.
						Intent recommendationIntent = new Intent(this, RecommendationActivity.class);
						recommendationIntent.putExtra(this.getString(R.string.image_bytes_extra), currentlyDisplayedAnalysis);
						startActivity(recommendationIntent);
					}else if (analysisType == SVConstants.ANALYSIS_FROM_STUDY){				
						if (currentlyDisplayedMode == ORIGINAL_IMAGE){
							
							ActivityUtils.showWaitingDialog(this);
							ImageManager.getInstance(this).downloadImage(currentlyDisplayedAnalysis.getProcessedImageURL(), true, handler);
							currentlyDisplayedMode = PROCESSED_IMAGE;
							
						}else if (currentlyDisplayedMode == PROCESSED_IMAGE){
							
							ActivityUtils.showWaitingDialog(this);
							ImageManager.getInstance(this).downloadImage(currentlyDisplayedAnalysis.getImageUrl(), true, handler);
							currentlyDisplayedMode = ORIGINAL_IMAGE;
							
						}
					}
				}
				break;

			case R.id.titleLeftMenuButton : 
				
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task back to
					// the front and closes every activity above it, this one included.
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				
				break;
		}
		
	}	
	

	
}
