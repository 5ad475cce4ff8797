/*
 * Shows the account settings screen: onCreate fills the user's email and two checkmark toggles
 * from UserManager, and one onClick switch handles every tap. Each toggle row keeps its current
 * state as an integer tag. onClick reads that tag to flip the checkmark image, the tag and the
 * UserManager flag together, so the three stay in step. Other taps go to MainActivity, to the
 * system location settings, or to LoginActivity after the logout data is written.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;

public class SettingsActivity extends Activity implements View.OnClickListener{
    /**
     * STATE_OFF and STATE_ON serve both as indexes into switches and as the tag values stored on
     * the toggle rows.
     */
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 0;

    /**
     * Position of this screen's title in the screenTitlesArray resource.
     */
    private static final int ACTIVITY_INDEX = 1;
    TextView titleText;

    ImageButton titleLeftButton;
    Button bottomLeftButton;
    Button bottomRightButton;
    LinearLayout receiveEmail, pushToMobile, logoutLayout;
    ImageView receiveEmailCheckmark, pushToMobileCheckmark;
    TextView userName, changeSettings;

    /**
     * Indexed by state: switches[STATE_OFF] is the off checkmark and switches[STATE_ON] the on
     * one, so the array order must match the state values.
     */
    int[] switches = {
            R.drawable.ic_checkmark_off,
            R.drawable.ic_checkmark_on
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        userName = (TextView)findViewById(R.id.settingsUsernameTV);
        // Without a stored email the label keeps whatever text the layout gives it.
        if(UserManager.getInstance(SettingsActivity.this).getUserEmail() != null){
            userName.setText(UserManager.getInstance(SettingsActivity.this).getUserEmail());
        }

        receiveEmail = (LinearLayout)findViewById(R.id.settingsReceiveEmailsLayout);
        receiveEmailCheckmark = (ImageView)findViewById(R.id.settingsReceiveEmailsCheckmark);
        // The tag is set alongside the image so onClick can read the current state without asking
        // UserManager again; onClick only recognises the two tag values written here.
        if(!UserManager.getInstance(SettingsActivity.this).isReceiveEmails()){
            receiveEmailCheckmark.setImageResource(switches[STATE_OFF]);
            receiveEmail.setTag(R.string.image_bytes_extra, STATE_OFF);
        }
        else {
            receiveEmailCheckmark.setImageResource(switches[STATE_ON]);
            receiveEmail.setTag(R.string.image_bytes_extra, STATE_ON);
        }
        receiveEmail.setOnClickListener(this);

        pushToMobile = (LinearLayout)findViewById(R.id.settingsPushToMobileLayout);
        pushToMobileCheckmark = (ImageView)findViewById(R.id.settingsPushToMobileCheckmark);
        if(!UserManager.getInstance(SettingsActivity.this).isReceiveNotifications()){
            pushToMobileCheckmark.setImageResource(switches[STATE_OFF]);
            pushToMobile.setTag(R.string.image_bytes_extra, STATE_OFF);
        }
        else {
            pushToMobileCheckmark.setImageResource(switches[STATE_ON]);
            pushToMobile.setTag(R.string.image_bytes_extra, STATE_ON);
        }
        pushToMobile.setOnClickListener(this);

        logoutLayout = (LinearLayout)findViewById(R.id.settingsLogOutBtn);
        logoutLayout.setOnClickListener(this);

        changeSettings = (TextView)findViewById(R.id.settingsChangeSettingsTv);
        // The string resource is parsed as HTML, and Linkify then turns any web addresses, emails
        // or phone numbers in it into links.
        changeSettings.setText(Html.fromHtml(getString(R.string.you_can_change_string)));
        Linkify.addLinks(changeSettings, Linkify.ALL);
        changeSettings.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.titleText);
        // ACTIVITY_INDEX picks this screen's title, so the array needs at least two entries.
        titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
        titleLeftButton = (ImageButton)findViewById(R.id.titleLeftMenuButton);
        titleLeftButton.setOnClickListener(this);

        bottomLeftButton = (Button) findViewById(R.id.bottomLeftButton);
        bottomLeftButton.setVisibility(View.GONE);

        bottomRightButton = (Button) findViewById(R.id.bottomRightButton);
        bottomRightButton.setText(getString(R.string.done_string));
        bottomRightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id given this listener in onCreate; the title button and the
        // Done button both return to MainActivity.
        switch (v.getId()){
            case R.id.titleLeftMenuButton:
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task
                // instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.settingsReceiveEmailsLayout:
                // The tag is a boxed Integer, so equals compares values: a tag of 0 turns the row
                // on and saves true, and a tag of 1 turns it off and saves false.
                if(receiveEmail.getTag(R.string.image_bytes_extra).equals(STATE_OFF)){
                    receiveEmailCheckmark.setImageResource(switches[STATE_ON]);
                    receiveEmail.setTag(R.string.image_bytes_extra, STATE_ON);
                    UserManager.getInstance(SettingsActivity.this).setReceiveEmails(true);
                }
                else if(receiveEmail.getTag(R.string.image_bytes_extra).equals(STATE_ON)){
                    receiveEmailCheckmark.setImageResource(switches[STATE_OFF]);
                    receiveEmail.setTag(R.string.image_bytes_extra, STATE_OFF);
                    UserManager.getInstance(SettingsActivity.this).setReceiveEmails(false);
                }
                break;
            case R.id.settingsPushToMobileLayout:
                if(pushToMobile.getTag(R.string.image_bytes_extra).equals(STATE_OFF)){
                    pushToMobileCheckmark.setImageResource(switches[STATE_ON]);
                    pushToMobile.setTag(R.string.image_bytes_extra, STATE_ON);
                    UserManager.getInstance(SettingsActivity.this).setReceiveNotifications(true);
                }
                else if(pushToMobile.getTag(R.string.image_bytes_extra).equals(STATE_ON)){
                    pushToMobileCheckmark.setImageResource(switches[STATE_OFF]);
                    pushToMobile.setTag(R.string.image_bytes_extra, STATE_OFF);
                    UserManager.getInstance(SettingsActivity.this).setReceiveNotifications(false);
                }
                break;
            case R.id.settingsChangeSettingsTv:
                Intent intent2 = new Intent();
                // Opens the system location settings screen rather than one of this app's screens.
                intent2.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent2);
                break;
            case R.id.settingsLogOutBtn:
                // Logging out clears the remembered-user flag and overwrites the saved login token
                // with the log_out_string resource, then shows LoginActivity with CLEAR_TOP.
                UserManager.getInstance(SettingsActivity.this).setRememberedUser(false);
                UserManager.getInstance(SettingsActivity.this).saveLoginToken(getString(R.string.log_out_string));
                Intent intent1 = new Intent(SettingsActivity.this, LoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.bottomRightButton:
                Intent intent3 = new Intent(SettingsActivity.this, MainActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                break;
        }
    }
}
