/*
 * Replaces Toast.makeText under Robolectric. Both overloads end in the text one, which lets
 * Robolectric's shadow build the toast and then attaches a view holding the text, so tests can
 * read the message back from the toast.
 */
package com.kf.main;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: at the app's targetSdkVersion (below 30) a device's makeText gives the toast its view,
 * a LinearLayout holding a TextView with the text; Robolectric's gives none. Toasts are still
 * recorded as Robolectric's own shadow records them.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		view.addView(message);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// The id is turned into text through the context's resources, so toasts made from a
		// resource get the same view as toasts made from text.
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
