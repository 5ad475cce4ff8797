/*
 * Handles incoming C2DM receive broadcasts, unless the app is unpaid and the logged-in user has no
 * free analyses left. When no study id is stored in shared preferences, it opens the analysis
 * screen for the pushed analysis id. Otherwise it adds the analysis to that study, resets the
 * stored id to 0 and opens the archive.
 */
package com.lorretec.skinvision.webservice.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.activities.AnalysisActivity;
import com.lorretec.skinvision.activities.ArchiveActivity;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.util.SVConstants;
import com.lorretec.skinvision.util.Util;

/**
 * BroadcastReceiver to receive C2DM messages
 */
public class C2DMMessageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

	
		// Any other action is ignored.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			Bundle bundle = intent.getExtras();
			
			// Unpaid users whose free-analysis count is zero or below get no screen and no study
			// update.
			if(!Util.isAppPaid(context) && UserManager.getInstance(context).getLoggedUser().getFreeAnalyses() <= 0)
				return;
						
			//Only start the new analysis activity if the study id is 0
			if(Util.getSharedPreferences(context).getInt("study_that_needs_refresh_id", 0) == 0){
				// A stored study id of 0, the default, means no study is waiting.
				Intent notificationIntent = new Intent(context, AnalysisActivity.class);	
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than an activity.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The id arrives as a string extra; a missing or non-numeric value makes parseInt
				// throw.
				notificationIntent.putExtra(context.getString(R.string.analysis_id_param), Integer.parseInt(bundle.getString("analysis_id")));
				notificationIntent.putExtra(context.getString(R.string.analysis_title_param), SVConstants.ANALYSIS_FRESH_PROCESSED);
				context.startActivity(notificationIntent);
			}else{
				//Add to study
				Util.addAnalysisToStudy(context,
										Integer.parseInt(bundle.getString("analysis_id")), 
										bundle.getString("analysis_title"), 
										Util.getSharedPreferences(context).getInt("study_that_needs_refresh_id", 0));
				//Clear the study in the pref
				Util.getSharedPreferences(context).edit().putInt("study_that_needs_refresh_id", 0).commit();
				//Open archive
				Intent notificationIntent = new Intent(context, ArchiveActivity.class);	
				// The stored study id is already back to 0 here, so the next push opens the
				// analysis screen unless another id is stored first.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(notificationIntent);
			}
		}
	}

}
