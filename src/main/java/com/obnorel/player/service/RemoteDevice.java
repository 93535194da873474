package com.obnorel.player.service;

import android.view.View;

import java.util.Date;

/**
 * A time row of the remote playback list: the chosen date and the group row that shows it.
 */
public class RemoteDevice extends Device {

	private Date date;
	private View view;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Fields as java.util.Date takes them: year since 1900, month from 0.
	 */
	@SuppressWarnings("deprecation")
	public void setDate(int year, int month, int day, int hour, int minute) {
		// Date rolls over out-of-range fields, so month 12 becomes month 0 of the following year.
		this.date = new Date(year, month, day, hour, minute);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
