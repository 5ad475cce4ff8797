/*
 * Shows the result screen for one analysis passed in as a Serializable intent extra, with its
 * thumbnail, capture time, a severity colour and a suggested re-check interval, plus buttons to
 * archive it into a study, set a reminder on that study or open the doctor finder. Severity folded
 * with % 4 picks the colour, the advice text and monthForReminder. Archiving is a chain of
 * web-service calls: fetchStudiesList opens the archive dialog and fetches each study's analyses,
 * then Done or Enter makes archiveCurrentImage either call createStudy followed by updateAnalysis,
 * or call updateAnalysis alone for a picked study. The reminder toggle works only once
 * selectedStudy has been set by that flow, and sends the study's next-analysis date through
 * updateStudy. Every unauthorized callback finishes the screen, clears the remembered user and
 * opens LoginActivity.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.ui.adapters.ArchiveDialogListAdapter;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.CreateStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudiesListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateStudyCallDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements View.OnClickListener itself, so each button in the main layout registers this
 * activity and onClick dispatches on the view id.
 */
public class RecommendationActivity extends Activity implements View.OnClickListener {

	// Check button state constants
	private static final int REMIND_ME_STATE_ON = 1;
	/**
	 * These states are stored as boxed Integer tags on remindMeBtn under the
	 * R.string.remember_me_state key, and onClick compares them with equals, so the check is by
	 * value.
	 */
	private static final int REMIND_ME_STATE_OFF = 0;
	
	/**
	 * Same scheme for archiveBtn under the same tag key; the two buttons keep separate states
	 * because each view holds its own keyed tags.
	 */
	private static final int ARCHIVE_STATE_ON = 1;
	private static final int ARCHIVE_STATE_OFF = 0;
	
	// Components from the main activity layout
	ImageButton titleLeftButton;
	Button bottomLeftButton;
	Button bottomRightButton;
	
	Button archiveBtn;
	Button remindMeBtn;
	Button findDoctorBtn;
	
	TextView titleText;
	TextView doctorScreeningAdvise;
	
	EditText password;
	EditText userName;
	
	// Components from the archive dialog layout
	private ListView currentStudiesList;
	
	private EditText dialogNewRecord;
	private Button dialogBackBtn;
	private Button dialogDoneBtn;

	private ImageView createRecordCheckmark;
	
	TextView archiveDate;
	TextView findDoctorAdviseText;
	
	LinearLayout remindMeLayout;
	View middleShadow;
	
	Button reminderAdviseBtn;
	ImageView recommendationMoleImg;
	ImageView recommendationMoleSeverity;
	
	/**
	 * Set once from the intent extra in onCreate; nearly every later step reads its id, title,
	 * severity, image URL or creation time.
	 */
	private Analysis displayedAnalysis;											// the actual mole to display
	
	/**
	 * Title sent to createStudy: it starts as the dated hint when the dialog opens, then follows
	 * the typed text or the tapped study's title, and it also appears in the reminder toast.
	 */
	private String selectedStudyTitle;											// the currently selected study title
	/**
	 * Null means the next archive creates a new study; non-null means the analysis goes into this
	 * study. Set by a list tap or a successful createStudy, cleared by typing a new title, and
	 * required by the remind-me toggle.
	 */
	private Study selectedStudy;												// the currently selected study
	private String newRecordHint;												// the default value of the new study hint
	
	/**
	 * Rebuilt on each showArchiveDialog call; its Back, Done and Enter handlers dismiss it.
	 */
	private Dialog archiveDialog;
	
	// Data Lists declarations
	private ArrayList<Study> currentlyCreatedStudies = new ArrayList<Study>();
	
	/**
	 * Built once in onCreate over currentlyCreatedStudies; startArchivingFlow refills that list
	 * and notifies it, and each per-study analyses fetch notifies it again.
	 */
	private ArchiveDialogListAdapter studiesDialogAdapter;					// This holds info about the currently created studies
	
	/**
	 * Index into the screenTitlesArray resource that gives this screen's title.
	 */
	private static final int ACTIVITY_INDEX = 6;	
	/**
	 * Months added to today by updateStudyReminder; set from severity in onCreate and from the
	 * interval dialog, and stays 1 if no analysis was loaded.
	 */
	private int monthForReminder = 1;	
	
