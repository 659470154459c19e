/*
 * Runs the home screen: six chapter buttons, a bottom navigation bar for buying and for a stock
 * summary, and one result launcher that starts every child screen. Each child's result carries a
 * returnCode extra, and the launcher callback acts on it: reopening a chapter, refreshing button
 * states or chaining into another screen. Purchases come from the "achats" preference. Completed
 * consultations come from Consultation.countConsultations, less one free consultation. Chapters 2
 * and 3 are greyed out once that adjusted count reaches the purchase count, and unlocked also
 * gates those two chapters.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;
import java.util.Objects;

import app.main.AppRater;
import app.main.Consultation;

/**
 * Activité principale
 */

public class MainActivity extends AppCompatActivity  {
    private final int startValue = 1;
    /**
     * Index i holds the button of chapter i+1; the same order maps a child's new_choice back to a
     * button and picks the title from chapterNames.
     */
    private final int[] chapterButtonIds = {R.id.id_chapitre1, R.id.id_chapitre2, R.id.id_chapitre3, R.id.id_chapitre4, R.id.id_chapitre5, R.id.id_chapitre6};
    /**
     * consultationCount holds the recorded consultations minus freeConsultations;
     * freeConsultations is 1 once a count has had the free one subtracted, and 0 before that.
     */
    private int selectedButtonId, purchases, consultationCount, freeConsultations;
    private AlertDialog dialog;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context appContext;

    private String[] chapterNames;
    private final String LogTag = "CONSOLE";
    private boolean unlocked;
    private final int purchaseLimit = 3;
    private final int maxConsultations = 4;

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; every child screen is launched through it.
     */
    ActivityResultLauncher<Intent> launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult()//,
            , new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int requestCode;

            if (result == null)
                return;
            requestCode = result.getResultCode();
            Log.i(LogTag, "requestCode = " + requestCode);
            // A cancelled result is not read for a returnCode, so a child must end with another
            // result code to be handled.
            if (requestCode == RESULT_CANCELED)
                return;

