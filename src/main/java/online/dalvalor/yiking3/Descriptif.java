/*
 * Shows one of two HTML pages from the app assets in a WebView, choosing a narrow or a wide
 * version of each by the screen width in dp. The page script calls back through a bridge named
 * "Android": it can read the width in pixels and report a chapter choice. A reported choice ends
 * the activity with that choice in its result, so the caller can open it. Back and a layout
 * failure also end the activity, each with its own result extras.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Descriptif extends AppCompatActivity {
    /**
     * screenWidth holds raw pixels, not dp; lastChoice is set to 3 in onCreate and sent back on
     * Back.
     */
    private int screenWidth, choice, lastChoice;

    public class JsBridge {
        JsBridge(Context context){}

        @JavascriptInterface
        public int getWidth(){
            return screenWidth;
        }

        @JavascriptInterface
        public void Choix(int choix){
            // Runs when page script calls Android.Choix(n); the caller clicks its n-th chapter
            // button, so 2 reopens the second chapter.
            choice = choix;
            returnWithChoice(choice);
        }
    }

    private void finishWithError(String message){
        Intent intent = getIntent();
        intent.putExtra("message", message);
        setResult(-100, intent);
        finish();
    }

    private void returnWithChoice(int new_choice){
        Intent intent = new Intent(Descriptif.this, Auto.class);
        // returnCode 0 sends the caller to its chapter-click handling; last_choice is always 0
        // here, unlike on the Back path.
        intent.putExtra("last_choice", 0);
        intent.putExtra("new_choice", new_choice);
        intent.putExtra("returnCode", 0);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onBackPressed(){
        Intent intent = getIntent();
        intent.putExtra("last_choice", lastChoice);
        intent.putExtra("returnCode", 0);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The width in dp picks the page: for example 1080 px at density 2.625 gives 411 dp, below
        // 730, so the narrow file is used.
        int dpWidth = (int) (width / dm.density);
        screenWidth = width;

        try {
            setContentView(R.layout.auto);

        } catch (Exception e) {
            finishWithError(e.getMessage());
            return;
        }

        lastChoice = 3;
        choice = 0;

        WebView web = findViewById(R.id.web_auto);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");          // Le titre en langue
        setTitle(title);
        int chapitre = intent.getIntExtra("choix", 0);
        // ===========================================================
        web.clearCache(true);
        web.clearHistory();
        web.getSettings().setJavaScriptEnabled(true);   // Compatibilité Javascrpit

        String fic;
        // choix 1 selects the descriptif pages; any other value, including the default 0, selects
        // the trigram pages.
        if (chapitre == 1)
            if (dpWidth < 730)                                      // Portrait
                fic = "file:///android_asset/descriptif-en1.html";
            else                                                    // Paysage
                fic = "file:///android_asset/descriptif-en.html";
        else if (dpWidth < 730)
            fic = "file:///android_asset/trigrammes1.html";
        else
            fic = "file:///android_asset/trigrammes.html";
// -------------------------------------------------Interrogation de la page Web------------------
        JsBridge jsBridge = new JsBridge(this);
        Log.i("DESC", "fic " + fic);

        // Registered before loadUrl so that page script can call Android.getWidth() and
        // Android.Choix() as soon as it runs.
        web.addJavascriptInterface(jsBridge, "Android");        // Attribue le "JsBridge" à l'application
        web.loadUrl(fic);
    }
}
