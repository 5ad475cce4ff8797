/*
 * Shows the photo saved as temp_img.png in the app's files directory, rotated 90 degrees, in a
 * gesture view where the user can move and scale it. The archive button crops the visible part to
 * a centred square of at most 500 pixels, attaches metadata from the original file bytes, posts it
 * to the web service and opens the recommendation screen with the returned Analysis. The activity
 * also hosts an upgrade flow: the upgrade dialog starts an in-app purchase tagged with payload "1"
 * or "2", and the inner purchase observer, registered only between onStart and onStop, turns a
 * completed purchase into a server payment call, a success dialog and a paid app state. A second
 * analysis path shows a step-by-step progress dialog and polls the server until the analysis is no
 * longer "pending".
 */
package com.lorretec.skinvision.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.billing.BillingService;
import com.lorretec.skinvision.billing.Consts;
import com.lorretec.skinvision.billing.PurchaseObserver;
import com.lorretec.skinvision.billing.ResponseHandler;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.ui.view.GestureImageView;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.SVConstants;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisNoStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisCallDelegate;
import com.lorretec.skinvision.webservice.delegates.PaymentCallDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.sanselan.util.IOUtils;

public class MoveScaleActivity extends Activity implements View.OnClickListener {

	public static final String 	TAG = "MoveScale-Billing";

	/**
	 * Product ids passed to requestPurchase; the yearly id is sent with payload "2" and the
	 * three-month id with payload "1", and onPurchaseStateChange maps the payload back to months
	 * and amount.
	 */
	private static final String ONE_YEAR_ITEM_ID		= "skinvisionplan2";
	private static final String THREE_MONTHS_ITEM_ID 	= "skinvisionplan1";
	
	/**
	 * Dialog ids handled by onCreateDialog; each selects a title and message pair for
	 * createDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	
	/**
	 * Index into screenTitlesArray that selects this screen's title, so 5 picks the sixth entry.
	 */
	private static final int ACTIVITY_INDEX = 5; 	

	TextView			titleText;
	ImageButton			titleLeftButton;
	ImageButton			titleRightButton;
	Button				bottomLeftButton;
	Button				bottomRightButton;
	GestureImageView	takenImageView;
	/**
	 * Dialogs are kept in fields so that onClick, onResume, the purchase callbacks and the timer
	 * thread can check and dismiss them later.
	 */
	private Dialog 		upgradeDialog;
	Dialog 				sendingDialog;
	Dialog 				successfullDialog;
	
	private Button 		cancelDialogBtn;
	private LinearLayout  buyMonthlySubscription;
	private LinearLayout  buyYearlySubscription;
	private BillingService mBillingService;
	private Handler mHandler;
	
	Uri 	mImageCaptureUri1 = null;
	
	/**
	 * Raw bytes of temp_img.png; they stay null if reading fails, and they are later passed to
	 * toByteBitmapExif along with the cropped bitmap.
	 */
	byte[] imageData;

