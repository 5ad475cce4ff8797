/*
 * Runs the email sign-in screen. It reads a user name and a password from two fields and sends
 * them to the web service's signIn call while a waiting dialog is shown. On success it records the
 * account type from the user's role, stores the user as logged in and remembered, and replaces
 * itself with the main screen. Errors end in an alert, and an unauthorized reply reopens the first
 * login screen. The back button only finishes, so the user returns to the screen that started this
 * one.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.ErrorResponse;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;

public class LoginEmailActivity extends Activity implements View.OnClickListener {

    private EditText userName, password;
    private Button bottomLeftButton, bottomRightButton;
    private TextView titleText;
    private ImageButton titleLeftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_email_layout);
        userName = (EditText) findViewById(R.id.loginUserField);
        password = (EditText) findViewById(R.id.loginPasswordField);
        titleText = (TextView) findViewById(R.id.titleText);
        // Uses index 0 of the title array, which gives the same title as the first login screen.
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[0]);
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
     * Back finishes this screen, and Next sends the typed credentials.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomLeftButton: {
                finish();
                break;
            }
            case R.id.bottomRightButton: {
                String user = userName.getText().toString();
                String psw = password.getText().toString();
                // Empty fields pass this check and are sent as empty strings.
                if (user != null && psw != null) {
                    // The dialog is hidden in every callback path.
                    ActivityUtils.showWaitingDialog(this);
                    WebServiceManager.getInstance(LoginEmailActivity.this).signIn(user, psw, new AuthenticationCallsDelegate() {

                        @Override
                        public void onConnectionError(Throwable error) {
                            ActivityUtils.hideWaitingDialog();
                            ActivityUtils.showInfoAlert(R.string.error_no_internet, LoginEmailActivity.this);
                        }

                        @Override
                        public void onSuccess(User parsedResponseDto) {
                            if (parsedResponseDto != null) {
                                // The role is compared without regard to case, so "light" and
                                // "Light" both select the light app type.
                                if (parsedResponseDto.getRole().equalsIgnoreCase("Light")) {
                                    //light user
                                    Util.updateAppType(LoginEmailActivity.this, true);
                                } else {
                                    //non light user
                                    Util.updateAppType(LoginEmailActivity.this, false);
                                }
                            }
                            // The user has to be stored before the main screen's onResume runs,
                            // because that method reads the logged user to refresh the archive
                            // reminder.
                            UserManager.getInstance(LoginEmailActivity.this).setLoggedUser(parsedResponseDto);
                            UserManager.getInstance(LoginEmailActivity.this).setRememberedUser(true);

                            Intent mainIntent = new Intent(LoginEmailActivity.this, MainActivity.class);
                            // SINGLE_TOP avoids a second main screen when one is already on top,
                            // and finish below removes this screen from the back stack.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(mainIntent);
                            ActivityUtils.hideWaitingDialog();
                            finish();
                        }

                        @Override
                        public void onError(ErrorResponse errorResponse, String error) {
                            ActivityUtils.hideWaitingDialog();
                            // The plain message takes precedence; without it, the ErrorResponse is
                            // turned into text using this screen's context, and when both are null
                            // only the dialog is closed.
                            if (error != null) {
                                ActivityUtils.showInfoAlert(error, LoginEmailActivity.this);
                            } else if (errorResponse != null) {
                                ActivityUtils.showInfoAlert(errorResponse.toString(LoginEmailActivity.this), LoginEmailActivity.this);
                            }

                        }

                        @Override
                        public void unauthorized() {
                            // Ends this screen, clears the remembered flag, shows a toast and
                            // opens the first login screen.
                            ActivityUtils.hideWaitingDialog();
                            finish();
                            UserManager.getInstance(LoginEmailActivity.this.getBaseContext()).setRememberedUser(false);
                            Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
                            Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(login);
                        }
                    });
                }

            }
        }
    }
}
