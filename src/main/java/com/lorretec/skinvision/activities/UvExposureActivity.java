/*
 * Shows the UV index and advice for the device's current location. onCreate binds the views and
 * fills the fixed texts: title, today's date and source label. Each onResume checks the GPS
 * provider and either offers the location settings or asks MyLocation for a fix. From that fix the
 * code looks up a locality name and requests UV advice from the web service with the user's login
 * token. The UVCallDelegate callbacks then fill the advice texts and images, report errors, or
 * send the user back to login.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.UVResult;
import com.lorretec.skinvision.location.MyLocation;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.UVCallDelegate;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UvExposureActivity extends Activity implements View.OnClickListener{
	ImageView uvExposureLabel,uvExposureScale;
	ImageButton titleLeftButton;
	Button bottomLeftButton,bottomRightButton;
	TextView titleText;
	TextView dateTxt;
	TextView placeTxt;
	TextView uvTypeTxt;
	TextView adviseTxt;
	TextView sourceTxt;
	/**
	 * Eleven label images ordered by UV index, so entry n-1 belongs to a rounded index of n;
	 * uvIndexScale follows the same order and length.
	 */
	int[] exposureTypeLabel={
			R.drawable.ic_uvi_01,R.drawable.ic_uvi_02,R.drawable.ic_uvi_03,R.drawable.ic_uvi_04,
			R.drawable.ic_uvi_05,R.drawable.ic_uvi_06,R.drawable.ic_uvi_07,R.drawable.ic_uvi_08,
			R.drawable.ic_uvi_09,R.drawable.ic_uvi_10,R.drawable.ic_uvi_11
			};	
	int[] uvIndexScale={
			R.drawable.img_uv_scale_01,R.drawable.img_uv_scale_02,R.drawable.img_uv_scale_03,R.drawable.img_uv_scale_04,
			R.drawable.img_uv_scale_05,R.drawable.img_uv_scale_06,R.drawable.img_uv_scale_07,R.drawable.img_uv_scale_08,
			R.drawable.img_uv_scale_09,R.drawable.img_uv_scale_10,R.drawable.img_uv_scale_11
	};
	int[] uv_type_title={
			R.string.uv_title1,R.string.uv_title2,R.string.uv_title3,R.string.uv_title4,R.string.uv_title5
	};
	int[] uv_type_text={
			R.string.uv1,R.string.uv2,R.string.uv3,R.string.uv4,R.string.uv5
	};

	/**
	 * Picks the twelfth entry of screenTitlesArray as this screen's title.
	 */
	private static final int ACTIVITY_INDEX = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uv_exposure_layout);
		titleText=(TextView)findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton=(ImageButton)findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton=(Button)findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.back_string));
		bottomLeftButton.setOnClickListener(this);
		
		bottomRightButton=(Button)findViewById(R.id.bottomRightButton);	
		bottomRightButton.setText(getString(R.string.learn_more_string));
		bottomRightButton.setOnClickListener(this);
		
		uvExposureLabel=(ImageView)findViewById(R.id.uvIndexImageView);
		uvExposureScale=(ImageView)findViewById(R.id.uvIndexScaleImage);
		
		dateTxt=(TextView)findViewById(R.id.uvIndexDateTxt);
		Calendar cal = Calendar.getInstance();  
		TimeZone tz = cal.getTimeZone();
		// Formats as day, short month name and year in the device's default time zone; the leading
		// space on the next line separates it from the label before it.
		DateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		sdf.setTimeZone(tz);		
		dateTxt.setText(" "+sdf.format(new Date()));
		
		placeTxt=(TextView)findViewById(R.id.uvIndexPlaceTxt);
		
		sourceTxt=(TextView)findViewById(R.id.uvIndexSourceTxt);
		sourceTxt.setText("Source: TEMIS/KNMI");
		
		uvTypeTxt=(TextView)findViewById(R.id.uvIndexTypeTxt);
		
		adviseTxt=(TextView)findViewById(R.id.uvExposureAdvise);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityUtils.showWaitingDialog(UvExposureActivity.this);
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// The waiting dialog shown just above is hidden before the settings prompt so the two
		// don't overlap.
		if(!isGPSEnabled){
			ActivityUtils.hideWaitingDialog();
			showSettingsAlert();
		}   else {
	            final MyLocation myLocation = new MyLocation();
	            MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
	                @Override
	                public void gotLocation(final Location location){
	                    //Got the location.
	                	Geocoder geo=new Geocoder(UvExposureActivity.this, Locale.getDefault());
	                	List<Address> addresses;
						try {
							// Asks for at most one address. On IOException or an empty result the
							// place text stays unchanged, and the UV request below still goes out.
							addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
							if (addresses != null && addresses.size() > 0) {
								placeTxt.setText("in "+addresses.get(0).getLocality());
						    }
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Sends the request with the current time and the fix's coordinates. Every
						// outcome is handled in the delegate below, which hides the waiting dialog
						// except when onError gets a null message.
						WebServiceManager.getInstance(UvExposureActivity.this).getUvAdvice(UserManager.getInstance(UvExposureActivity.this).getLoginToken(), new Date(), location.getLatitude(), location.getLongitude(), new UVCallDelegate(){
	
							@Override
							public void unauthorized() {
								ActivityUtils.hideWaitingDialog();
								finish();
								UserManager.getInstance(getBaseContext()).setRememberedUser(false);
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.unauthorized_response_string),
										Toast.LENGTH_SHORT).show();
				                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							}
	
							@Override
							public void onConnectionError(Throwable error) {
								ActivityUtils.hideWaitingDialog();
								ActivityUtils.showInfoAlert(R.string.error_no_internet, UvExposureActivity.this);
							}
	
							@Override
							public void onSuccess(UVResult uv) {
								if(uv!=null){									
									uvTypeTxt.setText(uv.getTitle()==null? "-":uv.getTitle());
									String firstString = "Advice: ";
									String secondString=uv.getText()==null? "-":uv.getText();
									
									SpannableStringBuilder str=new SpannableStringBuilder(firstString+secondString);
									// "Advice: " is 8 characters long, so it is bold over 0–8. For
									// text "Wear a hat" the normal span then covers 8–18.
									str.setSpan(new StyleSpan(Typeface.BOLD), 0, firstString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
									str.setSpan(new StyleSpan(Typeface.NORMAL), firstString.length(), firstString.length() + secondString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
									adviseTxt.setText(str);
									// map the rounded UV index (1-based) to a 0-based image, capped at the last one
									uvExposureLabel.setImageResource(exposureTypeLabel[Math.min(Math.round(uv.getIndex())-1>=0 ? Math.round(uv.getIndex())-1:Math.round(uv.getIndex()), 10)]);
									// The scale image uses the same index as the label. Both
									// arrays hold eleven entries, so the cap at 10 keeps the
									// lookup in range.
									uvExposureScale.setImageResource(uvIndexScale[Math.min(Math.round(uv.getIndex())-1>=0 ? Math.round(uv.getIndex())-1:Math.round(uv.getIndex()),10)]);
									ActivityUtils.hideWaitingDialog();
								}else{
									Toast.makeText(UvExposureActivity.this, "No UV informations for your location!",Toast.LENGTH_SHORT).show();
									ActivityUtils.hideWaitingDialog();
			        				onBackPressed();
								}
							}
	
							@Override
							public void onError(String error) {
								if(error!=null){
									ActivityUtils.hideWaitingDialog();
									ActivityUtils.showInfoAlert(error, UvExposureActivity.this);
								}
							}
							
						});
	
		                // Stops location updates once the first fix has been used and the request
		                // has been made, so further fixes don't start more requests.
		                myLocation.stopUpdates();
					}
	            };
	            // Starts the asynchronous fix; all later work happens in gotLocation.
	            myLocation.getLocation(this, locationResult);
		}
	}
	
	/**
	 * Function to show settings alert dialog
	 * */
	public void showSettingsAlert(){
	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	    // Setting Dialog Title
	    alertDialog.setTitle("GPS is settings");
	 
	    // Setting Dialog Message
	    alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
	 
	    // On pressing Settings button
	    alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog,int which) {
	        // Opens the system location settings; the return is handled by onResume.
	        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        startActivity(intent);
	        }
	    });
	 
	    
	    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        // Cancelling only closes the dialog, so the screen keeps its fixed texts with no UV
	        // data until the next resume.
	        dialog.cancel();
	        }
	    });
	 
	    // Showing Alert Message
	    alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.titleLeftMenuButton:
	    	Intent intent =new Intent(UvExposureActivity.this,MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task, so the
			// menu button returns to it instead of stacking a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	      break;
	    case R.id.bottomLeftButton:
	        onBackPressed();
	      break;
	    case R.id.bottomRightButton:
	        Intent i=new Intent(UvExposureActivity.this, LearnMoreActivity.class);
			startActivity(i);
	      break;
		}
	}

}
