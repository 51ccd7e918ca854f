/*
 * Shows an indeterminate spinner with the saving text; because it is built in onCreateDialog, the
 * fragment recreates the dialog after a configuration change.
 */
package com.brateren.cc;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.saving));
		return dialog;
	}
}
