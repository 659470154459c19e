/*
 * Counts launches in the private "apprater" preferences and shows a rating dialog once the app has
 * been launched at least eight times and 72 hours have passed since the recorded first launch. The
 * dialog's three buttons open the store page, restart the 72-hour wait, or turn the prompt off for
 * good. showPromptIfDue is the entry point, and the button handlers write through the same
 * preferences editor it creates.
 */
package app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import online.dalvalor.yiking3.R;

public class AppRater {
 static public void showPromptIfDue(final Activity activity){
  final SharedPreferences prefs=activity.getSharedPreferences("apprater",Activity.MODE_PRIVATE);
  if(prefs.getBoolean("dontshowagain",false)) return;
  final SharedPreferences.Editor ed=prefs.edit();
  // The counter is incremented and stored on every call, including the call that shows the dialog,
  // so the eighth call stores 8.
  final long launchCount=prefs.getLong("launch_count",0)+1L;
  ed.putLong("launch_count",launchCount);
  long firstLaunch=prefs.getLong("date_firstlaunch",0L);
  // A stored 0 means no first launch has been recorded yet, so the current time starts the 72-hour
  // window.
  if(firstLaunch==0L){
   firstLaunch=System.currentTimeMillis();
   ed.putLong("date_firstlaunch",firstLaunch);
  }
  if((launchCount>=8L)&&(System.currentTimeMillis()>=(firstLaunch+(72L*60L*60L*1000L)/*72 hours*/))) showRateDialog(activity,ed);
  ed.apply();
 }
 private static void openStore(final Activity activity,final AlertDialog mybox,final View v){
  activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.reader")));
  mybox.dismiss();
 }
 private static void remindLater(final SharedPreferences.Editor ed,final AlertDialog mybox,final View v){
  // Resetting the first-launch time postpones the prompt another 72 hours, and the stored count is
  // already at least 8, so the next call after that window shows it again.
  ed.putLong("date_firstlaunch",System.currentTimeMillis());
  ed.apply();
  mybox.dismiss();
 }
 private static void neverShowAgain(final SharedPreferences.Editor ed,final AlertDialog mybox,final View v){
  if(ed!=null){
   ed.putBoolean("dontshowagain",true);
   ed.apply();
  }
  mybox.dismiss();
 }
 static public void showRateDialog(final Activity activity,final SharedPreferences.Editor ed){
  final AlertDialog.Builder builder=new AlertDialog.Builder(activity,R.style.CustomDialogTheme);
  final View mycustomview=activity.getLayoutInflater().inflate(R.layout.apprater,null);
  builder.setView(mycustomview);
  final AlertDialog mybox=builder.create();
  Button button=mycustomview.findViewById(R.id.bt_rater1);
  button.setOnClickListener((v)->AppRater.openStore(activity,mybox,v));
  button=mycustomview.findViewById(R.id.bt_rater2);
  button.setOnClickListener((v)->AppRater.remindLater(ed,mybox,v));
  button=mycustomview.findViewById(R.id.bt_rater3);
  button.setOnClickListener((v)->AppRater.neverShowAgain(ed,mybox,v));
  mybox.show();
 }
}
