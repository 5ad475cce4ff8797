/*
 * Lists the user's studies from the web service and lets a long press delete or rename one. Each
 * onResume shows the waiting dialog, refetches the study list and replaces items in place. It then
 * saves each study to the SQLDataManager cache and requests every study's analyses, refreshing the
 * adapter as each reply lands. Delete and rename go to the server first and change items and the
 * cache only on success. Any unauthorized reply ends the screen, clears the remembered user and
 * opens LoginActivity.
 */
package com.lorretec.skinvision.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.sqlmanager.SQLDataManager;
import com.lorretec.skinvision.ui.adapters.ArchiveListAdapter;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.DeleteStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudiesListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateStudyCallDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArchiveActivity extends Activity implements View.OnClickListener,AdapterView.OnItemLongClickListener {
	
	/**
	 * Uses the same screenTitlesArray index that AnalysisActivity uses for its archive-mode title.
	 */
	private static final int ACTIVITY_INDEX = 16;
	
	ImageButton titleLeftButton;
	TextView titleText;
	ListView archiveList;
	
	/**
	 * Replaced by a new EditText on each long press. The Edit button reads whichever text this
	 * field holds at the moment it is clicked.
	 */
	EditText newNameText;
	
	ArchiveListAdapter listAdapter;
	/**
	 * Handed to the adapter in onCreate. Afterwards it is only changed in place (clear, addAll,
	 * remove) and never reassigned, and each change is followed by notifyDataSetChanged.
	 */
	List<Study> items = new ArrayList<Study>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.archive_layout);
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setTextColor(Color.BLACK);
		titleText.setText(getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton = (ImageButton) findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		archiveList = (ListView) findViewById(R.id.archiveListView);
		listAdapter = new ArchiveListAdapter(this, items);
		archiveList.setAdapter(listAdapter);
		archiveList.setOnItemLongClickListener(this);
		
	}
	
	@Override
	public void onClick(View view) {
		
		
		
		switch (view.getId()) {
		
		// Goes back to the previous screen. The title button instead jumps to MainActivity and
		// clears the activities above it.
		case R.id.bottomLeftButton :
			onBackPressed();
		
		break;
		
		case R.id.titleLeftMenuButton :
			Intent intent = new Intent(ArchiveActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		
		break;

		}
		
		
	}
	
	@Override
	protected void onResume() {
				
		// Runs on every resume, including the first display, so returning from another screen
		// always reloads the list.
		ActivityUtils.showWaitingDialog(this);
		
		WebServiceManager.getInstance(this).fetchStudiesList(UserManager.getInstance(this).getLoginToken(), new FetchStudiesListCallDelegate() {
			
			@Override
			public void unauthorized() {
				ActivityUtils.hideWaitingDialog();
				
				// A rejected login token ends the screen and drops the remembered-user flag, so
				// the login form appears again, then opens LoginActivity.
				ArchiveActivity.this.finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));				
			}
			
			@Override
			public void onConnectionError(Throwable t) {
				
				ActivityUtils.hideWaitingDialog();
				
				ActivityUtils.showInfoAlert(R.string.error_no_internet, ArchiveActivity.this);
			}
			
			@Override
			public void onSuccess(Collection<Study> studies) {
				

				// The dialog closes as soon as the list arrives; the per-study analysis fetches
				// below are not covered by it.
				ActivityUtils.hideWaitingDialog();
				
				// Clearing before adding keeps repeated resumes from duplicating rows. An empty
				// collection leaves the list empty.
				items.clear();
				
				items.addAll(studies);
				
				listAdapter.notifyDataSetChanged();
				
				// Each study is cached and then gets its own analyses request. The final loop
				// variable lets each callback attach its reply to the study it asked for, whatever
				// order the replies come in.
				for (final Study study : items) {
					
					SQLDataManager.getInstance(ArchiveActivity.this).insertUpdateStudy(study);
										
					WebServiceManager.getInstance(ArchiveActivity.this).fetchAnalysisForStudy(study.getStudyId(), UserManager.getInstance(ArchiveActivity.this).getLoginToken(), new FetchAnalysisForStudyCallDelegate() {

						@Override
						public void unauthorized() {
							ActivityUtils.hideWaitingDialog();
							
							ArchiveActivity.this.finish();
							UserManager.getInstance(getBaseContext()).setRememberedUser(false);
							Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));				
						}
						
						@Override
						public void onConnectionError(Throwable t) {
							
							ActivityUtils.hideWaitingDialog();
							
							ActivityUtils.showInfoAlert(R.string.error_no_internet, ArchiveActivity.this);
						}
						
						@Override
						public void onSuccess(Collection<Analysis> analysisList) {
							// Only the matching study changes, but the whole list is redrawn for
							// each reply, so three studies cause three refreshes.
							study.setAnalysesList(analysisList);
							listAdapter.notifyDataSetChanged();
						}

						@Override
						public void onError(Throwable t) {
							
							ActivityUtils.hideWaitingDialog();

							if (t!= null){
								ActivityUtils.showInfoAlert(t.getMessage(), ArchiveActivity.this);
							}
						}
					});
				}
			}
			
			@Override
			public void onError(Throwable t) {

				ActivityUtils.hideWaitingDialog();

				if (t!= null){
					ActivityUtils.showInfoAlert(t.getMessage(), ArchiveActivity.this);
				}
			}
		});
		
		
		super.onResume();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		
		// Captures the study now, so the callbacks below act on it even if the list changes
		// before a reply arrives.
		final Study study = items.get(position);
		
        // The dialog's single EditText is used only for renaming: its hint shows the current
        // title, and Delete ignores what is typed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        newNameText = new EditText(this);
        newNameText.setBackgroundResource(R.drawable.edittext_background);
        newNameText.setTextColor(this.getApplicationContext().getResources().getColor(R.color.blue_text_color));
        newNameText.setHintTextColor(this.getApplicationContext().getResources().getColor(R.color.gray_text_color));
        newNameText.setHint(study.getTitle());
        builder.setView(newNameText);
        // The positive button deletes and the negative button renames; pressing either one closes
        // the dialog.
        builder.setMessage("Please select one action!")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	ActivityUtils.showWaitingDialog(ArchiveActivity.this);
                    	
                    	// Sends the study id with the login token. The list and the cache are left
                    	// alone until the server answers.
                    	WebServiceManager.getInstance(ArchiveActivity.this).deleteStudy(study.getStudyId(), UserManager.getInstance(ArchiveActivity.this).getLoginToken(), new DeleteStudyCallDelegate() {
							
							@Override
							public void unauthorized() {
								ActivityUtils.hideWaitingDialog();
								
								ArchiveActivity.this.finish();
								UserManager.getInstance(getBaseContext()).setRememberedUser(false);
								Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));				
							}
							
							@Override
							public void onConnectionError(Throwable t) {
								
								ActivityUtils.hideWaitingDialog();
								
								ActivityUtils.showInfoAlert(R.string.error_no_internet, ArchiveActivity.this);
							}
							
							@Override
							public void onSuccess(Object o) {
								
								ActivityUtils.hideWaitingDialog();
								
		                    	// items.remove(Object) matches by equals rather than by the
		                    	// long-pressed position, so a shift in positions after the dialog
		                    	// opened does not remove a different row.
		                    	SQLDataManager.getInstance(ArchiveActivity.this).deleteStudy(study);
		                    	items.remove(study);
		                    	listAdapter.notifyDataSetChanged();
							}
							
							@Override
							public void onError(Throwable t) {
								ActivityUtils.hideWaitingDialog();
		                    	// On a server error the study stays, in the list and locally.
		                    	if (t!= null){
		                    		ActivityUtils.showInfoAlert(t.getMessage(), ArchiveActivity.this);
		                    	}
							}
						});
                    	
                    }
                })
                .setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                	
                	
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    	// Only the exact empty string is refused. A name made only of spaces
                    	// passes and is sent as typed.
                    	if(!newNameText.getText().toString().equals("")){                    		
                    		
                    		ActivityUtils.showWaitingDialog(ArchiveActivity.this);
                    		// Sends the study's current next-analysis value back unchanged along
                    		// with the typed name, so only the title differs from what the study
                    		// already holds.
                    		WebServiceManager.getInstance(ArchiveActivity.this).updateStudy(study.getStudyId(), newNameText.getText().toString(), study.getNext_analysis_at(), UserManager.getInstance(ArchiveActivity.this).getLoginToken(), new UpdateStudyCallDelegate() {
								
								@Override
								public void unauthorized() {
									ActivityUtils.hideWaitingDialog();
									
									ArchiveActivity.this.finish();
									UserManager.getInstance(getBaseContext()).setRememberedUser(false);
									Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string), Toast.LENGTH_SHORT).show();
									startActivity(new Intent(getApplicationContext(), LoginActivity.class));				
								}
								
								@Override
								public void onConnectionError(Throwable t) {
									
									ActivityUtils.hideWaitingDialog();
									
									ActivityUtils.showInfoAlert(R.string.error_no_internet, ArchiveActivity.this);
								}
								
								@Override
								public void onSuccess(Object update) {
									ActivityUtils.hideWaitingDialog();
									
			                    	// The local title and cache change only after the server
			                    	// accepts the new name, kept URL-encoded as the server keeps it.
			                    	study.setTitle(Uri.encode(newNameText.getText().toString()));
			                    	// For example, typing Left arm stores Left%20arm as the title,
			                    	// and the cache row is written from that same Study object.
			                    	SQLDataManager.getInstance(ArchiveActivity.this).insertUpdateStudy(study);
			                    	listAdapter.notifyDataSetChanged();
								}
								
								@Override
								public void onError(Throwable t) {
									ActivityUtils.hideWaitingDialog();
									
									if (t!= null){
										ActivityUtils.showInfoAlert(t.getMessage(), ArchiveActivity.this);
									}
								}
							});
                    	}else{
                    		// The dialog has already closed, so retrying after an empty name needs
                    		// a new long press.
                    		Toast.makeText(ArchiveActivity.this, "Study name can't be empty!", Toast.LENGTH_SHORT).show();
                    	}
                    }
                })
                .show();
        // Returning true consumes the long press, so the list does not also handle it as an
        // ordinary click.
        return true;
	}
	
 
	
}
