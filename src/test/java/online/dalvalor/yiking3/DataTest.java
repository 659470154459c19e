/*
 * Robolectric tests that call the app's helpers directly, with no activity: the hexagram text
 * repository in both modes, the consultation store and its date formats, the styled line text view
 * built from attribute sets, the billing parameter builders and the billing timeout task. Every
 * test reads the Robolectric application context. The consultation tests save rows and then read
 * them back by the ids those saves returned. styledView builds each view under the app theme so
 * its text appearance and overlay attributes can resolve.
 */
package online.dalvalor.yiking3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;

import app.billing.AcknowledgeParams;
import app.billing.ConsumeParams;
import app.billing.TimeoutTask;
import app.database.HexagramRepository;
import app.main.Consultation;
import app.ui.StyledLineTextView;

/** The app's data, view and billing helpers, as the activities call them. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * Robolectric application context, a new one for each test; each helper below takes it as its
     * Context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Oracle texts: cut in mode 0 unless full, whole otherwise; unknown rows give null or "". */
    @Test
    public void oracleTextsAreCutWithoutAPurchaseAndWholeWithOne() {
        // Mode 0 is the mode without a purchase. With the full flag false it gives a cut text;
        // with true it gives the whole text.
        HexagramRepository offered = new HexagramRepository(app, 0);
        String cut = offered.getHexagram(1, false);
        // The info_texte string follows "Keep to strength" directly, so the sentence after it must
        // be absent.
        assertTrue(cut.contains("Keep to strength" + app.getString(R.string.info_texte)));
        assertFalse(cut.contains("Let strength guide"));
        assertTrue(offered.getHexagram(1, true).contains("Keep to strength. Let strength guide"));
        // In mode 0 a line text is cut too, and ends with the ".../..." marker.
        assertTrue(offered.getMutation(1, 1).contains("before acting .../..."));
        // A hexagram outside the table (65) and a line past the sixth (7) each give null rather
        // than throwing.
        assertNull(offered.getHexagram(65, true));
        assertNull(offered.getMutation(1, 7));

        // Mode 1 gives the whole text even when the full flag is false.
        HexagramRepository bought = new HexagramRepository(app, 1);
        assertTrue(bought.getHexagram(1, false).contains("Let strength guide"));
        assertTrue(bought.getMutation(1, 1).contains("before acting."));
        // A known trigram key gives text, while a key starting with 3 gives an empty string rather
        // than null.
        assertFalse(bought.getTrigramInfo("1-000-001").isEmpty());
        assertEquals("", bought.getTrigramInfo("3-000-001"));
    }

    /** Consultation store: save gives an id, load, list, count and annotate read it back. */
    @Test
    public void consultationsAreSavedListedCountedAndAnnotated() {
        // Arguments in the order the getters read them back: type, date, first name, first
        // hexagram, second name, second hexagram and colon-separated trait values, then an
        // annotation and a last field, left empty and zero here.
        Consultation first = new Consultation(2, "2026-03-05 09:07:00", "Force", 1, "", 0, "7:7:7:7:7:7", "", 0);
        Consultation second = new Consultation(1, "2026-11-20 18:30:00", "Force", 1, "Field", 2, "6:7:8:8:8:7", "", 0);
        first.save(app);
        second.save(app);
        // save assigns the id, and a later save gets a larger one; updateAnnotation and load below
        // both key on it.
        assertTrue(second.getId() > first.getId());

        Consultation.updateAnnotation(app, "A note", second.getId());
        // The last argument of load picks the date format, as the next test shows.
        Consultation loaded = Consultation.load(app, second.getId(), 0);
        assertEquals("A note", loaded.getAnnotation());
        assertEquals("Field", loaded.getName2());
        assertEquals(2, loaded.getHexa2());
        assertArrayEquals(new int[] {6, 7, 8, 8, 8, 7}, loaded.getTraitValues());
        // loadAll is called on an empty Consultation; with argument 1 it lists both rows, the same
        // number that countConsultations reports.
        assertEquals(2, new Consultation().loadAll(app, 1).size());
        assertEquals(2, Consultation.countConsultations(app));
    }

    /** Dates show in the French long form, the numeric form, or plain numbers for a bad month. */
    @Test
    public void consultationDatesAndTraitValues() {
        // In "7:x:8:8::9" the non-numeric and empty fields read back as 0, so the array still has
        // six entries.
        Consultation c = new Consultation(2, "2026-03-05 09:07:00", "Force", 1, "", 0, "7:x:8:8::9", "", 0);
        c.save(app);
        // Format 0 spells out the month: 2026-03-05 09:07:00 becomes day 5, the month name, the
        // year, then the hour and minute with H and an apostrophe.
        assertEquals("5 Mars 2026 \u00e0 09H07'", Consultation.load(app, c.getId(), 0).getDate());
        // Format 1 is numeric, with the month first: 03-05-2026.
        assertEquals("03-05-2026 09:07'", Consultation.load(app, c.getId(), 1).getDate());
        assertArrayEquals(new int[] {7, 0, 8, 8, 0, 9}, c.getTraitValues());

        // Month 13 has no name, so format 0 falls back to month/day/year with unpadded hour and
        // minute: 09:07 becomes 9H7.
        Consultation bad = new Consultation(2, "2026-13-05 09:07:00", "Force", 1, "", 0, "", "", 0);
        bad.save(app);
        assertEquals("5/13/2026 - 9H7", Consultation.load(app, bad.getId(), 0).getDate());
    }

    /**
     * Builds a StyledLineTextView from an attribute set with the DialogText appearance, adding
     * lineHeight and materialThemeOverlay only when they are given. The context is the platform
     * ContextThemeWrapper, not the appcompat one, so a test can tell whether the view wrapped it
     * again.
     */
    private StyledLineTextView styledView(String lineHeight, String overlay) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/DialogText");
        if (lineHeight != null) {
            attrs.addAttribute(android.R.attr.lineHeight, lineHeight);
        }
        if (overlay != null) {
            attrs.addAttribute(com.google.android.material.R.attr.materialThemeOverlay, overlay);
        }
        AttributeSet set = attrs.build();
        return new StyledLineTextView(new android.view.ContextThemeWrapper(app, R.style.AppTheme), set);
    }

    /** Styled line view: the text appearance's line height, unless the view sets its own. */
    @Test
    public void styledLineViewTakesTheAppearanceLineHeightUnlessItSetsOne() {
        // The DialogText line height of 24sp, converted to pixels with the test display metrics
        // and rounded to a whole pixel.
        int appearance = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                app.getResources().getDisplayMetrics()));
        assertEquals(appearance, styledView(null, null).getLineHeight());
        // A lineHeight of 40px set on the view wins over the appearance.
        assertEquals(40, styledView("40px", null).getLineHeight());
    }

    /** Theme overlay: the view's context is wrapped in the overlay it names, else left alone. */
    @Test
    public void styledLineViewWrapsItsContextInTheNamedOverlay() {
        Context wrapped = styledView(null, "@style/CustomDialogTheme").getContext();
        assertTrue(wrapped instanceof ContextThemeWrapper);
        // The appcompat wrapper carries the style id of the overlay.
        assertEquals(R.style.CustomDialogTheme, ((ContextThemeWrapper) wrapped).getThemeResId());
        // With no overlay attribute, the platform wrapper from styledView stays as the view's
        // context.
        assertFalse(styledView(null, null).getContext() instanceof ContextThemeWrapper);
    }

    /** Billing params: a missing purchase token is refused at build time. */
    @Test
    public void billingParamsRefuseAMissingToken() {
        // Each builder keeps the token it was given, and build with no token throws
        // IllegalArgumentException.
        assertEquals("t", AcknowledgeParams.newBuilder().setPurchaseToken("t").build().getToken());
        assertEquals("t", ConsumeParams.newBuilder().setPurchaseToken("t").build().getToken());
        assertThrows(IllegalArgumentException.class, () -> AcknowledgeParams.newBuilder().build());
        assertThrows(IllegalArgumentException.class, () -> ConsumeParams.newBuilder().build());
    }

    /** Timeout: a late future is cancelled, logged and followed by onTimeout; a done one is left. */
    @Test
    public void timeoutCancelsOnlyALateFuture() {
        // A one-element array, so the lambda can set the flag.
        boolean[] timedOut = {false};
        // late is never run, so the TimeoutTask finds it unfinished: it cancels it, logs under the
        // BillingClient tag and calls the callback.
        FutureTask<String> late = new FutureTask<>(() -> "late");
        new TimeoutTask(late, () -> timedOut[0] = true).run();
        assertTrue(late.isCancelled());
        assertTrue(timedOut[0]);
        assertEquals("Async task is taking too long, cancel it!",
                ShadowLog.getLogsForTag("BillingClient").get(0).msg);

        timedOut[0] = false;
        FutureTask<String> done = new FutureTask<>(() -> "done");
        // Running done first completes it, so the task leaves it alone: no cancel, no callback,
        // and the log still holds only the earlier line.
        done.run();
        new TimeoutTask(done, () -> timedOut[0] = true).run();
        assertFalse(done.isCancelled());
        assertFalse(timedOut[0]);
        assertEquals(1, ShadowLog.getLogsForTag("BillingClient").size());
    }
}
