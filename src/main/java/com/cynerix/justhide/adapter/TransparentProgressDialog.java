/*
 * A dialog that shows a single drawable turning about its centre while work runs. The constructor
 * builds a borderless, transparent, non-cancellable window around one ImageView, and each show
 * starts a fresh endless rotation.
 */
package com.cynerix.justhide.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A borderless, untitled dialog that shows one drawable turning while work runs.
 */
public class TransparentProgressDialog extends Dialog {

	private final ImageView imageView;

	public TransparentProgressDialog(Context context, int drawableId) {
		super(context);
		// Must run before setContentView, which comes later in this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background leaves only the drawable visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back and touches outside do not dismiss it; the caller must dismiss it.
		setCancelable(false);
		imageView = new ImageView(context);
		imageView.setImageResource(drawableId);
		setContentView(imageView);
	}

	@Override
	public void show() {
		super.show();
		// Pivots of 0.5 relative to the view turn it about its centre.
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setInterpolator(new LinearInterpolator());
		turn.setRepeatCount(Animation.INFINITE);
		// With a linear interpolator and infinite repeats this is one steady turn per second.
		turn.setDuration(1000);
		imageView.startAnimation(turn);
	}
}
