/*
 * A dialog with no title whose only content is an ImageView playing the animation_feedback frame
 * animation, which runs only while the dialog is showing.
 */
package com.lorretec.skinvision.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.lorretec.skinvision.R;

/**
 * Custom progress dialog.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * @param context The context.
     */
    public CustomProgressDialog(Context context) {
        super(context, R.style.DialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.anim.animation_feedback);
        setContentView(imageView);

        // The cast works only if the resource inflates to an animation list; any other drawable
        // throws ClassCastException here.
        final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();

        // The animation starts when the dialog is shown, not in the constructor, and stops on
        // dismiss, so the frames do not keep cycling while it is hidden.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                frameAnimation.start();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                frameAnimation.stop();
            }
        });

    }

}
