/*
 * Lets the logged-in user view and edit a profile of first and last name, birth date, city,
 * country and gender, then send it to the server. The fields are filled twice, first from the
 * cached user in onStart and then from a server fetch in onResume. Both fills are skipped while
 * the somethingChanged flag marks unsaved edits. Text watchers, the gender toggles and the date
 * and country pickers set that flag, and Done sends an update only when it is set. Birth dates are
 * stored as yyyy-MM-dd and shown as dd MMM yyyy, so every load and save converts between the two
 * formats. Back, the title button and Done lead to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and
 * an unauthorized reply opens login instead.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Address;
import com.lorretec.skinvision.data.Gender;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.SVConstants;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.FetchProfileCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateProfileCallDelegate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class will load, display and edit the User profile. 
 *
 */
public class ProfileActivity extends Activity implements android.view.View.OnClickListener{

	/**
	 * Index into the screenTitlesArray resource that selects this screen's title.
	 */
	private static final int ACTIVITY_INDEX = 4;
	/**
	 * Values kept in each gender view's tag under the remember_me_state key; they also serve as
	 * indexes into checkmarks.
	 */
	private static final int STATUS_OFF = 0;
	private static final int STATUS_ON = 1;
	
	Button bottomLeftButton;
	Button bottomRightButton;
	
	EditText firstName,lastName,birthDate,country,city;
	
	ImageButton titleLeftButton;
	TextView titleText;
	TextView isMale;
	TextView isFemale;
	
	String[] countriesArray;
	
	/**
	 * Index 0 is the off icon and index 1 is the on icon, matching STATUS_OFF and STATUS_ON.
	 */
	int[] checkmarks = new int[]{R.drawable.ic_checkmark_off,R.drawable.ic_checkmark_on};
	/**
	 * Unsaved-edit flag shared by every listener and lifecycle method. While it is true, onStart
	 * and onResume leave the fields as they are, and Done submits them.
	 */
	boolean somethingChanged = false;
	/**
	 * Address id taken from the last fetched profile and sent back with the update; it stays 0
	 * until a fetch returns an address.
	 */
	int currentAddressId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		
		isMale = (TextView) findViewById(R.id.profileMaleTextView);
		// The string resource id serves only as a unique tag key. Male starts on, so a profile
		// with no gender from cache or server is submitted as male.
		isMale.setTag(R.string.remember_me_state, STATUS_ON);
		isMale.setOnClickListener(this);
		
		isFemale = (TextView) findViewById(R.id.profileFemaleTextView);
		isFemale.setTag(R.string.remember_me_state,STATUS_OFF);
		isFemale.setOnClickListener(this);
		
