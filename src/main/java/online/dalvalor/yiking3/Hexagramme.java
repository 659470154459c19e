/*
 * Displays the hexagram presentation page from the app assets in a WebView, picking a narrow or a
 * wide file by the screen width in dp. Through the "Android" bridge, the page script reads the
 * screen size in dp and stores its current presentation step in the activity. While that step is
 * above zero, Back moves the page one step back; only at step zero does Back leave the activity.
 * The step survives activity recreation through the saved instance state.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Hexagramme extends AppCompatActivity {
    /**
     * The page writes currentStep through setEnCours and reads it back through getEnCours; zero
     * means the first screen.
     */
    private int screenWidth, screenHeight,currentStep, lastChoice;
    private JsBridge bridge;
    private WebView webView;

    public class JsBridge {       // Objet de lien avec le fichier Javascript
        JsBridge(Context context){}

        @JavascriptInterface
        public int getWidth(){
            return screenWidth;
        }

        @JavascriptInterface
        public int getHeight(){
            return screenHeight;
        }

        @JavascriptInterface
        public int getEnCours() { return currentStep; }

        @JavascriptInterface
        public void setEnCours(int en_cours){
            currentStep = en_cours;
        }

        @JavascriptInterface
        public void callJavaScript(WebView view, String methodName){
            // Builds a javascript: URL so the named page function runs inside the WebView; a
            // thrown error is logged to the browser console instead of escaping.
            view.loadUrl("javascript:try{" + methodName + "()}catch(error){console.error(error.message);}");
        }
    }

    private void finishWithError(String message){
        Intent intent = getIntent();
        intent.putExtra("message", message);
        // The result code stays RESULT_OK, so the caller reads returnCode -100 and shows the
        // message on a warning screen.
        intent.putExtra("returnCode",-100);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed(){
        // Example: at step 2, Back calls the page's Retour() and stays here; only at step 0 does
        // the result go back to the caller.
        if (currentStep > 0) {
            bridge.callJavaScript(webView, "Retour");              // Retour dans la presentation
            return;
        }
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
        int dpWidth = (int) (width / dm.density);
        // Width and height are converted to dp before the page receives them.
        screenWidth = (int) (width / dm.density);
        screenHeight = (int) (dm.heightPixels / dm.density);

        try {
            setContentView(R.layout.auto);

        } catch (Exception e) {
            finishWithError(e.getMessage());
            return;
        }

        lastChoice = 3;                         // Par défaut
        currentStep = 0;                        // Etat de la page affichée

        webView = findViewById(R.id.web_auto);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");          // Le titre en langue
        setTitle(title);
        // ===========================================================
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);       // Compatibilité Javascrpit

        String fic;
        if (dpWidth <  730)                                     // Portrait
                fic = "file:///android_asset/hexagramme1.html";
        else                                                    // Paysage
                fic = "file:///android_asset/hexagramme.html";
// -------------------------------------------------Interrogation de la page Web------------------
        bridge = new JsBridge(this);
        webView.addJavascriptInterface(bridge, "Android");        // Attribue le "JsBridge" à l'application
        webView.loadUrl(fic);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the step saved under the same key "en_cours", so after recreation Back still
        // steps through the presentation.
        currentStep = savedInstanceState.getInt("en_cours");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("en_cours", currentStep);

        super.onSaveInstanceState(outState);
    }
}
