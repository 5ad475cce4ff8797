/*
 * A tile that shows one analysis as a thumbnail with an optional severity badge and a date, or a
 * camera icon for a photo reminder. Thumbnails are fetched through ImageManager and handed back to
 * a Handler made in initView, which puts the bitmap on mainImage. A tap opens the advice or
 * analysis screen for the held analysis, chosen by paid status. With no analysis held, a tap opens
 * the camera for a reminder or otherwise shows a wait message. A long press asks for confirmation,
 * sends a delete request through WebServiceManager, and removes the tile from its FlowLayout when
 * one was given.
 */
package com.lorretec.skinvision.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.skinvision.R;
import com.lorretec.skinvision.activities.AnalysisActivity;
import com.lorretec.skinvision.activities.ArchiveAdviceActivity;
import com.lorretec.skinvision.activities.CameraActivity;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.persistence.ImageManager;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.DeleteAnalysisCallDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represent a single snapshot of an analysis that could be previewed along with other analysis but also
 * in a grid like archive.
 */
public class ArchivedImagePreview extends LinearLayout implements View.OnLongClickListener, View.OnClickListener {

    private LayoutInflater inflater;
    ImageView mainImage;
    ImageView badgeImage;
    TextView dateTxt;
    /**
     * Indexed by severity % 4, so a non-negative severity always lands on one of the four colors;
     * for example, severity 5 gives index 1, sv_yellow.
     */
    int[] severityColors = {R.color.sv_green, R.color.sv_yellow, R.color.sv_orange, R.color.sv_red};

    /**
     * Stays null until an analysis is given; onClick and onLongClick use null to mean there is
     * nothing to open or delete.
     */
    Analysis analysisDisplayed;
    Context context;

    private boolean isPhotoReminder = false;
    /**
     * Receives downloaded thumbnails; it is created in initView, so every constructor has it ready
     * before any download starts.
     */
    Handler handler;

    /**
     * Optional; only the four-argument constructor sets it, and only then does a confirmed delete
     * remove the tile from its parent.
     */
    FlowLayout parentLayout ;