	/**
	 * Advice texts indexed like severity % 4: index 0 pairs with 6 months, 1 and 2 with 3 months,
	 * and 3 with 1 month, matching the switch in onCreate and the interval dialog.
	 */
	String[] analysReminderOptions;
	
	/**
	 * Severity % 4 picks the colour: 0 green, 1 yellow, 2 orange, 3 red.
	 */
	int [] severityColors = {R.color.sv_green,R.color.sv_yellow, R.color.sv_orange, R.color.sv_red};
	/**
	 * Index 0 is the unchecked drawable and 1 the checked one, matching the OFF and ON state
	 * values 0 and 1.
	 */
	int [] checkmarks = {R.drawable.ic_checkmark_off, R.drawable.ic_checkmark_on};
	
	/**
	 * Wires up the layout, reads the analysis, derives the default reminder interval, starts the
	 * thumbnail download and finally adjusts the layout for paid or unpaid users.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendation_layout);
		if (getIntent().getExtras() != null) {
			// The analysis arrives as a Serializable extra keyed by the image_bytes_extra string.
			displayedAnalysis = (Analysis) getIntent().getExtras().getSerializable(getString(R.string.image_bytes_extra));
		}
		// Execution goes on after onBackPressed, which is why the steps below check
		// displayedAnalysis for null again.
		if (displayedAnalysis == null) {
			Toast.makeText(this, "No analysis loaded. Sorry!", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		archiveBtn = (Button) findViewById(R.id.recommendationArchiveBtn);
		
		archiveBtn.setOnClickListener(this);
		// Both toggles start unchecked; drawable checkmarks[0] and tag state OFF must agree, since
		// onClick reads only the tag to decide which way to switch.
		archiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkmarks[0], 0);
		
		archiveBtn.setTag(R.string.remember_me_state, ARCHIVE_STATE_OFF);
		remindMeBtn = (Button) findViewById(R.id.recommendationRemindMeBtn);
		remindMeBtn.setOnClickListener(this);
		remindMeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkmarks[0], 0);
		
		remindMeBtn.setTag(R.string.remember_me_state, REMIND_ME_STATE_OFF);
				
		findDoctorBtn = (Button) findViewById(R.id.recommendationFindDoctorBtn);
		findDoctorBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.back_string));
		bottomLeftButton.setOnClickListener(this);
		
		bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.done_string));
		bottomRightButton.setOnClickListener(this);
		
		remindMeLayout = (LinearLayout) findViewById(R.id.middleLayout);
		middleShadow = findViewById(R.id.recommendationMiddleShadow2);
		findDoctorAdviseText = (TextView) findViewById(R.id.findDoctorAdviseText);
		
		archiveDate = (TextView) findViewById(R.id.recommendationDateTxt);
		analysReminderOptions = getResources().getStringArray(R.array.analysisReminderOptions);
		reminderAdviseBtn = (Button) findViewById(R.id.recommendationReminderBtn);
			
		if (displayedAnalysis != null) {
			// Example: severity 6 gives 6 % 4 = 2, so the button shows analysReminderOptions[2]
			// and monthForReminder becomes 3; severity 3 shows option 3 and gives 1 month.
			// Html.fromHtml applies any markup in the resource strings.
			reminderAdviseBtn.setText(Html.fromHtml(analysReminderOptions[displayedAnalysis.getSeverity() % 4]));
			switch (displayedAnalysis.getSeverity() % 4) {
			case 0:
				monthForReminder = 6;
				break;
				
			case 1:
				monthForReminder = 3;
				break;

			case 2:
				monthForReminder = 3;
				break;

			case 3:
				monthForReminder = 1;
				break;

			default:
				break;
			}
		} else {
			Toast.makeText(this, "Error loading analysis. Try again!", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
		reminderAdviseBtn.setOnClickListener(this);
		
		recommendationMoleImg = (ImageView) findViewById(R.id.recommendationMoleImg);
		recommendationMoleSeverity = (ImageView) findViewById(R.id.recommendationSeverityImg);
		
		studiesDialogAdapter = new ArchiveDialogListAdapter(this, currentlyCreatedStudies);
		
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		
		// Formats the capture time as day, short month, year and 24-hour time in the device's
		// default time zone, taken from Calendar.getInstance.
		DateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");		
		inputFormat.setTimeZone(tz);
		if (displayedAnalysis != null && displayedAnalysis.getCreatedAt() != null) {
			archiveDate.setText(inputFormat.format(displayedAnalysis.getCreatedAt()));	
		}
		
		// Load the analysis image on top
		if (displayedAnalysis != null) {
			// Requests a 100 by 100 thumbnail; the Handler is created on the main thread in
			// onCreate, so handleMessage runs there and may touch views.
			ImageManager.getInstance(this).downloadImage(displayedAnalysis.getImageUrl(), 100, 100, true, new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					// A null msg.obj leaves both the image and the severity colour unchanged.
					if (msg.obj != null) {
						recommendationMoleImg.setImageBitmap((Bitmap) msg.obj);
						// For unpaid users the severity view is set to GONE below, so the colour
						// is applied but not seen.
						recommendationMoleSeverity.setBackgroundColor(getResources().getColor(severityColors[displayedAnalysis.getSeverity() % 4]));
					}
					super.handleMessage(msg);
				}
			});
		}
		
		if (!Util.isAppPaid(this)) {// the user didnt paid so we shouldn't display the params
			// 1. hide the remind me layout 
			remindMeLayout.setVisibility(View.GONE);
			
			// 2. hide the oval below this layout
			middleShadow.setVisibility(View.GONE);
			
			// 3. show "Find doctors advise in your area" text
			findDoctorAdviseText.setText(R.string.find_dermatologists_in_your_area_string);
			
			// 4. hide the red/orange/yellow - analysis severity var
			recommendationMoleSeverity.setVisibility(View.GONE);
		
		} else {// if the user paid, he has all the params
			// 1. show the remind me layout 
			remindMeLayout.setVisibility(View.VISIBLE);
			
			// 2. show the oval below this layout
			middleShadow.setVisibility(View.VISIBLE);
			
			// 3. show the find doctor advise text
			findDoctorAdviseText.setText(R.string.recommendation_find_doctor_advise_string);
			
			// 4. show the red/orange/yellow - analysis severity var
			recommendationMoleSeverity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Displays the archive dialog with the archive functionalities
	 */
	private void showArchiveDialog() {
		// Initialise the archive dialog
		archiveDialog = new Dialog(RecommendationActivity.this, R.style.DialogTheme);
		
		// The no-title feature has to be requested before setContentView, otherwise Android
		// throws.
		archiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.archive_dialog_layout, null, false);
		archiveDialog.setContentView(v);
		