	private SVPurchaseObserver 	mSvPurchaseObserver;
	/**
	 * Views inside the sending dialog; they stay null until showSendingProgressDialog inflates it,
	 * so updateImageUploadProgress can only run after that.
	 */
	TextView sendingImageText, analysingText;
	ImageView sendingImageCheckmark, analysingCheckmark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_scale_layout);
		
		// Stays null when the file cannot be read, in which case the image view is left without a
		// bitmap.
		Bitmap rotatedImage = null;
		// load the captured image and rotate it for display
		File imgFile = new File(this.getFilesDir(), "temp_img.png");
		try {			
			// An IOException is swallowed here, which leaves imageData null and skips decoding
			// below.
			imageData = IOUtils.getFileBytes(imgFile);
		} catch (IOException e) {}
		
		if(imageData != null) {
			Bitmap imgOriginal = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		
			rotatedImage = Util.rotateImage(imgOriginal, 90.0f);
		}
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleRightButton = (ImageButton) findViewById(R.id.titleRightMenuButton);
		// The right title button is made visible here; its click opens the tutorial screen.
		titleRightButton.setVisibility(View.VISIBLE);
		bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
		bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
		
		// Must run after the findViewById calls above, because it sets the icon and texts on those
		// buttons.
		setButtonsForNewAppType();		
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);

		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		bottomLeftButton.setOnClickListener(this);
		bottomRightButton.setOnClickListener(this);
		
		takenImageView = (GestureImageView) findViewById(R.id.takenImageView);
		if(rotatedImage != null) takenImageView.setImageBitmap(rotatedImage);
		
		// The Handler is created on the UI thread, so it is bound to the main looper; it is handed
		// to the purchase observer.
		mHandler = new Handler();
		mSvPurchaseObserver = new SVPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
	}

	private void setButtonsForNewAppType() {
		titleLeftButton.setImageResource(R.drawable.ic_menu_retake);
		bottomLeftButton.setText(getString(R.string.retake_string));
		bottomRightButton.setText(getString(R.string.archive_string));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration here and unregistration in onStop keep billing responses routed to this
		// activity only while it is visible.
		if(mSvPurchaseObserver != null)
			ResponseHandler.register(mSvPurchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mSvPurchaseObserver != null)
			ResponseHandler.unregister(mSvPurchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The billing service was given this activity as context in onCreate, so it is unbound
		// when the activity is destroyed.
		if(mBillingService != null)
			mBillingService.unbind();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes a sending dialog left open when the user comes back to this screen, for example
		// after the analysis screen was started from it.
		if(sendingDialog != null && sendingDialog.isShowing())
			sendingDialog.dismiss();
	}

	private void showUpgradeDialog() {		
		// Support is checked for the "subs" type, while the purchase buttons below request the
		// "inapp" type.
		if (!mBillingService.checkBillingSupported("subs")) {
			Toast.makeText(this, "SUBSCRIPTIONS NOT SUPPORTED BY YOUR DEVICE!", Toast.LENGTH_SHORT).show();
		}else{
			// A new dialog is built on every call; its three controls route their clicks to this
			// activity's onClick.
			upgradeDialog = new Dialog(this, R.style.DialogTheme);
			upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.upgrade_sv_dialog, null, false);
			upgradeDialog.setContentView(v);
			buyMonthlySubscription = (LinearLayout) v.findViewById(R.id.buyMonthlySubscription);
			buyMonthlySubscription.setOnClickListener(this);
			buyYearlySubscription = (LinearLayout) v.findViewById(R.id.buyYearlySubscription);
			buyYearlySubscription.setOnClickListener(this);
			cancelDialogBtn = (Button) v.findViewById(R.id.upgradeSVDialogCancelBtn);
			cancelDialogBtn.setOnClickListener(this);
			upgradeDialog.setCancelable(true);
			upgradeDialog.show();
		}
	}

	private void showSendingProgressDialog() {
		sendingDialog = new Dialog(this, R.style.DialogTheme);
		sendingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sending_image_dialog, null, false);
		sendingDialog.setContentView(v);

		final ImageView imageView = (ImageView) v.findViewById(R.id.sdImV);
		// The animation resource is set as the background so that getBackground returns the
		// AnimationDrawable that the cast below expects.
		imageView.setBackgroundResource(R.anim.animation_feedback);
		final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();

		sendingImageText = (TextView) v.findViewById(R.id.sdTv1);
		analysingText = (TextView) v.findViewById(R.id.sdTv3); 		

		sendingImageCheckmark = (ImageView) v.findViewById(R.id.sdIv1);
		analysingCheckmark = (ImageView) v.findViewById(R.id.sdIv3);

		sendingDialog.setCancelable(true);

		// The frame animation starts only once the dialog is on screen and is stopped on dismiss,
		// so it does not keep running after the dialog closes.
		sendingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {				
				frameAnimation.start();
			}
		});

		sendingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				frameAnimation.stop();
			}
		});
		sendingDialog.show();
	}
	
	/**
	 * Shows a confirmation for about 3000 ms, then on the UI thread marks the app as paid and
	 * dismisses the dialog.
	 */
	private void showSuccessfullUpgradeDialog() {
		successfullDialog = new Dialog(this, R.style.DialogTheme);
		successfullDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.upgrade_successfull_dialog, null, false);
		successfullDialog.setContentView(v);
		successfullDialog.setCancelable(true);
		successfullDialog.show();
		
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
				} finally {
					// Placed in finally so that the paid state is applied even if the sleep is
					// interrupted; runOnUiThread is needed because this code runs on the timer
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							setAppStateAsPaid();
							if (successfullDialog != null && successfullDialog.isShowing())successfullDialog.dismiss();
						}
					});
				}
			}
		};

		timer.start();
	}	

	@SuppressLint("NewApi")
	private void updateImageUploadProgress(int step) {
		switch (step) {
		case 0:
			sendingImageText.setText(getString(R.string.sending_image_string) + "...");
			sendingImageCheckmark.setImageResource(R.drawable.ic_checkmark_off);
			sendingImageText.setTextColor(Color.BLACK);					
			break;
		case 1:
			sendingImageText.setText(R.string.sending_image_string);
			sendingImageCheckmark.setImageResource(R.drawable.ic_checkmark_on);
			sendingImageText.setTextColor(Color.DKGRAY);
			analysingText.setText(getString(R.string.analysing_string) + "...");
			analysingCheckmark.setImageResource(R.drawable.ic_checkmark_off);
			analysingText.setTextColor(Color.BLACK);
			break;
		case 2:			
			analysingText.setText(R.string.analysing_string);
			analysingCheckmark.setImageResource(R.drawable.ic_checkmark_on);
			analysingText.setTextColor(Color.DKGRAY);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen and returns to the camera; FLAG_ACTIVITY_SINGLE_TOP reuses a camera
		// instance that is already on top instead of creating a new one.
		finish();
		Intent goToCameraActivity = new Intent(this, CameraActivity.class);
		goToCameraActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(goToCameraActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftMenuButton:
			// A paid app clears the stack back to MainActivity, while a free app returns to the
			// camera the same way the back button does.
			if (Util.isAppPaid(this)) {
				Intent goToMainActivity = new Intent(this, MainActivity.class);
				goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToMainActivity);
			} else {
				finish();
				Intent goToCameraActivity = new Intent(this, CameraActivity.class);
				goToCameraActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(goToCameraActivity);
			}
			break;
		case R.id.titleRightMenuButton:
			Intent intent = new Intent(this, MoveScaleTutActivity.class);
			this.startActivity(intent);
			break;
		case R.id.upgradeSVDialogCancelBtn:
			// This button exists only inside the upgrade dialog, so a click on it means
			// showUpgradeDialog has already assigned upgradeDialog.
			if(upgradeDialog.isShowing())upgradeDialog.dismiss();
			break;
			
		case R.id.buyMonthlySubscription:	
			// The third argument is the developer payload that comes back in
			// onPurchaseStateChange; "1" selects the three-month plan there.
			if(!mBillingService.requestPurchase(THREE_MONTHS_ITEM_ID, "inapp", "1")){
				Toast.makeText(this, "IN APP PURCHASES NOT SUPPORTED BY YOUR DEVICE!", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.buyYearlySubscription:
			// Payload "2" is mapped to the twelve-month plan in onPurchaseStateChange.
			if(!mBillingService.requestPurchase(ONE_YEAR_ITEM_ID, "inapp", "2")){
				Toast.makeText(this, "IN APP PURCHASES NOT SUPPORTED BY YOUR DEVICE!", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.bottomLeftButton:
			finish();
			Intent goToCameraActivity = new Intent(this, CameraActivity.class);
			goToCameraActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(goToCameraActivity);
			break;

		case R.id.bottomRightButton:
			uploadImageToServerForFreeVersion();
			break;
		default:
			break;
		}

	}

	private void uploadImageToServerForFreeVersion() {	
		if(takenImageView.isDrawingCacheEnabled() == false) takenImageView.setDrawingCacheEnabled(true);
		InputStream st = null;
		try{
			// Crops the part of the image the user has framed, squares it and shrinks it, then
			// builds the upload stream from toByteBitmapExif using the original file bytes. If any
			// step throws, st stays null and the post below still runs with it.
			Bitmap temp = takenImageView.getCurrentlyDisplayedPart();
			
			temp = get500SquareResized(temp);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			temp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			st = new ByteArrayInputStream(ImageManager.getInstance(this).toByteBitmapExif(temp, imageData));
		
		}catch(Exception e){e.printStackTrace();}
				

		// The waiting dialog is hidden in every delegate branch except onError with a null
		// message.
		ActivityUtils.showWaitingDialog(this);
		WebServiceManager.getInstance(this).postAnalysisNoStudy(st, UserManager.getInstance(this).getLoginToken(),new CreateAnalysisNoStudyCallDelegate() {

			@Override
			public void unauthorized() {
				// On an unauthorized response the screen closes, the remembered login is cleared
				// and the login screen is started.
				ActivityUtils.hideWaitingDialog();
				finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}

			@Override
			public void onConnectionError(Throwable connectionError) {
				ActivityUtils.hideWaitingDialog();
				ActivityUtils.showInfoAlert( R.string.error_no_internet,MoveScaleActivity.this);
			}

			@Override
			public void onSuccess(Analysis result) {
				ActivityUtils.hideWaitingDialog();
				// The returned Analysis is passed to the recommendation screen as an extra under
				// the image_bytes_extra key.
				final Intent advice = new Intent(MoveScaleActivity.this, RecommendationActivity.class);
				advice.putExtra(getString(R.string.image_bytes_extra), result);
				startActivity(advice);
			}

			@Override
			public void onError(String errorMessage) {
				if (errorMessage != null) {
					ActivityUtils.hideWaitingDialog();
					ActivityUtils.showInfoAlert(errorMessage, MoveScaleActivity.this);
				}
			}
		});
	}	

	private void analyzeImageForPaidVersion() {
		if(takenImageView.isDrawingCacheEnabled() == false) takenImageView.setDrawingCacheEnabled(true);
		// Uses the step-by-step sending dialog instead of the waiting dialog, and sets step 0
		// before the image is prepared.
		showSendingProgressDialog();

		InputStream st = null;
		updateImageUploadProgress(0);
		try{
			Bitmap temp = takenImageView.getCurrentlyDisplayedPart();
			
			temp = get500SquareResized(temp);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			temp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			st = new ByteArrayInputStream(ImageManager.getInstance(this).toByteBitmapExif(temp, imageData));
		
		}catch(Exception e){
			// On failure the exception message is shown and st stays null, and the post below
			// still runs.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}	

		WebServiceManager.getInstance(this).postAnalysisNoStudy(st, UserManager.getInstance(this).getLoginToken(), new CreateAnalysisNoStudyCallDelegate() {

			@Override
			public void unauthorized() {
				ActivityUtils.hideWaitingDialog();
				finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}

			@Override
			public void onConnectionError(Throwable connectionError) {
				ActivityUtils.hideWaitingDialog();
				ActivityUtils.showInfoAlert( R.string.error_no_internet, MoveScaleActivity.this);
			}

			@Override
			public void onSuccess(final Analysis analysys) {
				// The upload was accepted, so sending is marked done and analysing becomes the
				// active step.
				updateImageUploadProgress(1);
				Thread timerThread = new Thread(new Runnable() {
					public void run() {
						try {
							// keep polling while the analysis is still pending
							if(analysys.getStatus().equals("pending")) {
								// Polling starts only if the upload's status is "pending". Each
								// successful fetch that is still "pending" issues another fetch
								// with the same delegate, so the chain pending, pending, done ends
								// in one sendIntent call. A non-pending status on upload opens the
								// analysis screen at once.
								WebServiceManager.getInstance(MoveScaleActivity.this).fetchAnalysis(analysys.getAnalysisId(),
										UserManager.getInstance(MoveScaleActivity.this).getLoginToken(), 
										new FetchAnalysisCallDelegate() {

											@Override
											public void unauthorized() {

											}

											@Override
											public void onConnectionError(Throwable connectionError) {

											}

											@Override
											public void onSuccess(Analysis responseObject) {
												if(responseObject.getStatus().equals("pending")) {
													WebServiceManager.getInstance(MoveScaleActivity.this).fetchAnalysis(responseObject.getAnalysisId(), UserManager.getInstance(MoveScaleActivity.this).getLoginToken(), this);
												} else {
													// Passes the Analysis from the upload, which carries
													// the same id that was polled.
													sendIntent(analysys);
												}
											}

											@Override
											public void onError(Throwable t) {

											}

										});
							} else {
								sendIntent(analysys);
							}
							// After the 2000 ms sleep, step 2 is posted to the UI thread, because
							// this thread must not touch the dialog's views.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								updateImageUploadProgress(2);
							}
						});
					}
				});
				timerThread.start(); 
			}

			@Override
			public void onError(String errorMessage) {
				if (errorMessage != null) {
					ActivityUtils.hideWaitingDialog();
					ActivityUtils.showInfoAlert(errorMessage, MoveScaleActivity.this);
				}
			}
		});

	}

	private void sendIntent(Analysis analysys) {
		Intent i = new Intent(this, AnalysisActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is added because this method can be called from the polling
		// thread and the fetch callbacks as well as from the activity. The analysis screen
		// receives the id and the ANALYSIS_FRESH_PROCESSED marker as its title parameter.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(getString(R.string.analysis_id_param), analysys.getAnalysisId());
		i.putExtra(getString(R.string.analysis_title_param), SVConstants.ANALYSIS_FRESH_PROCESSED);
		startActivity(i);
	}

	protected void setAppStateAsPaid() {
		// Persists the paid flag through Util, then reapplies the button icon and texts so the
		// screen reflects the new state.
		Util.updateAppType(this, true);
		setButtonsForNewAppType();
	}
	
	/**
	 * Centre-crops to a square whose side is the shorter edge, then scales down to 500 by 500 if
	 * that side is larger. For 1200x1600 it crops 1200x1200 at (0, 200), because 800 - 600 = 200,
	 * and scales to 500. For 800x600 it crops 600x600 at (100, 0). For 400x300 it returns a
	 * 300x300 crop unscaled. Passing false to the scaling call disables filtering.
	 */
	private Bitmap  get500SquareResized(Bitmap x) {
		Bitmap y;
		
		int initWidth = x.getWidth();
		int initHeight = x.getHeight();
		
		if(initHeight>initWidth){ //vertical crop
			int wh = initWidth/2;
			y = Bitmap.createBitmap(x, 0, initHeight/2 - wh, initWidth, initWidth);
			
		} else {//horizontal crop(including square case)
			int wh = initHeight/2;
			y = Bitmap.createBitmap(x, initWidth/2 - wh, 0, initHeight, initHeight);
		}
		
		if(y.getWidth()>500){
			y = Bitmap.createScaledBitmap(y, 500, 500, false);
		}
		return y;
	}
	
	/**
	 * Takes a centre crop of exactly 500x500 when both sides exceed 500. When only one side
	 * exceeds 500, it takes a square of the shorter side centred along the longer one. In every
	 * other case it centre-crops to the shorter side. For 800x900 it crops 500x500 at (150, 200).
	 * A 500x700 image falls through to the last branch because neither strict test holds, and it
	 * gives a 500 square at (0, 100).
	 */
	private Bitmap getMax500SquareCenter(Bitmap x) {
		Bitmap y;
		
		int initWidth = x.getWidth();
		int initHeight = x.getHeight();
		
		if (initHeight > 500 && initWidth>500){ //just crop
			y = Bitmap.createBitmap(x, initWidth/2 - 250, initHeight/2 - 250, 500, 500); // from center
		
		}else if(initHeight > 500 && initWidth<500){ //vertical crop
			int wh = initWidth/2;
			y = Bitmap.createBitmap(x, 0, initHeight/2 - wh, initWidth, initWidth);
			
		}else if(initHeight < 500 && initWidth>500){ //horizontal crop
			int wh = initHeight/2;
			y = Bitmap.createBitmap(x, initWidth/2 - wh, 0, initHeight, initHeight);
		}else{//center-cropped to a square
			if(initWidth < initHeight){
				int wh = initWidth/2;
				y = Bitmap.createBitmap(x, 0, initHeight/2 - wh, initWidth, initWidth);
			}else{
				int wh = initHeight/2;
				y = Bitmap.createBitmap(x, initWidth/2 - wh, 0, initHeight, initHeight);
			}
		}
		
		return y;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids not listed in the switch return null.
		Dialog dialog = null;
		switch (id) {		
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
			break;
		case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
			break;
		}
		return dialog;
	}
	
	private Dialog createDialog(int titleId, int messageId) {
		// Fills the language and region placeholders in the help URL before parsing it. OK only
		// closes the dialog, and Learn more opens the URL with ACTION_VIEW. The dialog cannot be
		// cancelled, so one of the two buttons must be pressed.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(messageId)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
					startActivity(intent);
				}
			});
		return builder.create();
	}
	
	/**
	 * Replaces the language and/or country of the device into the given string.
	 * The pattern "%lang%" will be replaced by the device's language code and
	 * the pattern "%region%" will be replaced with the device's country code.
	 * 
	 * @param str the url being modified
	 * @return url with the content updated
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			// For a default locale of en_US, %lang% becomes "en" and %region% becomes "us"; both
			// values are lowercased.
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	/**
	 * Receives billing responses while registered with ResponseHandler and reports them through
	 * toasts, the payment web call and the upgrade dialogs.
	 */
	private class SVPurchaseObserver extends PurchaseObserver {

		public SVPurchaseObserver(Handler handler) {
			super(MoveScaleActivity.this, handler);
		}
		@Override
		public void onBillingSupported(boolean supported, String type) {
			// Only a null or "inapp" type produces a warning when billing is unsupported; other
			// types, such as "subs", are ignored here.
			if ((type == null || type.equals("inapp")) && !supported) {
				Toast.makeText(MoveScaleActivity.this, "Billing not supported by your device!", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {

			// Only the PURCHASED state reaches the server; every other purchase state is ignored.
			if(purchaseState.equals(Consts.PurchaseState.PURCHASED)) {

				double ammount = 0;
				int months = 0;

				// The payload chosen in onClick selects the plan: "2" gives 12 months at 4.99 and
				// "1" gives 3 months at 2.99. Any other payload is reported as 0 months and an
				// amount of 0.
				if(developerPayload.equals("2")) {
					months = 12;
					ammount = 4.99;
				} else if(developerPayload.equals("1")){
					months = 3;
					ammount = 2.99;
				}

				ActivityUtils.showWaitingDialog(MoveScaleActivity.this);
				// Reports the payment under the current login token. On success the upgrade dialog
				// is closed and the success dialog shown, which marks the app as paid after its
				// timer.
				WebServiceManager.getInstance(MoveScaleActivity.this).paymentDone(ammount, months, UserManager.getInstance(MoveScaleActivity.this).getLoginToken(), new PaymentCallDelegate() {

					@Override
					public void unauthorized() {
						ActivityUtils.hideWaitingDialog();
						finish();
						UserManager.getInstance(getBaseContext()).setRememberedUser(false);
						Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}

					@Override
					public void onConnectionError(Throwable connectionError) {
						ActivityUtils.hideWaitingDialog();
						ActivityUtils.showInfoAlert( R.string.error_no_internet, MoveScaleActivity.this);
					}

					@Override
					public void onSuccess(String responseObject) {
						ActivityUtils.hideWaitingDialog();
						if (upgradeDialog != null && upgradeDialog.isShowing())upgradeDialog.dismiss();
						showSuccessfullUpgradeDialog();
					}

					@Override
					public void onError(Throwable errorMessage) {
						if (errorMessage != null) {
							ActivityUtils.hideWaitingDialog();
							ActivityUtils.showInfoAlert(errorMessage.getMessage(), MoveScaleActivity.this);
						}
					}
				});
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			// Only RESULT_OK and RESULT_USER_CANCELED get their own messages; every other code is
			// reported as a failure.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Toast.makeText(MoveScaleActivity.this, "Order was successfully sent to server", Toast.LENGTH_SHORT).show();
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Toast.makeText(MoveScaleActivity.this, "Purchase canceled!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MoveScaleActivity.this, "Purchase failed!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Any code other than RESULT_OK is shown together with the code itself.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Toast.makeText(MoveScaleActivity.this, "RestoreTransactions done successfully!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MoveScaleActivity.this, "RestoreTransactions error: " + responseCode, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
