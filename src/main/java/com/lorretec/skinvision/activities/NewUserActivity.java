/*
 * Runs the account-creation screen. It checks the email, password and confirmation fields, then
 * sends them with a new registration token to sendNewUser while a waiting dialog is shown. Success
 * records the account type from the returned role and replaces this screen with the main screen.
 * Failures and unauthorized replies show an alert. The back button acts like the system back key.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.data.ErrorResponse;
import com.lorretec.skinvision.data.FacebookProfile;
import com.lorretec.skinvision.data.GoogleProfile;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;

import java.util.ArrayList;
import java.util.List;

public class NewUserActivity extends Activity implements View.OnClickListener {

    private static final int ACTIVITY_INDEX = 2;
    Button bottomLeftButton, bottomRightButton;
    TextView titleText;
    ImageButton titleLeftButton;
    EditText emailOrUserName, password, confirmPassword;
    String ACCOUNT_TYPE = "com.google";
    String FETCH_PROFILE_URL = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    GoogleProfile returnedProfile = null;
    FacebookProfile fbProfile = null;
    List<String> accs = new ArrayList<String>();
    int selectedAccountIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_layout);

        // Text Fields
        emailOrUserName = (EditText) findViewById(R.id.newUserEmailField);
        password = (EditText) findViewById(R.id.newUserPasswordField);
        password.setTypeface(Typeface.DEFAULT);
        // The transformation masks each typed character, and the typeface is set back to the
        // default first so the masked fields use the same font as the email field.
        password.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword = (EditText) findViewById(R.id.newUserConfirmPasswordField);
        confirmPassword.setTypeface(Typeface.DEFAULT);
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());


        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
        titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
        titleLeftButton.setVisibility(View.GONE);

        bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
        bottomLeftButton.setText(getString(R.string.back_string));
        bottomLeftButton.setOnClickListener(this);

        bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
        bottomRightButton.setText(getString(R.string.next_string));
        bottomRightButton.setOnClickListener(this);
    }

    /**
     * Checks stop at the first failure so that only one toast appears; for example, an empty email
     * and an empty password show only the empty-email message. The password match uses exact
     * String.equals, so a trailing space counts as a difference, while an email of only spaces
     * passes.
     */
    private void registerNewUser() {
        boolean allFilled = true;
        // Check if all 3 fields are filled and the password is the same.
        // If they are NOT, then allFilled becomes false
        if (emailOrUserName.getText().toString().equals("")) {
            allFilled = false;
            Toast.makeText(this, "Empty email field!", Toast.LENGTH_SHORT).show();
        }
        if (allFilled && password.getText().toString().equals("")) {
            allFilled = false;
            Toast.makeText(this, "Empty password field!", Toast.LENGTH_SHORT).show();
        }
        if (allFilled && !password.getText().toString().equals(confirmPassword.getText().toString())) {
            allFilled = false;
            Toast.makeText(this, "Confirmation field does not matches the password!", Toast.LENGTH_SHORT).show();
        }

        // Send new user register request to the server here
        if (allFilled) {
            ActivityUtils.showWaitingDialog(this);
            // The field texts are read again at send time, and the delegate's callbacks each close
            // the waiting dialog shown just above.
            WebServiceManager.getInstance(NewUserActivity.this).sendNewUser(emailOrUserName.getText().toString(), password.getText().toString(), Util.generateRegistrationToken(), new AuthenticationCallsDelegate() {

                @Override
                public void onConnectionError(Throwable error) {
                    ActivityUtils.hideWaitingDialog();
                    ActivityUtils.showInfoAlert(R.string.error_no_internet, NewUserActivity.this);
                }

                @Override
                public void onSuccess(User parsedResponseDto) {
                    ActivityUtils.hideWaitingDialog();
                    //we can find out wether our user is a light user or not !
                    if(parsedResponseDto!=null){
                        // "Light" in any letter case selects the light app type, and any other
                        // role selects the full type.
                        if(parsedResponseDto.getRole().equalsIgnoreCase("Light")){
                            //light user
                            Util.updateAppType(NewUserActivity.this,true);
                        }else{
                            //non light user
                            Util.updateAppType(NewUserActivity.this,false);
                        }
                    }
                    // This screen finishes and the main screen is started without extra flags.
                    NewUserActivity.this.finish();
                    Intent mainActivity = new Intent(NewUserActivity.this, MainActivity.class);
                    startActivity(mainActivity);
                }

                @Override
                public void onError(ErrorResponse errorResponse, String error) {
                    // The order is the reverse of the email sign-in screen: here a structured
                    // ErrorResponse is preferred over the plain message.
                    ActivityUtils.hideWaitingDialog();
                    // Without validation errors the server's plain message is shown.
                    if (errorResponse != null) {
                        ActivityUtils.showInfoAlert(errorResponse.toString(NewUserActivity.this), NewUserActivity.this);
                    } else if (error != null) {
                        ActivityUtils.showInfoAlert(error, NewUserActivity.this);
                    }
                }

                @Override
                public void unauthorized() {
                    ActivityUtils.hideWaitingDialog();
                    // An unauthorized reply shows the same no-internet alert as a connection
                    // error.
                    ActivityUtils.showInfoAlert(R.string.error_no_internet, NewUserActivity.this);
                }
            });

        }


    }

    @Override
    public void onClick(View v) {

        // Next runs the field checks and registration, and Back acts like the system back key.
        switch (v.getId()) {
            case R.id.bottomRightButton: {
                registerNewUser();
                break;
            }
            case R.id.bottomLeftButton: {
                onBackPressed();
                break;
            }


        }
    }
}
