/*
 * Robolectric test that starts SplashActivity, waits 2500 ms of real time and then builds the
 * MainActivity it started. It checks that the six chapter buttons carry the titles from the
 * chapitre array, in order, and prints each title with its enabled state.
 */
package online.dalvalor.yiking3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensMainActivityWithSixChapters() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Thread.sleep(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String[] titles = main.getResources().getStringArray(R.array.chapitre);
        int[] ids = {R.id.id_chapitre1, R.id.id_chapitre2, R.id.id_chapitre3, R.id.id_chapitre4, R.id.id_chapitre5, R.id.id_chapitre6};
        // Button i must show title i of chapitre; a disabled button is only marked in the printout
        // and does not fail the test.
        for (int i = 0; i < 6; i++) {
            Button b = main.findViewById(ids[i]);
            System.out.println("Chapter " + (i + 1) + ": " + b.getText() + (b.isEnabled() ? "" : " (disabled)"));
            assertEquals(titles[i], b.getText().toString());
        }
    }
}
