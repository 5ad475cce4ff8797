/*
 * Runs the main menu. Six buttons are stored in a fixed array; five are placed on a half circle
 * and one is placed to the left, using pixel arithmetic on the screen size, and each button opens
 * its own screen. On every resume the screen finishes if the stored login token equals the log-out
 * string. It then posts work that finds the logged user's first study needing a refresh and stores
 * that study's id, or 0, in shared preferences under study_that_needs_refresh_id. That stored
 * value picks the archive button's reminder or plain background. linkViewsToResources has to run
 * before arrangeMenuButtons, which reads the filled array.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.util.Util;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Pixels taken off the display height for the title bar before the layout arithmetic.
     */
    private static final int TITLEBAR_SIZE = 95;
    /**
     * Slot order is 0 analysis, 1 archive, 2 profile, 3 UV index, 4 doctors and 5 settings, and
     * each slot decides where its button is placed.
     */
    Button buttons[];
    Uri mImageCaptureUri1 = null;

    Boolean takingPicture = false;

    public MainActivity() {
        super();
        buttons = new Button[6];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linkViewsToResources();
        arrangeMenuButtons();
    }

    /**
     * Worked example for a 480x800 display: height is 800-95=705, radius is 705*0.63/2≈222, and
     * the center is (120, 282), so the arc runs from (120, 59) at the top through (342, 282) to
     * (120, 504), and button 0 lands at (14, 190).
     */
    private void arrangeMenuButtons() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight() - TITLEBAR_SIZE;

        // The radius is 31.5% of the usable height, so the arc spans 63% of it from top to bottom.
        double radius = height * 0.63 / 2;

        double angle, radAngle, x, y;

        double deltaX = 0.25 * width;
        double deltaY = 0.4 * height;

        // Counting starts at 1 because slot 0 is placed separately; the angles -90, -45, 0, 45 and
        // 90 give exactly five steps, which fill slots 1 to 5.
        int i = 1;
        AbsoluteLayout.LayoutParams lp;

        // Place buttons 1..5 on a half circle around (deltaX, deltaY)
        for (angle = -90; angle <= 90; angle += 45) {
            radAngle = Math.toRadians(angle);
            x = Math.cos(radAngle) * radius + deltaX;
            // Screen y grows downward, so -90 degrees is the top of the arc and 90 degrees the
            // bottom.
            y = Math.sin(radAngle) * radius + deltaY;
            // Each button's size is its background drawable's intrinsic size, and the int casts
            // drop the fractional part of the position.
            lp = new AbsoluteLayout.LayoutParams(buttons[i].getBackground().getIntrinsicWidth(), buttons[i].getBackground().getIntrinsicHeight(), (int) x, (int) y);
            buttons[i].setLayoutParams(lp);
            ++i;
        }

        x = deltaX - 0.22 * width;
        y = deltaY - 0.13 * height;
        // Button 0 is placed 22% of the width left of the arc center and 13% of the height above
        // it.
        lp = new AbsoluteLayout.LayoutParams(buttons[0].getBackground().getIntrinsicWidth(), buttons[0].getBackground().getIntrinsicHeight(), (int) x, (int) y);
        buttons[0].setLayoutParams(lp);

    }

    private void linkViewsToResources() {

        buttons[0] = (Button) findViewById(R.id.mainAnalysisBtn);
        buttons[3] = (Button) findViewById(R.id.mainUvIndexBtn);
        buttons[2] = (Button) findViewById(R.id.mainProfileBtn);
        buttons[4] = (Button) findViewById(R.id.mainDoctorsBtn);
        buttons[1] = (Button) findViewById(R.id.mainArchiveBtn);
        buttons[5] = (Button) findViewById(R.id.mainSettingsBtn);

        // Every slot must have been found in the layout, or setting the listener fails here.
        for (int i = 0; i < 6; i++) {
            buttons[i].setOnClickListener(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Close this screen when the login token holds the log-out value.
        if (UserManager.getInstance(MainActivity.this).getLoginToken().equals(getString(R.string.log_out_string))) {
            // finish does not end this method, so the refresh work below is still posted.
            finish();
        }
        //check and update the reminder for the logged user..
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the main thread, so this runs there after onResume
                // returns; when no user is logged in, the lookup is skipped and the stored id is
                // left as it was.
                if (UserManager.getInstance(MainActivity.this).getLoggedUser() != null) {
                    Study st = SQLDataManager.getInstance(MainActivity.this).getFirstStudyThatNeedsRefresh(UserManager.getInstance(MainActivity.this).getLoggedUser().getUserId());
                    if (st != null) {
                        // 0 stands for "no study pending", and the check below treats any nonzero
                        // id as a pending reminder.
                        Util.getSharedPreferences(MainActivity.this).edit().putInt("study_that_needs_refresh_id", st.getStudyId()).commit();
                    } else {
                        //clear the pref if no other study needs to be refreshed !
                        Util.getSharedPreferences(MainActivity.this).edit().putInt("study_that_needs_refresh_id", 0).commit();
                    }
                }
                //refresh the buttons
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads back the stored id; a nonzero value gives the archive button, slot
                        // 1, its reminder background.
                        if (Util.getSharedPreferences(MainActivity.this).getInt("study_that_needs_refresh_id", 0) != 0) {
                            buttons[1].setBackgroundResource(R.drawable.archive_reminder_button_background);
                        } else {
                            buttons[1].setBackgroundResource(R.drawable.archive_button_background);
                        }
                    }
                });
            }
        });
    }


    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.mainAnalysisBtn: {
                // Go to Camera Actvity
                Intent cameraIntent = new Intent(this, CameraActivity.class);
                startActivity(cameraIntent);
                break;
            }
            case R.id.mainUvIndexBtn: {
                // Go to UV Exposure Actvity
                Intent uvIntent = new Intent(this, UvExposureActivity.class);
                startActivity(uvIntent);
                break;
            }
            case R.id.mainDoctorsBtn: {
                // Go to Find Doctors Activity
                Intent findDoctorIntent = new Intent(this, FindDoctorActivity.class);
                startActivity(findDoctorIntent);
                break;
            }
            case R.id.mainArchiveBtn: {
                // Go to Archive Activity
                Intent archiveIntent = new Intent(this, ArchiveActivity.class);
                startActivity(archiveIntent);
                break;
            }
            case R.id.mainSettingsBtn: {
                // Go to Settings Actvity
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                // NO_HISTORY keeps the settings screen out of the back stack once the user leaves
                // it.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(settingsIntent);
                break;
            }
            case R.id.mainProfileBtn: {
                // Go to Profile Actvity
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                startActivity(profileIntent);
                break;
            }

        }
    }
}
