/*
 * Assembles a printable HTML document from hexagram texts kept in the app preferences and shows it
 * in a WebView. When the print button is pressed, the document goes to the Android print service.
 * The key list stored under "cles" decides which stored texts are included and in what order. Back
 * returns returnCode 1 to the caller.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Imprimer extends AppCompatActivity {
    private String title;
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("returnCode", 1);
        setResult(RESULT_OK, intent);

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imprimer);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");          // Le titre en langue
        setTitle(title);

        SharedPreferences sharedPreferences = getSharedPreferences("online.dalvalor.yiking3.prefs", MODE_PRIVATE);
        // Without a stored list, the single key hexa1 is used.
        String keys = sharedPreferences.getString("cles", "hexa1");

        StringBuilder str = new StringBuilder( "<h1>" + title + "</h1>");

        // Example: "hexa1:hexa2" yields the title, then a header and the text for hexa1, then a
        // page break, a second header and the text for hexa2. A list with no colon skips all of
        // this and shows only hexa1's text, with no title heading.
        if (keys.contains(":")) {
            String[] sTrames = keys.split(":");

            for (String sCle: sTrames) {
                String sTrame = sharedPreferences.getString(sCle, "");          // Lecture
                if (sCle.equals("hexa2")) {
                    str.append("<p style='page-break-after: always;'></p>");
                    str.append("<h1>\u2777 - Final hexagram</h1>");
                }
                if (sCle.equals("hexa1"))
                    str.append("<h1>\u2776 - Intial hexagram</h1>");
                // Empty or missing texts add nothing, though their headers are still written.
                if (sTrame.length() >0 ) {
                    str.append("<div>");
                    str.append(sTrame);
                    str.append("</div>");
                }
            }
        } else {
            String src = sharedPreferences.getString("hexa1", "");         // Lecture de la trame
            str = new StringBuilder("<div>"+src+"</div>");
        }
        String html = str.toString();
        // Relative image paths in the stored texts are pointed at the bundled asset images.
        html = html.replaceAll("images/", "file:///android_asset/images/");
        String baseUrl = "file://"+getFilesDir().getAbsolutePath()+"/";
        WebView web = findViewById(R.id.id_web);
        web.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);

        View fermer = findViewById(R.id.id_print);
        fermer.setOnClickListener(this::onPrintClicked);
    }
    private void onPrintClicked(View v) {
        v.setVisibility(View.GONE);
        WebView web = findViewById(R.id.id_web);
        web.setVisibility(View.VISIBLE);
        printPage(web);
    }

    private void printPage(WebView webView) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter;
        String jobName = "Yi-King : " + title;

        // The adapter that takes a document title exists from API 21; earlier versions use the
        // no-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter(title);
        } else {
            printAdapter = webView.createPrintDocumentAdapter();
        }

        // Default attributes leave paper size and the other settings to the system print dialog.
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }
}
