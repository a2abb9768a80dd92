/*
 * Runnable for a background thread: it sleeps half a second, then on the activity's UI thread
 * closes the loading dialog if it is still shown, opens the recording player in video mode with a
 * slide transition, and finishes the activity.
 */
package com.alririx.WRSGM.ccadk.dvr;

import android.content.Intent;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.module.recording.ui.RecVideoPlayer;

class DelayedPlayerLaunch implements Runnable {
  final RemoteActivity activity;

  DelayedPlayerLaunch(RemoteActivity activity) {
    this.activity = activity;
  }

  public void run() {
    try {
      Thread.sleep(500);
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // Dismissal is skipped once the activity is finishing or the dialog is gone or hidden.
          if (!activity.isFinishing() && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();//Close loading
          }


          Intent i = new Intent(activity,RecVideoPlayer.class);
          i.putExtra("recOrPhoto","video");
          activity.startActivity(i);
          activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
          activity.finish();


        }
      });
    } catch (final InterruptedException ie) {
      ie.printStackTrace();
    }
  }
}