		dialogBackBtn = (Button) v.findViewById(R.id.archiveDialogBottomLeftButton);
		dialogBackBtn.setText(R.string.back_string);
		dialogBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				archiveDialog.dismiss();
			}
		});
		
		dialogDoneBtn = (Button) v.findViewById(R.id.archiveDialogBottomRightButton);
		dialogDoneBtn.setText(R.string.done_string);
		dialogDoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing picked or typed, selectedStudyTitle is the dated hint, so a study
				// created here takes that hint as its title.
				archiveCurrentImage();
				archiveDialog.dismiss();
			}
		});
		
		dialogNewRecord = (EditText) v.findViewById(R.id.archiveDialogCreateRecordET);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		// The hint is Record followed by day, short month name and year; it is also the default
		// title, so Done works without typing.
		newRecordHint = "Record " + sdf.format(new Date());
		selectedStudyTitle = newRecordHint; 
		dialogNewRecord.setHint(newRecordHint);
		dialogNewRecord.setOnKeyListener(new View.OnKeyListener(){ 

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event){               
				// Keys report both ACTION_DOWN and ACTION_UP, and checking DOWN runs archiving
				// once per Enter press; returning true consumes the key so the field adds no
				// newline.
				if(event.getAction() == KeyEvent.ACTION_DOWN && 
						(keyCode == KeyEvent.KEYCODE_ENTER)){
					// Perform action on key press
					archiveCurrentImage();
					// Hides the soft keyboard before the dialog closes.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					archiveDialog.dismiss();
					return true;
				}
				return false;
			}               
		});
		dialogNewRecord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit, including deleting text, switches the dialog to new-study mode: the
				// create checkmark turns on, the adapter resets its row states, and clearing
				// selectedStudy makes archiveCurrentImage call createStudy with the typed text.
				createRecordCheckmark.setImageResource(R.drawable.ic_checkmark_on);
				studiesDialogAdapter.resetItemState();
				studiesDialogAdapter.notifyDataSetChanged();
				
				selectedStudyTitle = s.toString();
				selectedStudy = null;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Assigned after the TextWatcher is attached; the watcher only reads it on later user
		// edits, by which time it is set.
		createRecordCheckmark = (ImageView) v.findViewById(R.id.archiveDialogCreateRecordIV);
		
		currentStudiesList = (ListView) v.findViewById(R.id.archiveDialogListView);
		currentStudiesList.setAdapter(studiesDialogAdapter);
		currentStudiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Clears the checkmark on each row view, expected to be a LinearLayout whose third
				// child is the checkmark ImageView; getChildAt covers only rows currently laid out
				// and returns null for the rest, and the empty catch skips those.
				for (int i = 0; i < parent.getCount(); i++) {
					try {
						((ImageView) ((LinearLayout) parent.getChildAt(i)).getChildAt(2)).setImageResource(R.drawable.ic_checkmark_off);
					} catch (NullPointerException e) {
						
					}
				}
				((ImageView) ((LinearLayout) view).getChildAt(2)).setImageResource(R.drawable.ic_checkmark_on);
				createRecordCheckmark.setImageResource(R.drawable.ic_checkmark_off);		// reset the create record checkmark
				
				// Update which study is selected
				selectedStudyTitle = studiesDialogAdapter.getItem(position).getTitle();
				// The adapter's Study object becomes the archive target, so archiveCurrentImage
				// skips createStudy.
				selectedStudy = studiesDialogAdapter.getItem(position);
			}
			
		});
		
		// The Back key closes the dialog without archiving.
		archiveDialog.setCancelable(true);
		
		// Show the dialog
		archiveDialog.show();
	}
	
	/**
	 * This method archives the currently viewed analysis into an existing (or new) Study
	 * @return always <b>true</b>; the archiving itself finishes asynchronously
	 */
	private boolean archiveCurrentImage() {
		// With no study picked, two calls run in sequence, createStudy and then on success
		// updateAnalysis through addAnalysisToStudy with the new study's id; with a study picked
		// only updateAnalysis runs.
		if (selectedStudy == null) {
			ActivityUtils.showWaitingDialog(RecommendationActivity.this);
			WebServiceManager.getInstance(RecommendationActivity.this).createStudy(selectedStudyTitle, displayedAnalysis.getAnalysisId(), 
					UserManager.getInstance(RecommendationActivity.this).getLoginToken(), new CreateStudyCallDelegate() {
				
				@Override
				public void unauthorized() {
					// finish runs before LoginActivity starts, so this screen leaves the back
					// stack; the remembered-user flag is cleared first.
					ActivityUtils.hideWaitingDialog();
					finish();
					UserManager.getInstance(getBaseContext()).setRememberedUser(false);
					Toast.makeText(getApplicationContext(), 
							getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}
				
				@Override
				public void onConnectionError(Throwable error) {
					ActivityUtils.hideWaitingDialog();
					ActivityUtils.showInfoAlert(R.string.error_no_internet, RecommendationActivity.this);
				}
				
				@Override
				public void onSuccess(Study responseObject) {
					// The new study is stored locally before the analysis is attached; the waiting
					// dialog stays up here because addAnalysisToStudy shows it again and its
					// callbacks hide it.
					SQLDataManager.getInstance(RecommendationActivity.this).insertUpdateStudy(responseObject);
					addAnalysisToStudy(displayedAnalysis.getAnalysisId(), displayedAnalysis.getTitle(), responseObject.getStudyId());
					// Keeps the created study as the target, which the remind-me toggle needs.
					selectedStudy = responseObject;
				}
				
				@Override
				public void onError(Throwable error) {
					ActivityUtils.hideWaitingDialog();
					if (error != null) {
						ActivityUtils.showInfoAlert(error.getMessage(), RecommendationActivity.this);
					}
				}
			});
		} else {
			addAnalysisToStudy(displayedAnalysis.getAnalysisId(), displayedAnalysis.getTitle(), selectedStudy.getStudyId());
		}
		
		return true;
	}
	
	/**
	 * This method adds an existing anId to an existing stId.
	 * */
	private void addAnalysisToStudy(int anId, String anTitle, int stId) {
		// Sends the analysis id and title with the target study id to updateAnalysis; success is
		// reported only by a toast, and nothing is written to the local database here.
		ActivityUtils.showWaitingDialog(this);
		WebServiceManager.getInstance(this).updateAnalysis(anId, anTitle, stId, 
				UserManager.getInstance(RecommendationActivity.this).getLoginToken(), new UpdateAnalysisCallDelegate() {
			
			@Override
			public void unauthorized() {
				ActivityUtils.hideWaitingDialog();
				finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), 
						getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			
			@Override
			public void onConnectionError(Throwable error) {
				ActivityUtils.hideWaitingDialog();
				ActivityUtils.showInfoAlert(R.string.error_no_internet, RecommendationActivity.this);
			}
			
			@Override
			public void onSuccess(Object responseObject) {
				ActivityUtils.hideWaitingDialog();
				
				Toast.makeText(RecommendationActivity.this, "Succesfully added analysis to study!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(Throwable error) {
				ActivityUtils.hideWaitingDialog();
				if (error != null) {
					ActivityUtils.showInfoAlert(error.getMessage(), RecommendationActivity.this);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the waiting dialog each time the activity comes back to the foreground, so one
		// left up before leaving the screen does not stay on return.
		ActivityUtils.hideWaitingDialog();
	}
	
	/**
	 * Both the title menu button and the bottom Done button return to MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing MainActivity in the
	 * task.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.titleLeftMenuButton:
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.bottomLeftButton:
			onBackPressed();
			break;
			
		case R.id.bottomRightButton:
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		
		case R.id.recommendationArchiveBtn:
			// equals boxes ARCHIVE_STATE_OFF as well, so the comparison is by value. Only
			// switching on starts the archive flow; switching off only resets the toggle and
			// leaves any archived data as it is.
			if (archiveBtn.getTag(R.string.remember_me_state).equals(ARCHIVE_STATE_OFF)) {
				archiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkmarks[1], 0);
				archiveBtn.setTag(R.string.remember_me_state, ARCHIVE_STATE_ON);
				startArchivingFlow();
			} else if (archiveBtn.getTag(R.string.remember_me_state).equals(ARCHIVE_STATE_ON)){
				archiveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkmarks[0], 0);
				archiveBtn.setTag(R.string.remember_me_state, ARCHIVE_STATE_OFF);
			}
			break;
			
		case R.id.recommendationRemindMeBtn:
			
			// selectedStudy is set only by a list tap or a created study, so this demands
			// archiving first; selectedStudyTitle is set as soon as the dialog opens.
			if (selectedStudyTitle != null && selectedStudy != null) {
				if (remindMeBtn.getTag(R.string.remember_me_state).equals(REMIND_ME_STATE_OFF)) {
					remindMeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkmarks[1], 0);
					remindMeBtn.setTag(R.string.remember_me_state, REMIND_ME_STATE_ON);
					setCalendarReminder(true);
				} else if (remindMeBtn.getTag(R.string.remember_me_state).equals(REMIND_ME_STATE_ON)){
					remindMeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkmarks[0], 0);
					remindMeBtn.setTag(R.string.remember_me_state, REMIND_ME_STATE_OFF);
					setCalendarReminder(false);
				}
			} else {
				Toast.makeText(this, "You must archive your analysis first!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		
		case R.id.recommendationFindDoctorBtn:
			startActivity(new Intent(RecommendationActivity.this, FindDoctorActivity.class));
			break;
			
		// Opens a single-choice list of intervals; Ok changes monthForReminder and the advice
		// text, while Cancel leaves both as they were.
		case R.id.recommendationReminderBtn:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final ListView lv = new ListView(this);
			String[] options = new String[] {"1 month", "3 months", "6 months"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_list_item_single_choice, options);
			lv.setAdapter(adapter);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setCacheColorHint(0);
			// The dialog preselects the row matching the default interval, from the severity folded
			// as in onCreate: 3 checks "1 month", 1 or 2 "3 months", anything else "6 months".
			int severity = displayedAnalysis.getSeverity() % 4;
			if (severity == 3) {
				lv.setItemChecked(0, true);
			} else if (severity == 1 || severity == 2) {
				lv.setItemChecked(1, true);
			} else {
				lv.setItemChecked(2, true);
			}
			builder.setView(lv);
			builder.setCancelable(true);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row positions map 0 to 1 month, 1 to 3 months and 2 to 6 months, with texts
					// from options 3, 1 and 0. Example: row 2 sets 6 months and options[0], and
					// the following if/else then matches neither branch.
					int selected = lv.getCheckedItemPosition();
					if (selected == 2) {
						monthForReminder = 6;
						reminderAdviseBtn.setText(Html.fromHtml(analysReminderOptions[0]));
					}
					if (selected == 1) {
						monthForReminder = 3;
						reminderAdviseBtn.setText(Html.fromHtml(analysReminderOptions[1]));
					} else if (selected == 0){
						monthForReminder = 1;
						reminderAdviseBtn.setText(Html.fromHtml(analysReminderOptions[3]));
					}
				}
				
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			}).show();
			
			
			break;
		default:
			break;
		}
	}

	/**
	 * Changes the study's next-analysis date on the local object, sends it with updateStudy and,
	 * on success, saves the study in the local database. Switching on sends the yyyy-MM-dd date
	 * from updateStudyReminder; switching off sets the field to null and sends an empty string.
	 * selectedStudy must be non-null, which onClick checks.
	 */
	private void setCalendarReminder(final boolean remind) {
		if (remind) {
			updateStudyReminder(); 
		} else {
			selectedStudy.setNext_analysis_at(null);
		}
		ActivityUtils.showWaitingDialog(RecommendationActivity.this);
		String nextAnalysisAt = remind ? selectedStudy.getNext_analysis_at() : "";
		WebServiceManager.getInstance(this).updateStudy(selectedStudy.getStudyId(), 
				selectedStudy.getTitle(), nextAnalysisAt, 
				UserManager.getInstance(RecommendationActivity.this).getLoginToken(), 
				new UpdateStudyCallDelegate() {
					
					@Override
					public void unauthorized() {
						ActivityUtils.hideWaitingDialog();
						finish();
						UserManager.getInstance(getBaseContext()).setRememberedUser(false);
						Toast.makeText(getApplicationContext(), 
								getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}
					
					@Override
					public void onConnectionError(Throwable error) {
						ActivityUtils.hideWaitingDialog();
						ActivityUtils.showInfoAlert(R.string.error_no_internet, RecommendationActivity.this);
					}
					
					@Override
					public void onSuccess(Object responseObject) {
						ActivityUtils.hideWaitingDialog();
						// The toast reads Reminder for, then the study title, then either on for
						// and the date or off.
						Toast.makeText(RecommendationActivity.this, "Reminder for " + 
								selectedStudyTitle + (remind ? " on for " + selectedStudy.getNext_analysis_at() : " off"), 
								Toast.LENGTH_SHORT).show();
						// Only a successful update writes the changed study to the local database.
						SQLDataManager.getInstance(RecommendationActivity.this).insertUpdateStudy(selectedStudy);
					}
					
					@Override
					public void onError(Throwable error) {
						ActivityUtils.hideWaitingDialog();
						if (error != null) {
							ActivityUtils.showInfoAlert(error.getMessage(), RecommendationActivity.this);
						}
					}
				});
	}

	private void updateStudyReminder() {
		// update selected study
		// selected study must get the next_analysis_at date - in String(yyyy-MM-dd) format
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Example: with monthForReminder 3 the date moves three months ahead. Calendar.add clamps
		// the day to the new month's length, so adding 1 month to the 31st of a month followed by
		// a 30-day month gives the 30th. The result is formatted in the default time zone.
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		calendar.add(Calendar.MONTH, monthForReminder);
		date.setTime(calendar.getTimeInMillis());
		selectedStudy.setNext_analysis_at(sdf.format(date));
	}

	/**
	 * Fetches all studies, opens the archive dialog, fills the list, caches each study locally and
	 * issues one analyses request per study; every analyses callback hides the waiting dialog, so
	 * the first to return closes it.
	 */
	private void startArchivingFlow() {
		ActivityUtils.showWaitingDialog(this);
		WebServiceManager.getInstance(this).fetchStudiesList(UserManager.getInstance(RecommendationActivity.this).getLoginToken(), new FetchStudiesListCallDelegate() {
			
			@Override
			public void unauthorized() {
				ActivityUtils.hideWaitingDialog();
				finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), 
						getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			
			@Override
			public void onConnectionError(Throwable error) {
				ActivityUtils.hideWaitingDialog();
				ActivityUtils.showInfoAlert(R.string.error_no_internet, RecommendationActivity.this);
			}
			
			@Override
			public void onSuccess(Collection<Study> responseObject) {
				// When the response collection is null, no dialog is opened. Without studies no
				// per-study fetch hides the waiting dialog, so it goes here.
				if (responseObject == null || responseObject.isEmpty()) {
					ActivityUtils.hideWaitingDialog();
				}
				if (responseObject != null) {
					// 1. clear the currently created studies (just to be sure there are no remaining ones)
					// 2. display the updated user studies and their respective analyses
					
					showArchiveDialog(); // the dialog will be shown immediately
					
					// 1.with the studies
					currentlyCreatedStudies.clear();
					// Refilled in place so the adapter built in onCreate can show the new studies;
					// the dialog is already open, and notifyDataSetChanged redraws its list.
					currentlyCreatedStudies.addAll(responseObject);
					
					studiesDialogAdapter.notifyDataSetChanged();
					
					// 2.with the analyses for the studies
					for (final Study study : currentlyCreatedStudies) {
						// Each study is written to the local database before its analyses are
						// requested.
						SQLDataManager.getInstance(RecommendationActivity.this).insertUpdateStudy(study);
						// Each request uses the same login token as the list fetch, and its own
						// unauthorized handler leaves the screen for LoginActivity.
						WebServiceManager.getInstance(RecommendationActivity.this).fetchAnalysisForStudy(study.getStudyId(), 
								UserManager.getInstance(RecommendationActivity.this).getLoginToken(), new FetchAnalysisForStudyCallDelegate() {
									
									@Override
									public void unauthorized() {
										ActivityUtils.hideWaitingDialog();
										finish();
										UserManager.getInstance(getBaseContext()).setRememberedUser(false);
										Toast.makeText(getApplicationContext(), 
												getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
										startActivity(new Intent(getApplicationContext(), LoginActivity.class));
									}
									
									@Override
									public void onConnectionError(Throwable error) {
										ActivityUtils.hideWaitingDialog();
										ActivityUtils.showInfoAlert(R.string.error_no_internet, RecommendationActivity.this);
									}
									
									@Override
									public void onSuccess(Collection<Analysis> responseObject) {
										ActivityUtils.hideWaitingDialog();
										
										// The Study captured by this callback is the same object
										// held in currentlyCreatedStudies, so notifying the
										// adapter shows its analyses in the list.
										study.setAnalysesList(responseObject);
										studiesDialogAdapter.notifyDataSetChanged();
									}
									
									@Override
									public void onError(Throwable error) {
										ActivityUtils.hideWaitingDialog();
										if (error != null) {
											ActivityUtils.showInfoAlert(error.getMessage(), RecommendationActivity.this);
										}
									}
								});
					}
				}
			}
			
			@Override
			public void onError(Throwable error) {
				ActivityUtils.hideWaitingDialog();
				if (error != null) {
					ActivityUtils.showInfoAlert(error.getMessage(), RecommendationActivity.this);
				}
			}
		});
	}
}
