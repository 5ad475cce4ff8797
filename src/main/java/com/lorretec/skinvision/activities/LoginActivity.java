/*
 * Runs the first sign-in screen. Its two bottom buttons open the account-creation and email
 * sign-in screens, and its Facebook button starts a chain of asynchronous callbacks. That chain
 * opens the SDK's active session, asks the Graph API for the current user, and copies id, names
 * and email into a FacebookProfile. It then passes the profile id and the session access token to
 * the web service for a social sign-in. A successful sign-in records the account type, stores the
 * user as logged in and remembered, and replaces this screen with the main screen. The session
 * relies on onActivityResult being forwarded to it to finish the Facebook login.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.ErrorResponse;
import com.lorretec.skinvision.data.FacebookProfile;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Position of this screen's title in the screenTitlesArray resource, so 0 selects the first
     * entry.
     */
    private static final int ACTIVITY_INDEX = 0;
    Button facebookButton;

    /**
     * Drawable pair indexed by state: index 0 is the unchecked mark and index 1 the checked mark.
     */
    int[] checkmarks = {
            R.drawable.ic_checkmark_off, R.drawable.ic_checkmark_on
    };
    Button bottomLeftButton, bottomRightButton;
    TextView titleText;
    ImageButton titleLeftButton;
    int selectedAccountIndex;
    /**
     * Set by the Graph API callback just before the social sign-in call reads its id; it stays
     * null until a Facebook user has been received.
     */
    FacebookProfile fbProfile = null;
    List<String> accs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        facebookButton = (Button) findViewById(R.id.loginFacebookBtn);
        facebookButton.setOnClickListener(this);


        titleText = (TextView) findViewById(R.id.titleText);
        // The title comes from the shared title array indexed by ACTIVITY_INDEX, so that array
        // must hold at least one entry.
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
        titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
        titleLeftButton.setVisibility(View.GONE);

        bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
        bottomLeftButton.setText(getString(R.string.new_user_string));
        bottomLeftButton.setOnClickListener(this);

        bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
        bottomRightButton.setText(getString(R.string.login_string));
        bottomRightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the Facebook login screen to the session opened in onClick, so the
        // session can finish opening and fire the StatusCallback registered there.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Dispatches on the clicked view's id: the left button opens account creation, the right
     * button opens email sign-in, and the Facebook button starts the social sign-in chain.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomLeftButton: {
                // Go to New User Activity
                Intent newUserIntent = new Intent(this, NewUserActivity.class);
                startActivity(newUserIntent);
                break;
            }
            case R.id.bottomRightButton: {
                Intent loginIntent = new Intent(this, LoginEmailActivity.class);
                startActivity(loginIntent);

                break;
            }
            case R.id.loginFacebookBtn:
                // The true argument lets the SDK show its login UI when no valid session exists,
                // and the callback below runs on each session state change.
                Session.openActiveSession(this, true, new Session.StatusCallback() {

                    // callback when session changes state
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        // The callback also fires for states that are not open; those states end
                        // here without any message to the user.
                        if (session.isOpened()) {
                            // executeAsync sends the me request in the background and calls
                            // onCompleted with the result; when no user comes back, nothing
                            // further happens.
                            Request.newMeRequest(session, new Request.GraphUserCallback() {

                                // callback after Graph API response with user object
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    if (user != null) {

                                        fbProfile = new FacebookProfile();
                                        // Any exception while copying fields is shown as a toast,
                                        // and the sign-in still goes ahead with whatever fields
                                        // were already set.
                                        try {
                                            fbProfile.setId(user.getId());
                                            fbProfile.setFirstName(user.getFirstName());
                                            fbProfile.setLastName(user.getLastName());
                                            // The email is read from the raw property map, so it
                                            // is null when the Graph response does not carry it.
                                            fbProfile.setEmail((String) user.getProperty("email"));
                                        } catch (Exception e) {
                                            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                        // Sends a new registration token, the Facebook user id and
                                        // the session's access token, and the outcome arrives
                                        // through one of the four delegate methods below.
                                        WebServiceManager.getInstance(LoginActivity.this).signInSocialNetwork(Util.generateRegistrationToken(), fbProfile.getId(), session.getAccessToken(), new AuthenticationCallsDelegate() {
                                            @Override
                                            public void onConnectionError(Throwable error) {
                                                ActivityUtils.hideWaitingDialog();
                                                ActivityUtils.showInfoAlert(R.string.error_no_internet, LoginActivity.this);
                                            }

                                            @Override
                                            public void onSuccess(User parsedResponseDto) {
                                                Log.d("SVFB", "Should Log start main Activity");
                                                if (parsedResponseDto != null) {
                                                    // A role of "Light" in any letter case, for example
                                                    // "LIGHT", sets the light app type; any other role
                                                    // sets the full type.
                                                    if (parsedResponseDto.getRole().equalsIgnoreCase("Light")) {
                                                        //light user
                                                        Util.updateAppType(LoginActivity.this, true);
                                                    } else {
                                                        //non light user
                                                        Util.updateAppType(LoginActivity.this, false);
                                                    }
                                                }

                                                // The user is stored and flagged as remembered
                                                // before the main screen starts, so that screen's
                                                // onResume can already find a logged user.
                                                UserManager.getInstance(LoginActivity.this).setLoggedUser(parsedResponseDto);
                                                UserManager.getInstance(LoginActivity.this).setRememberedUser(true);

                                                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                                // SINGLE_TOP reuses a main screen already at the top
                                                // of the task instead of stacking a second copy, and
                                                // finish then removes this screen from the back
                                                // stack.
                                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(mainIntent);
                                                ActivityUtils.hideWaitingDialog();
                                                finish();
                                            }

                                            @Override
                                            public void onError(ErrorResponse errorResponse, String error) {
                                                // The alert adds a sign-up hint to the server
                                                // message; when the message is null, no alert is
                                                // shown.
                                                if (error != null) {
                                                    ActivityUtils.hideWaitingDialog();
                                                    ActivityUtils.showInfoAlert(error + " Have you signed up your account?", LoginActivity.this);
                                                }
                                            }

                                            @Override
                                            public void unauthorized() {
                                                // On an unauthorized reply this screen finishes, the
                                                // remembered flag is cleared, a toast is shown, and
                                                // a new copy of this login screen is started.
                                                ActivityUtils.hideWaitingDialog();
                                                finish();
                                                UserManager.getInstance(LoginActivity.this.getBaseContext()).setRememberedUser(false);
                                                Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
                                                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                                                startActivity(login);
                                            }
                                        });


                                    }
                                }
                            }).executeAsync();
                        }
                    }
                });
                Log.d("SVFB", "FB Profile Created!");
                break;
        }
    }
}
