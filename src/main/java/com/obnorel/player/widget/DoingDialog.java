package com.obnorel.player.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog with a title and a tip, shown while a long task runs.
 */
public class DoingDialog extends DialogFragment {
	private String mTitle;
	private String mTip;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTip(String tip) {
		mTip = tip;
	}

	/**
	 * Title and tip are read only here, so set them before the dialog is shown. They are not saved
	 * across recreation.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(mTitle);
		dialog.setMessage(mTip);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;
	}
}
