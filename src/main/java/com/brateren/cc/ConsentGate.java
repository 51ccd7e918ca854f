/*
 * Shows a dialog that back and outside taps cannot close, so the activity hears of the choice only
 * through a button; one listener serves all three, and the activity must implement
 * ConsentListener, since the cast would otherwise throw ClassCastException.
 */
package com.brateren.cc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks for consent. Each button reports its choice to the activity: 1 accept, 2 exit, 3 privacy
 * policy.
 */
public class ConsentGate {
	public interface ConsentListener {
		void onMenuChoice(int choice);
	}

	static void show(final Activity activity) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any button other than positive and negative, that is the neutral one, maps to 3.
				int choice = which == DialogInterface.BUTTON_POSITIVE ? 1
						: which == DialogInterface.BUTTON_NEGATIVE ? 2 : 3;
				((ConsentListener) activity).onMenuChoice(choice);
			}
		};
		new AlertDialog.Builder(activity)
				.setMessage(R.string.consent_message)
				.setCancelable(false)
				.setPositiveButton(R.string.consent_accept, listener)
				.setNegativeButton(R.string.consent_exit, listener)
				.setNeutralButton(R.string.consent_privacy, listener)
				.show();
	}
}
