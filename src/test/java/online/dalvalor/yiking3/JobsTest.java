/*
 * Robolectric tests that drive each user job from the activity that starts it. A click or a bottom
 * navigation choice on MainActivity starts an activity; follow builds that activity from the
 * recorded intent, and giveBack hands its result back to MainActivity after it finishes.
 * MainActivity then enables or disables chapters or starts the next screen. Web pages are driven
 * by calling the bridge object each activity registers as "Android", and idle runs queued
 * main-looper work before a loaded URL is checked. The saved consultations and the achats
 * preference together decide whether the draw chapters are open.
 */
package online.dalvalor.yiking3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.main.AppRater;
import app.main.Consultation;
import online.dalvalor.billing.BillingDataSource;

/** The app's jobs, each from its real start, through the activities as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the views and chapter states are ready when this
     * returns.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a view of from and builds the activity that it starts. */
    private <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return follow(from, type);
    }

    /**
     * Takes the next intent that from started, checks its target class and builds that activity
     * with it, so its extras reach onCreate. Each call uses up one started intent.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the result of a finished activity back to the one that launched it. */
    private void giveBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        Intent launched = from.getIntent();
        // Passes the original launch intent so the receiver can match the result to the request it
        // made.
        shadowOf(to).receiveResult(launched, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * The object the activity added to its WebView under the name Android; tests cast it to that
     * activity's bridge class.
     */
    private static Object bridge(Activity activity, int webId) {
        return shadowOf((WebView) activity.findViewById(webId)).getJavascriptInterface("Android");
    }

    private static String url(Activity activity, int webId) {
        return shadowOf((WebView) activity.findViewById(webId)).getLastLoadedUrl();
    }

    /**
     * Runs the tasks queued on the main looper, so work that a bridge call posts is done before
     * the test checks it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Number of purchased oracles, kept as achats in the app's preferences; 0 when the key is
     * absent.
     */
    private int purchases() {
        return app.getSharedPreferences("online.dalvalor.yiking3.prefs", Context.MODE_PRIVATE).getInt("achats", 0);
    }

    /**
     * Saves a type 2 consultation with a fixed date and no annotation, the same type the automatic
     * draw stores.
     */
    private static void saveConsultation(Context context, String traits, int hexa1, String name1, int hexa2, String name2) {
        new Consultation(2, "2026-12-20 15:04:05", name1, hexa1, name2, hexa2, traits, "", 0).save(context);
    }

    @Test
    public void purchaseGateClosesAfterTheOfferedConsultationAndOpensOnlyWithAPaidPack() {
        MainActivity fresh = main();
        // With no consultation yet, the offered oracle is still free, so the automatic draw
        // chapter is enabled.
        assertTrue(fresh.findViewById(R.id.id_chapitre2).isEnabled());

        // One saved consultation uses up the offered oracle, so a MainActivity built after it
        // disables both draw chapters.
        saveConsultation(app, "7:7:7:7:7:7", 1, "The Creative", 0, "");
        MainActivity main = main();
        assertFalse(main.findViewById(R.id.id_chapitre2).isEnabled());
        assertFalse(main.findViewById(R.id.id_chapitre3).isEnabled());

        // Only the billing stand-in set to paid, from here, credits a pack
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.id_achat);
        Acheter acheter = follow(main, Acheter.class);
        // The instance Acheter made already exists, so the null arguments are ignored and the
        // LiveData returned is the one Acheter observes.
        BillingDataSource billing = BillingDataSource.getInstance(acheter.getApplication(), null, null, null);
        ((MutableLiveData<Boolean>) billing.isPurchased("yiken2")).setValue(true);
        ((MutableLiveData<Boolean>) billing.isPurchased("yiken2")).setValue(false);
        // The purchased value for yiken2 credits two oracles, and the reset to false leaves the
        // count at 2.
        assertEquals(2, purchases());
        assertEquals(View.VISIBLE, acheter.findViewById(R.id.resultat).getVisibility());
        acheter.findViewById(R.id.id_ok).performClick();
        // The returned result lets MainActivity read the new count and enable both draw chapters
        // again.
        giveBack(acheter, main);
        assertTrue(main.findViewById(R.id.id_chapitre2).isEnabled());
        assertTrue(main.findViewById(R.id.id_chapitre3).isEnabled());
    }

    @Test
    public void stockInfoTellsOfferedAndPurchasedOracles() {
        MainActivity main = main();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.id_info_oracles);
        // The info item opens a dialog, not an activity; with no consultation and no purchase it
        // reports one offered oracle and none bought.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("In stock:\n▶ 1 oracle offered\n▶ No oracle purchased.",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.id_bt_fermer).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void purchaseScreenRunsTheUnpaidStandInAndCreditsNothing() {
        MainActivity main = main();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.id_achat);
        Acheter acheter = follow(main, Acheter.class);
        // Each product button launches a billing flow that ends at once with no purchase, so the
        // button stays enabled and achats stays 0.
        for (int id : new int[]{R.id.yiken1, R.id.yiken2, R.id.yiken3, R.id.yiken5, R.id.yiken10}) {
            Button button = acheter.findViewById(id);
            button.performClick();
            assertTrue(button.isEnabled());
        }
        assertEquals(0, purchases());
        acheter.onBackPressed();
        // Back finishes Acheter with returnCode 5 in its result intent.
        assertEquals(5, shadowOf(acheter).getResultIntent().getIntExtra("returnCode", 0));
        giveBack(acheter, main);
        // Nothing was saved, so the offered oracle keeps chapter 2 enabled.
        assertTrue(main.findViewById(R.id.id_chapitre2).isEnabled());
    }

    @Test
    public void descriptionPageChoiceOpensTheChapterItNames() {
        MainActivity main = main();
        Descriptif descriptif = open(main, R.id.id_chapitre1, Descriptif.class);
        assertEquals("file:///android_asset/descriptif-en1.html", url(descriptif, R.id.web_auto));
        ((Descriptif.JsBridge) bridge(descriptif, R.id.web_auto)).Choix(4);
        // Choix(4) finishes Descriptif with a result that makes MainActivity start Descriptif
        // again, this time on the trigram page.
        giveBack(descriptif, main);
        Descriptif trigrams = follow(main, Descriptif.class);
        assertEquals("file:///android_asset/trigrammes1.html", url(trigrams, R.id.web_auto));
    }

    @Test
    public void automaticDrawSavesAConsultationAndShowsItsTexts() {
        MainActivity main = main();
        Auto auto = open(main, R.id.id_chapitre2, Auto.class);
        assertEquals("file:///android_asset/auto1.html", url(auto, R.id.web_auto));
        Auto.JsBridge page = (Auto.JsBridge) bridge(auto, R.id.web_auto);
        // The six line values, with 9 in the fourth position; that 9 is what gives the muta4 text
        // checked below.
        page.SetTirage(8, 7, 7, 9, 8, 8);
        page.Etat(6, 1, 6, 6);
        // saveInfo is called twice with the same hexagrams, yet the list below holds only one
        // consultation.
        page.saveInfo("32:Duration:46:Pushing Upward", "");
        page.saveInfo("32:Duration:46:Pushing Upward", "");
        // Interpretation loads textes.html through queued work, which idle runs before the URL
        // check.
        page.Interpretation();
        idle();
        assertEquals("file:///android_asset/textes.html", url(auto, R.id.web_auto));
        // getTexte keys: hexa1 and hexa2 give each hexagram under a "number - name" heading, and
        // mutaN gives the text for line N.
        assertTrue(page.getTexte("hexa1").contains("<h2>32 - Duration</h2>"));
        assertTrue(page.getTexte("muta4").contains("Nine in the fourth place"));
        assertTrue(page.getTexte("hexa2").contains("<h2>46 - Pushing Upward</h2>"));
        assertTrue(page.getTrigrammes().contains("The upper trigram Thunder"));
        // buildTrigrams gives empty text for 7 8 7 8 7 8, even on an Auto that was never started.
        assertEquals("", new Auto().buildTrigrams(new int[]{7, 8, 7, 8, 7, 8}));

        ArrayList<Consultation> saved = new Consultation().loadAll(app, 1);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getType());
        assertEquals(46, saved.get(0).getHexa2());
        auto.onBackPressed();
        // Back gives RESULT_OK, and since the draw used up the offered oracle, chapter 2 is
        // disabled afterwards.
        assertEquals(Activity.RESULT_OK, shadowOf(auto).getResultCode());
        giveBack(auto, main);
        assertFalse(main.findViewById(R.id.id_chapitre2).isEnabled());
    }

    @Test
    public void manualDrawTakesTheEnteredCoinsAndSavesTypeOne() {
        // Sets the default zone so that the local hour is 15: the offset is 15 minus the UTC hour,
        // written with a sign and two digits. At UTC hour 9 it is GMT+06:00, and at hour 20 it is
        // GMT-05:00.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - now.get(Calendar.HOUR_OF_DAY))));
        Manuel manuel = open(main(), R.id.id_chapitre3, Manuel.class);
        assertEquals("file:///android_asset/manuel.html", url(manuel, R.id.web_auto));
        Manuel.WebBridge page = (Manuel.WebBridge) bridge(manuel, R.id.web_auto);
        // setValTraits stores three values and getValTraits returns them joined with colons.
        page.setValTraits(3, 2, 3);
        assertEquals("3:2:3", page.getValTraits());
        page.setTirage(8, 7, 8, 7, 8, 6);
        page.setTrait(6);
        page.setEtat(6);
        page.saveInfo("40:Deliverance:64:Before Completion", "");
        page.setEtat(10);
        page.Interpretation();
        idle();
        assertEquals("file:///android_asset/textes.html", url(manuel, R.id.web_auto));
        assertTrue(page.getTexte("muta6").contains("Six at the top"));
        // getData with a mutation key and 0 returns text that names that key.
        assertTrue(page.getData("mutation12.3", 0).contains("12.3"));

        // Id 1 is the row this draw saved. In format 1 the characters 10 to 13 are a space, the
        // two-digit hour and a colon, such as " 15:".
        Consultation saved = Consultation.load(app, 1, 1);
        assertEquals(1, saved.getType());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(String.format(" %02d:", hour), saved.getDate().substring(10, 14));
        // Restores the JVM default zone so later tests are not shifted.
        TimeZone.setDefault(null);
    }

    @Test
    public void printPutsTheDrawTextsOnOnePage() {
        Auto auto = open(main(), R.id.id_chapitre2, Auto.class);
        Auto.JsBridge page = (Auto.JsBridge) bridge(auto, R.id.web_auto);
        // The 6 in the second position gives the "Six in the second place" text printed below.
        page.SetTirage(7, 6, 8, 8, 8, 7);
        page.saveInfo("27:Nourishment:41:Decrease", "");
        // setPrintIcone makes the print menu item clickable, which clickMenuItem returning true
        // confirms; idle applies the change first.
        page.setPrintIcone();
        idle();
        assertTrue(shadowOf(auto).clickMenuItem(R.id.print));
        Imprimer imprimer = follow(auto, Imprimer.class);
        // Imprimer loads its page as data with a base URL, and the last such load holds the whole
        // HTML.
        String html = shadowOf((WebView) imprimer.findViewById(R.id.id_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<h1>Automatic draw</h1><h1>\u2776 - Intial hexagram</h1><div><h1>Nourishment</h1>"));
        assertTrue(html.contains("Six in the second place"));
        // The page-break style comes before the second hexagram's title, so that hexagram starts a
        // new printed page.
        assertTrue(html.indexOf("page-break-after") < html.indexOf("<h1>Decrease</h1>"));
        assertTrue(html.contains("file:///android_asset/images/hexa27.png"));
        imprimer.findViewById(R.id.id_print).performClick();
        // The print button hides itself once it is clicked.
        assertEquals(View.GONE, imprimer.findViewById(R.id.id_print).getVisibility());
    }

    @Test
    public void hexagramReferenceStepsBackBeforeLeaving() {
        MainActivity main = main();
        Hexagramme hexagramme = open(main, R.id.id_chapitre5, Hexagramme.class);
        assertEquals("file:///android_asset/hexagramme1.html", url(hexagramme, R.id.web_auto));
        Hexagramme.JsBridge page = (Hexagramme.JsBridge) bridge(hexagramme, R.id.web_auto);
        // With a nonzero setEnCours, back runs the page's Retour() script instead of finishing;
        // after setEnCours(0), back finishes the activity.
        page.setEnCours(111);
        hexagramme.onBackPressed();
        assertFalse(hexagramme.isFinishing());
        assertTrue(url(hexagramme, R.id.web_auto).contains("Retour()"));
        page.setEnCours(0);
        hexagramme.onBackPressed();
        giveBack(hexagramme, main);
    }

    @Test
    public void pastConsultationsListAndPickOne() {
        for (int i = 0; i < 3; i++)
            saveConsultation(app, "8:7:7:9:8:8", 32, "Duration", 46, "Pushing Upward");
        MainActivity main = main();
        Consultations list = open(main, R.id.id_chapitre6, Consultations.class);
        ListView view = list.findViewById(R.id.liste_consultations);
        // populateItems lays out the rows so getChildAt can reach them.
        shadowOf(view).populateItems();
        assertEquals(3, view.getAdapter().getCount());
        // The first name shows in upper case.
        assertEquals("DURATION", ((TextView) view.getChildAt(0).findViewById(R.id.name1)).getText().toString());
        // The row at position 1 carries id 2, and that id goes back to MainActivity, which opens
        // Oracles with it.
        shadowOf(view).performItemClick(1);
        giveBack(list, main);
        Oracles oracles = follow(main, Oracles.class);
        assertEquals(2L, oracles.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void oneConsultationShowsItsTextsPrintsAndOpensAnnotations() {
        saveConsultation(app, "8:7:7:9:8:8", 32, "Duration", 46, "Pushing Upward");
        // With one saved consultation, chapter 6 opens Oracles directly; the three rows in the
        // previous test gave the list instead.
        Oracles oracles = open(main(), R.id.id_chapitre6, Oracles.class);
        assertEquals("file:///android_asset/oracles.html", url(oracles, R.id.web_auto));
        Oracles.JsBridge page = (Oracles.JsBridge) bridge(oracles, R.id.web_auto);
        assertEquals("8:7:7:9:8:8", page.getTirage());
        // The info line starts with the date in the numeric format, month first.
        assertTrue(page.getInfo().startsWith("Oracle of 12-20-2026 15:04"));
        assertTrue(page.getHexaHtml().contains("images/yang12.png"));
        assertTrue(page.getTexte("hexa1").contains("<th align='center'><img"));
        assertTrue(page.getTexte("muta4").contains("Nine in the fourth place"));
        // In 8:7:7:9:8:8 only the fourth value is 9, so muta4 has text and muta1 is null.
        assertEquals(null, page.getTexte("muta1"));
        // For this draw only the second trigram section is given.
        assertTrue(page.getTrigrammes().contains("<h4>➽ The second trigram</h4><p>The upper trigram Thunder"));
        assertFalse(page.getTrigrammes().contains("first trigram"));

        page.setPrintIcone();
        shadowOf(oracles).clickMenuItem(R.id.print);
        Imprimer imprimer = follow(oracles, Imprimer.class);
        assertTrue(shadowOf((WebView) imprimer.findViewById(R.id.id_web)).getLastLoadDataWithBaseURL().data.contains("Pushing Upward"));

        ((BottomNavigationView) oracles.findViewById(R.id.oracles)).setSelectedItemId(R.id.id_annotations);
        // The annotations item opens Annotations with the id of the consultation shown.
        Annotations annotations = follow(oracles, Annotations.class);
        assertEquals(1L, annotations.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void oracleWithMissingTextsClosesAndOneNotFoundKeepsItsDialogOnRotation() {
        // Hexagram 99 has no texts: the first row uses it as the first hexagram, and the second
        // row as the second.
        saveConsultation(app, "7:7:7:7:7:7", 99, "None", 0, "");
        saveConsultation(app, "9:7:7:7:7:7", 1, "The Creative", 99, "None");
        for (long id = 1; id <= 2; id++) {
            Oracles oracles = Robolectric.buildActivity(Oracles.class, new Intent(app, Oracles.class).putExtra("id", id)).setup().get();
            assertTrue(oracles.isFinishing());
            // Both rows make Oracles finish at once with result code 9.
            assertEquals(9, shadowOf(oracles).getResultCode());
        }

        // Id 3 was never saved: Oracles stays open with a dialog, and the dialog shows again after
        // recreate.
        ActivityController<Oracles> notFound = Robolectric.buildActivity(Oracles.class, new Intent(app, Oracles.class).putExtra("id", 3L)).setup();
        assertFalse(notFound.get().isFinishing());
        notFound.recreate();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void annotationsShowTheTrigramsAndSaveTheNotes() {
        saveConsultation(app, "8:7:7:9:8:8", 32, "Duration", 46, "Pushing Upward");
        Intent intent = new Intent(app, Annotations.class).putExtra("id", 1L).putExtra("Langue", 1);
        Annotations annotations = Robolectric.buildActivity(Annotations.class, intent).setup().get();
        // Trigram names of both hexagrams, read back in English for Langue 1.
        assertEquals("Wind", ((TextView) annotations.findViewById(R.id.nom_tri12)).getText().toString());
        assertEquals("Thunder", ((TextView) annotations.findViewById(R.id.nom_tri11)).getText().toString());
        assertEquals("Wind", ((TextView) annotations.findViewById(R.id.nom_tri22)).getText().toString());
        assertEquals("Earth", ((TextView) annotations.findViewById(R.id.nom_tri21)).getText().toString());
        assertEquals("Pushing Upward", ((TextView) annotations.findViewById(R.id.name2)).getText().toString());

        ((EditText) annotations.findViewById(R.id.circonstances)).setText("A \"new\" job");
        ((EditText) annotations.findViewById(R.id.reflexions)).setText("It's time");
        // OK saves both fields, each after its label and all joined by |, with straight quotes
        // turned into typographic ones: "new" becomes “new” and It's becomes It’s.
        annotations.findViewById(R.id.id_ok).performClick();
        assertTrue(annotations.isFinishing());
        assertEquals("Circonstances|A “new” job|Réflexions|It’s time", Consultation.load(app, 1, 1).getAnnotation());
    }

    @Test
    public void errorCodeOpensTheWarningScreen() {
        MainActivity main = main();
        Intent launched = new Intent(main, Auto.class);
        Intent error = new Intent().putExtra("returnCode", -100).putExtra("message", "no layout");
        main.launcher.launch(launched);
        // A result with returnCode -100 and a message, for a launch made through MainActivity's
        // launcher, makes MainActivity open Avertissement.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, error);
        Avertissement warning = follow(main, Avertissement.class);
        String text = ((TextView) warning.findViewById(R.id.message_avertissement)).getText().toString();
        // The warning shows caution_fin, a blank line, error_info and then the message.
        assertEquals(app.getString(R.string.caution_fin) + "\n\n" + app.getString(R.string.error_info) + "no layout", text);
        warning.findViewById(R.id.id_bt_fermer).performClick();
        // Closing the warning returns returnCode 10.
        assertEquals(10, shadowOf(warning).getResultIntent().getIntExtra("returnCode", 0));
    }

    @Test
    public void ratingPromptComesAfterEightCallsAndSeventyTwoHours() {
        Activity activity = main();
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // The first launch is set 73 hours back, past the 72 hours that the prompt needs.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 73L * 3600 * 1000).apply();
        // Seven calls show nothing; the eighth shows the dialog.
        for (int i = 0; i < 7; i++)
            AppRater.showPromptIfDue(activity);
        assertEquals(null, ShadowDialog.getLatestDialog());
        AppRater.showPromptIfDue(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // bt_rater3 sets dontshowagain.
        dialog.findViewById(R.id.bt_rater3).performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // With the flag cleared but the first launch reset to now, no new dialog appears, so the
        // latest dialog is still the one closed above.
        prefs.edit().putBoolean("dontshowagain", false).putLong("date_firstlaunch", System.currentTimeMillis()).apply();
        AppRater.showPromptIfDue(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
