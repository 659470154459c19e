/*
 * Lists the stored consultations and returns the one the user taps to the caller. The list is
 * reloaded on every onResume from Consultation.loadAll with the language from the "Langue" extra,
 * so it shows saves made while this screen was hidden. Every way out sets returnCode 6 with
 * RESULT_OK. A tap passes the row id in id_consultation; Back or a missing list passes -1.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.main.Consultation;

public class Consultations extends AppCompatActivity
{
	private ListView	listView;
	private int			langue;
	private final int	maxItems = 6;


	private void	showInfoDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		// The dialog title is the upper-cased short app name with a fixed suffix; the close button
		// only dismisses the dialog.
		String title_txt =  getResources().getString(R.string.app_name_short).toUpperCase(Locale.getDefault())+ " (V. Conceive 27.0)";
		View modalLayout = getLayoutInflater().inflate(R.layout.dialog, new LinearLayout(this), false);
		((TextView) modalLayout.findViewById(R.id.title_message)).setText(title_txt);
		((TextView) modalLayout.findViewById(R.id.dialog_message)).setText(message);
		builder.setView(modalLayout);
		AlertDialog dialog = builder.create();
		Button okButton = modalLayout.findViewById(R.id.id_bt_fermer);
		okButton.setOnClickListener(view -> dismissDialog(dialog, view));
		dialog.show();
	}

	private ArrayList<Consultation> loadConsultations(Context context)
	{
		ArrayList<Consultation> logs = new Consultation().loadAll(context, langue);

		return(logs);
	}

	private static void dismissDialog(AlertDialog dialog, View view)
	{
		dialog.dismiss();
	}

	private void onConsultationClick(AdapterView<?> consultations, View view, int position, long id)
	{
		finishWithConsultation(position, id);
	}

	private void finishWithConsultation(int position, long id)
	{
		Intent result = new Intent();

		// id is the row id ListView reports from the adapter's getItemId, not the position, and is
		// put as a long.
		result.putExtra("id_consultation", id);
		result.putExtra("returnCode", 6);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		Intent result = new Intent();

		// The cast keeps the extra a long like the tap path, so a getLongExtra on the caller's
		// side reads -1 rather than its default.
		result.putExtra("id_consultation", (long) -1);
		result.putExtra("returnCode", 6);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	String 		title;

	super.onCreate(savedInstanceState);
	setContentView(R.layout.consultations);

	Intent intent 	= getIntent();
	title			= intent.getStringExtra("title");

	langue			= intent.getIntExtra("Langue", 0);

	setTitle(title);

	listView = findViewById(R.id.liste_consultations);
	listView.setOnItemClickListener((consultations, view, position, id) -> onConsultationClick(consultations, view, position, id));
}

	@Override
	public void onResume() 
	{
		ArrayList<Consultation> consultations;

		super.onResume();
		consultations = loadConsultations(this);
		// findViewById returns null only if the layout lacks the list id; then a dialog is shown
		// and the activity finishes with id -1.
		if (listView == null)
		{
			showInfoDialog("An error occurs - No previous oracle interpretation were found!");
			Intent result = new Intent();

			result.putExtra("id_consultation", (long) -1);
			result.putExtra("returnCode", 6);
			setResult(RESULT_OK, result);
			finish();
		}
		else
		{
			ConsultAdapter adapter = new ConsultAdapter(this, consultations);
			listView.setAdapter(adapter);
		}
	}

}
