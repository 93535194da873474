/*
 * Switches the speakerphone according to the plug state in each broadcast it receives: state 0
 * turns the speakerphone on, and state 1 turns it off.
 */
package com.obnorel.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	private static final String TAG = "HeadsetPlugReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager audioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A broadcast without a state extra, or with any value other than 0 or 1, leaves the
		// speakerphone as it is.
		if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0){
                audioManager.setSpeakerphoneOn(true);
            }
            else if(intent.getIntExtra("state", 0) == 1){
                audioManager.setSpeakerphoneOn(false);
            }

		}
	}
}
