/*
 * Shows a closing warning text followed by the error details from the "message" extra, and returns
 * returnCode 10 with RESULT_OK when the close button is pressed.
 */
package online.dalvalor.yiking3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class Avertissement extends AppCompatActivity
{
private final int	errorCode = 10;


	private void	onCloseClicked(View view)
	{
		Intent	intent	= getIntent();

		// The caller recognises this screen's result by returnCode 10, not by the result code.
		intent.putExtra("returnCode", errorCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		String		msg;
		String		fin;
		String		errorDetails;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.avertissement);
		Intent intent = getIntent();
		errorDetails = intent.getStringExtra("message");
		// The details follow the error_info string and appear below the caution_fin text after a
		// blank line.
		errorDetails = getResources().getString(R.string.error_info) + errorDetails;
		fin = getResources().getString(R.string.caution_fin);
		msg = fin + "\n\n" + errorDetails;
		TextView textView0 = findViewById(R.id.message_avertissement);
		textView0.setText(msg);
		Button	okButton = findViewById(R.id.id_bt_fermer);
		okButton.setOnClickListener(view -> onCloseClicked(view));
	}
}