		firstName = (EditText) findViewById(R.id.profileFNameField);
		firstName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			// Fires for every change, whether typed or set by code, so any loader that calls
			// setText must clear the flag afterwards.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				somethingChanged = true;	
			}
		});
		
		lastName = (EditText) findViewById(R.id.profileLNameField);
		lastName.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				somethingChanged = true;	
			}
		});
		
		birthDate = (EditText) findViewById(R.id.profileDateField);
		
		birthDate.setOnClickListener(this);
		// A null key listener blocks typing, so the date changes only through the picker opened on
		// click; that picker sets the flag itself, so no watcher is needed.
		birthDate.setKeyListener(null);
		
		country = (EditText) findViewById(R.id.profileCountryField);
		// Same as the date field: country changes only through the list dialog, which sets the
		// flag.
		country.setKeyListener(null);
		country.setOnClickListener(this);
		// Loaded once here and reused by every country dialog.
		countriesArray = getResources().getStringArray(R.array.countries_array);
		
		city = (EditText) findViewById(R.id.profileCityField);
		city.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				somethingChanged = true;	
			}
		});
		
		// Title and bottom buttons
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
		// On this screen the left button opens the privacy notice and the right button is Done.
		bottomLeftButton.setText(getString(R.string.privacy_string));
		bottomLeftButton.setOnClickListener(this);
		bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.done_string));
		bottomRightButton.setOnClickListener(this);
		
	}

	/**
	 * Does not call super, so back does not simply pop this screen; CLEAR_TOP instead closes
	 * everything above an existing MainActivity, including this activity.
	 */
	@Override
	/**
	 * Go to home screen.
	 */
	public void onBackPressed() {
		Intent intentHome = new Intent(this,MainActivity.class);
		intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentHome);
	}
	
	/**
	 * Fills the form from the cached user before the server fetch in onResume replaces it; unsaved
	 * edits, e.g. on return from the privacy screen, are kept.
	 */
	@Override
	/**
	 * Load the User data on activity start.
	 */
	protected void onStart() {
		User user = UserManager.getInstance(ProfileActivity.this).getLoggedUser();
		if(user != null && !somethingChanged) {
			if(user.getFirstName() != null) firstName.setText(user.getFirstName());
			if(user.getLastName() != null) lastName.setText(user.getLastName());
			if(user.getBirthdate() != null) {
				// Example: a stored 1985-03-07 is shown as 07 Mar 1985. The month abbreviation
				// follows the default locale, and Done parses it back with the same pattern.
				SimpleDateFormat inDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
				Date birthday = null;
				try {
					birthday = inDateFormatter.parse(user.getBirthdate());
				} catch (ParseException e) { e.printStackTrace(); }
				
				SimpleDateFormat outDateFormatter = new SimpleDateFormat("dd MMM yyyy");
				// A birthdate that fails to parse leaves the field empty.
				if(birthday != null) birthDate.setText(outDateFormatter.format(birthday));
			}
			// Unlike the server fill, this does not set currentAddressId, so the id sent with an
			// update comes only from a fetch.
			if(user.getAddress() != null) {
				city.setText(user.getAddress().getCity());
				country.setText(user.getAddress().getCountry());
			}
			// Any gender id other than GENDER_MALE selects female.
			if(user.getGender() != null) {
				Gender gender = user.getGender();
				if(gender.getId() == SVConstants.GENDER_MALE) {
					isMale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[1], 0,0,0);
					isMale.setTag(R.string.remember_me_state, STATUS_ON);
					isFemale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[0], 0,0,0);
					isFemale.setTag(R.string.remember_me_state, STATUS_OFF);
				} else {
					isMale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[0], 0,0,0);
					isMale.setTag(R.string.remember_me_state, STATUS_OFF);
					isFemale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[1], 0,0,0);
					isFemale.setTag(R.string.remember_me_state, STATUS_ON);	
				}
			}
			// Clears the flag that the setText calls above just raised through the text watchers.
			somethingChanged = false;
		}

		super.onStart();
	}

	/**
	 * Fetches the profile on every resume without unsaved edits and fills the fields with server
	 * values.
	 */
	@Override
	/**
	 * Load and update the information for profile.
	 */
	protected void onResume() {		
		// profile_id falls back to 0 when it was never stored.
		SharedPreferences prefs = Util.getSharedPreferences(ProfileActivity.this);
		FetchProfileCallDelegate fProfileDelegate = new FetchProfileCallDelegate() {
			
			@Override
			public void unauthorized() {
				// Closes this screen and forgets the remembered login before opening
				// LoginActivity.
				ActivityUtils.hideWaitingDialog();
				ProfileActivity.this.finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			
			@Override
			public void onConnectionError(Throwable exception) {
				ActivityUtils.hideWaitingDialog();
				ActivityUtils.showInfoAlert(R.string.error_no_internet, ProfileActivity.this);		
		
			}

			@Override
			public void onSuccess(User parsedResponseDto) {
				// A null response changes nothing and only hides the waiting dialog.
				if(parsedResponseDto != null) {
					
					if(parsedResponseDto.getFirstName() != null) firstName.setText(parsedResponseDto.getFirstName());
					if(parsedResponseDto.getLastName() != null) lastName.setText(parsedResponseDto.getLastName());
					if(parsedResponseDto.getBirthdate() != null) {
						SimpleDateFormat inDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
						Date birthday = null;
						try {
							birthday = inDateFormatter.parse(parsedResponseDto.getBirthdate());
						} catch (ParseException e) { e.printStackTrace(); }
						
						SimpleDateFormat outDateFormatter = new SimpleDateFormat("dd MMM yyyy");
						if(birthday != null) birthDate.setText(outDateFormatter.format(birthday));
					}
					if(parsedResponseDto.getAddress() != null) {
						// The only place currentAddressId is set, so Done can send the same
						// address id back.
						currentAddressId = parsedResponseDto.getAddress().getAddressId();
						city.setText(parsedResponseDto.getAddress().getCity());
						country.setText(parsedResponseDto.getAddress().getCountry());
					}
					if(parsedResponseDto.getGender() != null) {
						Gender gender = parsedResponseDto.getGender();
						if(gender.getId() == SVConstants.GENDER_MALE) {
							isMale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[1], 0,0,0);
							isMale.setTag(R.string.remember_me_state, STATUS_ON);
							isFemale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[0], 0,0,0);
							isFemale.setTag(R.string.remember_me_state, STATUS_OFF);
						} else {
							isMale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[0], 0,0,0);
							isMale.setTag(R.string.remember_me_state, STATUS_OFF);
							isFemale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[1], 0,0,0);
							isFemale.setTag(R.string.remember_me_state, STATUS_ON);	
						}
					}
					// Setting fields here fires the text watchers; fetched data is no edit.
					somethingChanged = false;
				}
				ActivityUtils.hideWaitingDialog();
			}
			
			@Override
			public void onError(Throwable exception) {
				// The waiting dialog is hidden in every case; an alert appears only when an
				// exception is given.
				ActivityUtils.hideWaitingDialog();
				if(exception != null)
					ActivityUtils.showInfoAlert(exception.getMessage(), ProfileActivity.this);
			}
		};
		
		// Loading
		if(!somethingChanged) {
			// Skipped while edits are unsaved, so server values cannot overwrite them and no
			// waiting dialog is shown.
			ActivityUtils.showWaitingDialog(ProfileActivity.this);
			WebServiceManager.getInstance(ProfileActivity.this).
				fetchProfile(prefs.getInt("profile_id",0), 
								UserManager.getInstance(ProfileActivity.this).getLoginToken(),
								fProfileDelegate);
		}
		super.onResume();
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Go to privacy screen
		case R.id.bottomLeftButton:
			startActivity(new Intent(this,PrivacyActivity.class));
			break;
		// Send update
		case R.id.bottomRightButton:
			
			// Sends an update only when something was edited; otherwise Done just leaves.
			if(somethingChanged) {
				ActivityUtils.showWaitingDialog(ProfileActivity.this);	
				SharedPreferences prefs = Util.getSharedPreferences(ProfileActivity.this);
				// Built from the current fields plus the id from the last fetch.
				Address adr = new Address();
				adr.setAddressId(currentAddressId);
				adr.setCity(city.getText().toString());
				adr.setCountry(country.getText().toString());
				
				SimpleDateFormat inDate = new SimpleDateFormat("dd MMM yyyy");
				// An empty date field submits no birthdate.
				Date bdate = null;
				try {
					bdate = inDate.parse(birthDate.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat outDate = new SimpleDateFormat("yyyy-MM-dd");
				// Example: 07 Mar 1985 becomes 1985-03-07, the format the loaders parse.
				String birthday = bdate != null ? outDate.format(bdate) : "";
				int genderId = SVConstants.GENDER_FEMALE;
				// Only the male tag is checked, so gender is female unless male is on. The tag
				// holds a boxed Integer, so equals compares it by value with the autoboxed
				// STATUS_ON.
				if(isMale.getTag(R.string.remember_me_state).equals(STATUS_ON)) genderId = SVConstants.GENDER_MALE;
				
				
				// The profile id and login token identify the caller, the same way as in the
				// fetch.
				WebServiceManager.getInstance(this).updateProfile(prefs.getInt("profile_id",0), 
						UserManager.getInstance(this).getLoginToken(),
						firstName.getText().toString(), lastName.getText().toString(), 
						adr, birthday, genderId, 
						new UpdateProfileCallDelegate() {
							
							@Override
							public void unauthorized() {
								ActivityUtils.hideWaitingDialog();
								ProfileActivity.this.finish();
								UserManager.getInstance(getBaseContext()).setRememberedUser(false);
								Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							}
							
							@Override
							public void onConnectionError(Throwable exception) {
								ActivityUtils.hideWaitingDialog();
							    ActivityUtils.showInfoAlert(R.string.error_no_internet, ProfileActivity.this);			
							}

							@Override
							public void onSuccess(Object parsedResponse) {
								ActivityUtils.hideWaitingDialog();
								// This means everything is fine, go to home screen
								Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
								// Returns home only after the server accepts the update; on errors
								// the user stays on the form with the edits kept.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);	
							}
							
							@Override
							public void onError(Throwable exception) {
								ActivityUtils.hideWaitingDialog();
								if(exception != null)
									ActivityUtils.showInfoAlert(R.string.error_no_internet, ProfileActivity.this);
							}
				});
			} else {
				// Nothing to send, so this screen is finished before MainActivity is opened.
				finish();
				Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
			break;
		// Leave the current page
		case R.id.titleLeftMenuButton:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Call DatePicker
		case R.id.profileDateField:
			// The picker starts at the cached user's birthdate rather than the field's text, so it
			// does not reflect an unsaved pick; with no cached date it starts at today.
			User p = UserManager.getInstance(ProfileActivity.this).getLoggedUser();
			Date d = new Date();
			SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd");
			try {
				if(p != null && p.getBirthdate() != null) 
					d = dateFormatInput.parse(p.getBirthdate()); 
				else 
					d = new Date();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			// Calendar.MONTH and the picker's month are both zero-based, so values pass straight
			// through; for example, March is 2 in both directions.
			Calendar c= Calendar.getInstance();
			// If parsing failed, d is still today.
			c.setTime(d);
			
		    DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newCal = Calendar.getInstance();
                    // set keeps the current time of day, and only year, month and day reach the dd
                    // MMM yyyy text.
                    newCal.set(year,monthOfYear,dayOfMonth);


                    final TimeZone timeZone = newCal.getTimeZone();
                    final DateFormat convertDateFormat =
                            new SimpleDateFormat("dd MMM yyyy");
                    // Formats in the Calendar's own time zone, so the displayed day matches the
                    // picked day.
                    convertDateFormat.setTimeZone(timeZone);
                    birthDate.setText(convertDateFormat.format(newCal.getTime()));
                    
                    // Picking a date counts as an edit even when it equals the current value.
                    somethingChanged = true;
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		    datePickerDialog.show();
			break;
		// Set male checkbox ON
		case R.id.profileMaleTextView:
			// The two gender views act as a radio pair: turning one on always turns the other off,
			// in both icon and tag.
			isMale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[1], 0,0,0);
			isMale.setTag(R.string.remember_me_state, STATUS_ON);
			isFemale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[0], 0,0,0);
			isFemale.setTag(R.string.remember_me_state, STATUS_OFF);
			somethingChanged = true;
			break;
		// Set female checkbox ON
		case R.id.profileFemaleTextView:
			isMale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[0], 0,0,0);
			isMale.setTag(R.string.remember_me_state, STATUS_OFF);
			isFemale.setCompoundDrawablesWithIntrinsicBounds(checkmarks[1], 0,0,0);
			isFemale.setTag(R.string.remember_me_state, STATUS_ON);
			somethingChanged = true;
			break;
		// Create dialog for Country picker ListView
		case R.id.profileCountryField:
			// A new dialog and list are built on each click and are dropped after the dialog is
			// dismissed.
			final Dialog dialog = new Dialog(this);
		    dialog.setTitle("Choose your country:");
		    
			ListView lv = new ListView(this);
		    lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, 
		    		countriesArray));
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    	@Override
	            public void onItemClick(AdapterView<?> parent, final View view,
	                    int position, long id) {
	                // Get clicked Item
	                country.setText((String)parent.getItemAtPosition(position));
	                // Selecting an entry copies it, closes the dialog and marks the form as
	                // changed.
	                dialog.dismiss();
	                somethingChanged = true;
	            }
        
		    });
		    lv.setBackgroundColor(Color.DKGRAY);
		    // A transparent cache color hint stops the list from drawing a mismatched background
		    // while it scrolls over the dark gray.
		    lv.setCacheColorHint(0);
		    // Fast scroll adds a drag thumb to move through the long country list.
		    lv.setFastScrollEnabled(true);
		    dialog.setContentView(lv);
		    
		    // Cancelling the dialog leaves the country field and the flag unchanged.
		    dialog.setCancelable(true);
		    dialog.show();
			
			break;
		default:
			break;	
		}
	}
	
}