    public ArchivedImagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ArchivedImagePreview(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Chains to this(context) first so initView has inflated and found dateTxt and badgeImage
     * before fillDataFromAnalysis writes to them.
     */
    public ArchivedImagePreview(Context context, Analysis analysis) {
        this(context);
        fillDataFromAnalysis(context, analysis);
    }

    public ArchivedImagePreview(Context context, Analysis analysis, FlowLayout parent) {
        this(context);
        parentLayout = parent;
        fillDataFromAnalysis(context, analysis);
    }

    private void fillDataFromAnalysis(Context context, Analysis analysis) {
        analysisDisplayed =  analysis;
        Date date = analysis.getCreatedAt();
        // The pattern puts the date and the time on two lines of the same text view.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy,\n hh:mm");
        dateTxt.setVisibility(VISIBLE);
        dateTxt.setText(formatter.format(date));

        // The 100 by 100 thumbnail arrives later through handler, so mainImage keeps its current
        // content until that message comes.
        ImageManager.getInstance(context).downloadImage(analysis.getImageUrl(), 100, 100, true, handler);

        if(Util.isAppPaid(this.context)) {
            badgeImage.setVisibility(VISIBLE);
            badgeImage.setBackgroundColor(this.context.getResources().getColor(severityColors[analysis.getSeverity() % 4]));
        }
        else
            badgeImage.setVisibility(GONE);
    }

    /**
     * Same as fillDataFromAnalysis without the date text, for tiles reused with a new analysis.
     */
    public void updateForAdvisePreview(Analysis analysis) {
        analysisDisplayed = analysis;
        ImageManager.getInstance(this.context).downloadImage(analysis.getImageUrl(), 100, 100, true, handler);

        if(Util.isAppPaid(this.context)) {
            badgeImage.setVisibility(VISIBLE);
            badgeImage.setBackgroundColor(this.context.getResources().getColor(severityColors[analysis.getSeverity() % 4]));
        }
        else
            badgeImage.setVisibility(GONE);
    }

    /**
     * The analysis is stored even when isReminded shows the camera icon instead of a 75 by 75
     * download, so a tap still opens that analysis.
     */
    public void updateForArchivePreview(Analysis analysis, boolean isReminded ) {
        analysisDisplayed = analysis;
        if(!isReminded) {
            ImageManager.getInstance(this.context).downloadImage(analysis.getImageUrl(), 75,75, true, handler);
        }
        else
            mainImage.setImageResource(R.drawable.ic_notification_camera);
    }

    /**
     * Marks the tile as a reminder; when no analysis has been set, a tap then opens
     * CameraActivity.
     */
    public void updateForPhotoReminder(int stId) {
        isPhotoReminder = true;
        mainImage.setImageResource(R.drawable.ic_notification_camera);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.archived_image_preview, this);
        mainImage = (ImageView) findViewById(R.id.archPreviewImage);
        badgeImage = (ImageView) findViewById(R.id.archPreviewBadgeImg);
        dateTxt = (TextView) findViewById(R.id.archPreviewDate);

        // The no-argument Handler binds to the Looper of the thread that builds the view, so
        // bitmaps are set on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message without a bitmap leaves the current image in place.
                if(msg.obj != null) {
                    mainImage.setImageBitmap((Bitmap) msg.obj);
                }
                super.handleMessage(msg);
            }
        };

        // Both listeners are set on the whole tile, so the view handed to onLongClick is this
        // tile.
        setOnLongClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The Analysis goes into the intent as an extra, under a key read from a string resource,
        // for the target activity to read back.
        if(analysisDisplayed!=null) {
            if (Util.isAppPaid(this.context)) {
                final Intent adviceIntent = new Intent(this.context, ArchiveAdviceActivity.class);
                adviceIntent.putExtra(this.context.getString(R.string.image_bytes_extra), analysisDisplayed);
                this.context.startActivity(adviceIntent);
            } else {
                final Intent analysisIntent = new Intent(this.context, AnalysisActivity.class);
                analysisIntent.putExtra(this.context.getString(R.string.image_bytes_extra), analysisDisplayed);
                this.context.startActivity(analysisIntent);
            }
        }
        else {
            if(isPhotoReminder) {
                final Intent cameraIntent = new Intent(this.context, CameraActivity.class);
                context.startActivity(cameraIntent);
            }
            else {
                Toast.makeText(context, "Please wait while loading analyses!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returning true on every path consumes the long press, so onClick does not also fire for the
     * same gesture.
     */
    @Override
    public boolean onLongClick(final View view) {
        // A photo reminder tile, like a thumbnail with no analysis yet, has nothing to delete.
        if(analysisDisplayed == null)
            return true;

        // Kept because inside the dialog's anonymous listener, this refers to that listener, not
        // the tile.
        final ArchivedImagePreview currentView = this;
        // Ask the user if they want to do this
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage("Are you sure you want to delete this analysis?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The id and the token are read when the user confirms, not when the
                            // long press happens.
                            final int analysisId = currentView.analysisDisplayed.getAnalysisId();
                            final String authToken = UserManager.getInstance(context).getLoginToken();

                            // Every failure callback hides the shared waiting dialog, and each
                            // except onError then shows the no-internet alert; onError shows the
                            // error's message only when an error is given.
                            DeleteAnalysisCallDelegate delAnalysisDelegate = new DeleteAnalysisCallDelegate() {
                                @Override
                                public void unauthorized() {
                                    ActivityUtils.hideWaitingDialog();
                                    ActivityUtils.showInfoAlert(R.string.error_no_internet, context);
                                }

                                @Override
                                public void onConnectionError(Throwable error) {
                                    ActivityUtils.hideWaitingDialog();
                                    ActivityUtils.showInfoAlert(R.string.error_no_internet, context);
                                }

                                @Override
                                public void onSuccess(Object responseObject) {
                                    Toast.makeText(context, "Analysis successfully deleted!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable error) {
                                    ActivityUtils.hideWaitingDialog();
                                    if (error != null) {
                                        ActivityUtils.showInfoAlert(error.getMessage(), context);
                                    }
                                }
                            };

                            WebServiceManager.getInstance(context).deleteAnalysis(analysisId, authToken, delAnalysisDelegate);

                            // The tile is removed right after the request is sent, without waiting
                            // for the delegate's result.
                            if(parentLayout!=null)
                                parentLayout.removeView(view);

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        // Declining only closes the dialog; the analysis and the tile stay as they
                        // were.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        return true;
    }
}