            Intent intent = result.getData();
            if (intent == null)
                return;
            // A missing returnCode reads as 0, which falls into the chapter-reopen branch and does
            // nothing unless new_choice is positive.
            requestCode = intent.getIntExtra("returnCode", 0);
            Log.i(LogTag, "ActivityResult() requestCode = " + requestCode);
            switch (requestCode) {
                // The child reported a failure: a warning screen shows its message and this
                // activity closes.
                case -100:
                    String message = intent.getStringExtra("message");
                    Intent intent1 = new Intent(MainActivity.this, Avertissement.class);
                    intent1.putExtra("message", message);
                    launcher.launch(intent1);
                    finish();
                    break;

                case 0:
                    int iNewChoice = intent.getIntExtra("new_choice", 0);
                    if (iNewChoice > 0) {
                        // Simulates a tap so the choice goes through onChapterClicked; for
                        // example, new_choice 2 clicks the second button and opens the Auto
                        // screen, subject to unlocked.
                        findViewById(chapterButtonIds[iNewChoice-1]).performClick();
                    }
                    break;
                    case 1:
                    case 2:
                        // Recounts when a consultation screen returns. Example: 3 recorded
                        // consultations less 1 free gives 2; with 2 purchases, 2 >= 2, so chapters
                        // 2 and 3 are disabled. purchases is not reloaded in this branch.
                        consultationCount = Consultation.countConsultations(appContext);
                        freeConsultations = 1;
                        consultationCount = consultationCount - freeConsultations;
                        AppRater.showPromptIfDue(MainActivity.this);
                        if (consultationCount >= purchases) {
                            Button ch_2 = findViewById(R.id.id_chapitre2);
                            ch_2.setEnabled(false);
                            ch_2.setBackgroundColor(ContextCompat.getColor(appContext, R.color.fd_bt2));
                            ch_2.setTextColor(ContextCompat.getColor(appContext,R.color.disabled));
                            Button ch_3 = findViewById(R.id.id_chapitre3);
                            ch_3.setEnabled(false);
                            ch_3.setBackgroundResource(R.color.fd_bt2);
                            ch_3.setTextColor(ContextCompat.getColor(appContext, R.color.disabled));
                        }
                        // Once a consultation exists, the sixth chapter is shown and enabled.
                        Button viewConsultations = findViewById(R.id.id_chapitre6);
                        viewConsultations.setEnabled(true);
                        viewConsultations.setVisibility(View.VISIBLE);
                        break;

                case 5:
                    // After a purchase screen returns, the stock is reloaded from preferences.
                    // Chapters 2 and 3 are re-enabled only if purchases exceed used consultations,
                    // for example 3 purchases against 2 used.
                    purchases = prefs.getInt("achats", 0);
                    consultationCount = Consultation.countConsultations(appContext);
                    freeConsultations = 1;
                    consultationCount -= freeConsultations;
                    if (purchases > consultationCount) {
                        for (int i = 1; i < 3; i++) {
                            Button c =  findViewById(chapterButtonIds[i]);
                            c.setEnabled(true);
                            c.setTextColor(ContextCompat.getColor(appContext, R.color.note));
                            c.setBackgroundResource(R.color.fd_bt);
                        }
                    }
                    break;

                case 6:
                    // Only a positive consultation id opens that consultation in Oracles; the -1
                    // default does nothing.
                    long id = intent.getLongExtra("id_consultation", -1);

                    if (id > 0) {
                        Intent intent3 = new Intent(MainActivity.this, Oracles.class);
                        intent3.putExtra("id", id);
                        intent3.putExtra("Langue", 1);
                        intent3.putExtra("achats", purchases);
                        launcher.launch(intent3);
                    }
                    break;

                case 9:
                    Log.i(LogTag,"Retour de Oracles nb_consultations = " + consultationCount);
                    AppRater.showPromptIfDue(MainActivity.this);
                    // Adding freeConsultations back gives the raw recorded count, so the list
                    // opens only when more than one consultation exists.
                    if (consultationCount + freeConsultations > 1) {
                        String title = appContext.getString(R.string.chapitre6);
                        Intent intent2 = new Intent(MainActivity.this, Consultations.class);
                        intent2.putExtra("title", title);
                        intent2.putExtra("Langue", 1);
                        intent2.putExtra("achats", purchases);
                        launcher.launch(intent2);
                    }
                    break;
            }
        }
    });

    private void openPurchase() {
            Intent intent = new Intent(this, Acheter.class);
            launcher.launch(intent);
    }

    private void loadPurchases() {
        // unlocked is only ever assigned true, so the checks in onChapterClicked pass and access
        // to chapters 2 and 3 rests on their enabled state.
        unlocked = true;
        purchases = prefs.getInt("achats", 0);
    }

    private void showInfoDialog(int select, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        String version = getResources().getString(R.string.app_name_short).toUpperCase(Locale.getDefault());
        version = version + " (V. Conceive 27.0)";
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog, new LinearLayout(this), false);

        TextView tv = alertLayout.findViewById(R.id.title_message);
        tv.setText(version);

        TextView tvm = alertLayout.findViewById(R.id.dialog_message);
        // select 1 builds the stock summary; select 100 shows the given message; any other select,
        // or a null message, shows the like string.
        if (select == 1) {
            if (purchases == 0 )
                message = String.format(java.util.Locale.ENGLISH, "In stock:\n▶ 1 oracle offered\n▶ No oracle purchased.", this.purchases);
            else if (purchases == 1 )
                 message = String.format(java.util.Locale.ENGLISH, "In stock:\n▶ 1 oracle offered\n▶ %d oracle purchased.", purchases);
            else {
                message = String.format(java.util.Locale.ENGLISH, "In stock:\n▶ 1 oracle offered\n▶ %d oracles purchased.", purchases);
            }
            // Remaining consultations are purchases minus used ones. Example: 3 purchases and 1
            // used gives "3 oracles purchased" plus "2 consultation(s) to perform"; nothing is
            // added when none remain.
            if (purchases > consultationCount) {
                if ((purchases - consultationCount) == 1) {
                    message += String.format(java.util.Locale.ENGLISH, "\nYou still have %d consultation to perform.", purchases - consultationCount);
                } else
                        message += String.format(java.util.Locale.ENGLISH, "\nYou still have %d consultation(s) to perform.", purchases - consultationCount);
            }
        }
        else {
            if (select != 100 || message == null)
                message = getApplication().getResources().getString(R.string.like);
        }
        tvm.setText(message);
        builder.setView(alertLayout);
        dialog = builder.create();
        View fermer = alertLayout.findViewById(R.id.id_bt_fermer);
        // The close button in the custom layout dismisses the dialog held in the field.
        fermer.setOnClickListener(this::dismissDialog);

        dialog.show();
    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    private boolean handleNavigationItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.id_achat:
                openPurchase();
                break;

            case R.id.id_info_oracles:
                showInfoDialog(1, null);
                break;
        }

        // Returning true for every item marks it as selected in the navigation bar.
        return true;
    }

    private void onChapterClicked(View view) {
        int viewId = view.getId();
        selectedButtonId = viewId;
        int index = 0;
        // An id not found in the table leaves index 0, so the first chapter's title is used.
        for (int i = 0; i < 6; i++)
            if (chapterButtonIds[i] == viewId) {
                index = i;
                break;
            }
        String title = this.chapterNames[index];
        Intent intent = null;

        if (viewId == R.id.id_chapitre1 || viewId == R.id.id_chapitre4) {
            intent = new Intent(MainActivity.this, Descriptif.class);
            intent.putExtra("title", title);
            // Sends 1 or 4; Descriptif shows its descriptif page for 1 and the trigram page for
            // any other value.
            intent.putExtra("choix", index+1);
            intent.putExtra("Langue", 1);
        }
        if (viewId == R.id.id_chapitre2) {
            if (!this.unlocked)
                return;

            intent = new Intent(MainActivity.this, Auto.class);
            intent.putExtra("title", title);
            intent.putExtra("Langue", 1);
            intent.putExtra("achats", purchases);
        }
        if (viewId == R.id.id_chapitre3) {
            if (!this.unlocked)
                return;

            intent = new Intent(MainActivity.this, Manuel.class);
            intent.putExtra("title", title);
            intent.putExtra("Langue", 1);
            intent.putExtra("achats", purchases);
        }
        if (viewId == R.id.id_chapitre5) {
            intent = new Intent(MainActivity.this, Hexagramme.class);
            intent.putExtra("title", title);
            intent.putExtra("Langue", 1);
        }

        if (viewId == R.id.id_chapitre6) {
            // With at most one used consultation, Oracles opens directly on consultation id 1;
            // otherwise the Consultations list opens.
            if (consultationCount <= 1) {
                intent = new Intent(MainActivity.this, Oracles.class);
                intent.putExtra("id", 1L);
            } else {
                intent = new Intent(MainActivity.this, Consultations.class);
                intent.putExtra("title", title);
            }
            intent.putExtra("Langue", 1);
            intent.putExtra("achats", purchases);
        }
        // An id not in the table, or a locked chapter 2 or 3, launches nothing.
        if (intent == null)
            return;
        launcher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        prefs  = appContext.getSharedPreferences("online.dalvalor.yiking3.prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        consultationCount = 0;
        purchases = 0;
        loadPurchases();
        consultationCount = Consultation.countConsultations(appContext);                           // Nombre de consultations réalisées
        Log.i(LogTag,"achats " + purchases + " nb_cons " + consultationCount);
        // The free consultation is subtracted only when at least one consultation exists; here
        // that is also the only case that sets freeConsultations to 1.
        if (consultationCount > 0) {
            freeConsultations = 1;
            consultationCount -= freeConsultations;
        }
        Log.i(LogTag,"achats " + purchases + " nb_cons " + consultationCount);

        unlocked = true;
        setContentView(R.layout.main);
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnItemSelectedListener(item -> handleNavigationItem(item));

        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme provides no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);          // Autorise le retour à l'application
        chapterNames = getResources().getStringArray(R.array.chapitre);
        for (int i = 0; i < 6; i++) {
            Button button = findViewById(chapterButtonIds[i]);
            if (i == 1 || i == 2) {
                // Example: 1 recorded consultation leaves 0 used, and with no purchases 0 >= 0, so
                // chapters 2 and 3 are greyed out. With no consultation at all, freeConsultations
                // is 0 and nothing is disabled.
                if (freeConsultations > 0 && consultationCount >= purchases) {
                    button.setEnabled(false);
                    button.setTextColor(ContextCompat.getColor(appContext, R.color.disabled));
                    button.setBackgroundResource(R.color.fd_bt2);
                    Log.i(LogTag,"button [" + chapterButtonIds[i] + "] disabled");
                }
            }
            if (i == 5) {
                // The sixth chapter is shown only when some consultation has been recorded.
                if (freeConsultations > 0) {
                    button.setEnabled(true);
                    button.setVisibility(View.VISIBLE);
                }
            }
            button.setOnClickListener(view -> onChapterClicked(view));
        }
    }

    @Override
    protected void onDestroy() {
        // apply queues the editor's pending changes for a background write; commit writes them
        // synchronously.
        prefsEditor.apply();            // Sauvegarde asynchrone

        prefsEditor.commit();
        super.onDestroy();
    }

}
