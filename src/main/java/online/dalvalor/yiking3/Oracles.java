/*
 * Shows one stored consultation in a WebView. onCreate loads the consultation and parses its six
 * line values (6, 7, 8 or 9). It gathers texts for the first hexagram, each moving line (6 or 9),
 * the second hexagram and the trigram changes into a map, then loads a local HTML page that reads
 * them through the JsBridge registered as "Android". The bottom menu opens annotations. The print
 * item stores the texts in shared preferences and opens the print screen, but only after the page
 * has called setPrintIcone. The map, the line values and the moving-line count are saved and
 * restored when the activity is recreated.
 */
package online.dalvalor.yiking3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashMap;
import java.util.Locale;

import app.database.HexagramRepository;
import app.main.Consultation;

public class Oracles extends AppCompatActivity
{
    // Déclaration des variables obligatoires
    private WebView webView;
    /**
     * Header text the page reads through getInfo; onCreate sets it to the oracle_du label followed
     * by the consultation date.
     */
    private String info;
    /**
     * Number of moving lines (value 6 or 9); when above zero, onCreate also fetches the second
     * hexagram and trigram texts.
     */
    private int mutationCount;
    /**
     * Keys used: hexa1, hexa2, muta1 to muta6 for each moving line, trigramme1 and trigramme2.
     */
    private HashMap<String, String> texts;
    /**
     * Screen width in density-independent pixels, computed in onCreate.
     */
    private int screenWidth;
    private Context context;
    /**
     * Turned on only by the page through setPrintIcone; until then the print menu shows a toast
     * instead.
     */
    private boolean printEnabled;

    /**
     * Id of the consultation shown; annotationLauncher may replace it with the id returned by the
     * annotation screen.
     */
    private long  oracleId;
    /**
     * Six line values with index 0 as the bottom line, as getHexaHtml draws index 5 on the top
     * row.
     */
    private int[] lines;

    public class JsBridge
    {
        JsBridge( Context context ) {}

        @JavascriptInterface
        public int getWidth()
        {
            // For example, 1080 pixels at density 2.75 gives 392.
            return screenWidth;
        }

        @JavascriptInterface
        public String getInfo()
        {
            return info;
        }

        @JavascriptInterface
        public void newPage()
        {
            // Called on the JavaBridge thread; the WebView is only touched on the UI thread.
            webView.post( () -> webView.scrollTo( 0, 0 ) );
        }

        @JavascriptInterface
        public String getTirage()
        {
            // Joins the six values with colons; for example, 7,8,9,6,7,7 gives "7:8:9:6:7:7".
            StringBuilder sb = new StringBuilder();

            for( int i = 0; i < 6; i++ )
            {
                sb.append( String.format( Locale.ENGLISH, "%d:", lines[i] ) );
            }

            // Drops the colon left after the last value.
            sb = new StringBuilder( sb.substring( 0, sb.length() - 1 ) );

            return sb.toString();
        }

        @JavascriptInterface
        public String getHexaHtml()
        {
            // Builds six table rows from top (index 5) to bottom (index 0): 6 shows yin12 (moving
            // yin), 9 shows yang12 (moving yang), 7 shows yang11 and 8 shows yin11. Any other
            // value adds no row, and each image id is tiret plus the 1-based line number.
            StringBuilder ht = new StringBuilder( "<table cellspacing='0' cellpadding='1' border='0' align='center' width='164'>" );

            for( int i = 5; i >= 0; i-- )
            {
                if( lines[i] == 6 )
                {
                    ht.append( "<tr><th><img id='tiret" );
                    ht.append( i + 1 );
                    ht.append( "' src='images/yin12.png' border='0' title='Line N°" );
                    ht.append( i + 1 );
                    ht.append( " muting YIN' " ).append( "/></th></tr>" );
                }
                else if( lines[i] == 9 )
                {
                    ht.append( "<tr><th><img id='tiret" );
                    ht.append( i + 1 );
                    ht.append( "' src='images/yang12.png' border='0' title='Line N°" );
                    ht.append( i + 1 );
                    ht.append( " muting YANG' " ).append( "/></th></tr>" );
                }
                else if( lines[i] == 7 )
                {
                    ht.append( "<tr><th><img id='tiret" );
                    ht.append( i + 1 );
                    ht.append( "' src='images/yang11.png' border='0' title='Line N°" );
                    ht.append( i + 1 );
                    ht.append( " YANG' " ).append( "/></th></tr>" );
                }
                else if( lines[i] == 8 )
                {
                    ht.append( "<tr><th><img id='tiret" );
                    ht.append( i + 1 );
                    ht.append( "' src='images/yin11.png' border='0' title='Line N°" );
                    ht.append( i + 1 );
                    ht.append( " YIN' " ).append( "/></th></tr>" );
                }
            }

            ht.append( "</table>" );

            return ht.toString();
        }

        @JavascriptInterface
        public String getTexte( String texte )
        {
            // Returns null for a key onCreate never stored, such as hexa2 when no line moves.
            return texts.get( texte );
        }

        @JavascriptInterface
        public String getTrigrammes()
        {
            // The heading is always returned; each trigram section is added only when onCreate
            // stored its key.
            String text = "<h3>Trigram(s) mutation(s)</h3>";

            if( texts.containsKey( "trigramme1" ) )
                text = text + "<h4>➽ The first trigram</h4>" + texts.get( "trigramme1" );

            if( texts.containsKey( "trigramme2" ) )
                text = text + "<h4>➽ The second trigram</h4>" + texts.get( "trigramme2" );

            return text;
        }

        @JavascriptInterface
        public void callJavaScript( WebView webView, String methodName )
        {
            // Wraps the named function call in try/catch, so a failing script logs to the console
            // instead of throwing.
            String url = "javascript:try{" + methodName + "()}catch(error){console.error(error.message);}";
            webView.loadUrl( url );
        }

        @JavascriptInterface
        public void setPrintIcone()
        {
            printEnabled = true;
        }
    }

    /**
     * Registered as a field initializer so the registration happens before the activity starts, as
     * the Activity Result API requires. Both the annotation screen and the print screen report
     * here. Only result code 1 with an "ok" extra of true changes oracleId.
     */
    ActivityResultLauncher<Intent>
            annotationLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult( ActivityResult result )
        {
            int       returnCode = result.getResultCode();
            Intent data       = result.getData();

            if( returnCode == 1 )
            {
                boolean annotated = data.getBooleanExtra( "ok", false );

                // Takes 0 when the returned intent has no "id" extra.
                if( annotated ) oracleId = data.getLongExtra( "id", 0 );
            }
        }
    } );

    private void openAnnotations()
    {
        Intent intent = new Intent( this, Annotations.class );
        intent.putExtra( "id", oracleId );
        annotationLauncher.launch( intent );
    }

    /**
     * Returns result code 9 with the launching intent and closes the screen.
     */
    private void closeWithResult()
    {
        Intent returnintent = getIntent();
        setResult( 9, returnintent );
        finish();
    }

    private void closeWithError( String message )
    {
        Intent returnIntent = getIntent();
        returnIntent.putExtra( "message", message );
        // Error exit: result code -100, with the message in the "message" extra.
        setResult( -100, returnIntent );
        finish();
    }

    private void printOracle()
    {
        StringBuilder key = new StringBuilder( "hexa1" );

        SharedPreferences prefs = context.getSharedPreferences( "online.dalvalor.yiking3.prefs", Context.MODE_PRIVATE );

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString( "hexa1", texts.get( "hexa1" ) );
        edit.putString( "hexa2", texts.get( "hexa2" ) );

        // Collection des mutations
        int num = 0;

        for( int i = 0; i < 6; i++ )
            if( lines[i] == 6 || lines[i] == 9 )
            {
                // Uses the same muta names that onCreate stored, so each lookup finds its text.
                String y = String.format( Locale.ENGLISH, "muta%d",  ( i + 1 ) );
                edit.putString( y, texts.get( y ) );
                key.append( ":" ).append( y );
                num++;
            }

        if( num > 0 )
        {
            key.append( ":hexa2" );
        }

        edit.putString( "cles", key.toString() );
        // apply updates the in-memory preferences at once and writes to disk later, so the print
        // screen started next reads the new values.
        edit.apply();

        Intent intent = new Intent( this, Imprimer.class );
        intent.putExtra( "title", info );
        // Started through annotationLauncher, so the print screen's result goes through the same
        // callback.
        annotationLauncher.launch( intent );
    }

    @Override
    public void onBackPressed()
    {
        // Unlike closeWithResult, this returns RESULT_OK and carries the 9 in a "returnCode"
        // extra.
        Intent i = getIntent();
        i.putExtra( "returnCode", 9 );
        setResult( AppCompatActivity.RESULT_OK, i );
        finish();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Déclaration des variables spécifiques à l'activité
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = ( int )( displayMetrics.widthPixels/displayMetrics.density );

        // Déclaration de la vue associée à l'activité
        try
        {
            // If the layout fails to inflate, the screen closes with error code -100 and the
            // exception message.
            setContentView( R.layout.oracles );
        }
        catch( Exception e )
        {
            closeWithError( e.getMessage() );
            return;
        }

        // Initialisation des variables
        mutationCount = 0;
        printEnabled = false;
        lines = null;

        // Déclaration des composants
        context = getApplication();
        webView = findViewById( R.id.web_auto );

        // Récupération des paramètres
        Intent intent = getIntent();
        // Without extras, consultation id 1 and language 1 are used.
        oracleId = intent.getLongExtra( "id", 1 );
        int lang = intent.getIntExtra( "Langue", 1 );

        // Démarrage de la base de données
        int bdType = intent.getIntExtra( "achats", 0 );
        // A missing or zero "achats" extra selects database type 1.
        if( bdType == 0 ) bdType = 1;
        HexagramRepository db = new HexagramRepository( this, bdType );
        Consultation consult = Consultation.load( context, oracleId, lang );

        // With no consultation, texts and lines stay null, the state callbacks skip their work,
        // and the dialog's button closes the screen with code 9.
        if( consult == null )
        {
            showMessageDialog( getApplication().getString( R.string.erreur ) );
            return;
        }

        // Déclaration de la barre de menu inférieure
        BottomNavigationView navigation = findViewById( R.id.oracles );
        navigation.setOnItemSelectedListener( item -> handleMenuItem( item ) );

        // Titre de la consultation
        // The title uses this fixed label; info is then replaced by the "oracle du" date text that
        // getInfo serves.
        info = context.getText( R.string.ancien ).toString();

        setTitle( info );
        // From here, info holds the text that getInfo serves to the page.
        info = context.getString( R.string.oracle_du ) + " " + consult.getDate();

        String tirage = consult.getTraits();

        // The traits string is expected to hold at least six colon-separated integers, such as
        // "7:8:9:6:7:7".
        String[] coups = tirage.split(":");
        lines = new int[6];

        for( int i = 0; i < 6; i++ ) lines[i] = Integer.parseInt( coups[i] );

        // Lecture des textes de la bd
        texts = new HashMap<>();

        int numhxa = consult.getHexa1();

        String txt = db.getHexagram( numhxa, true );

        // A missing text shows a toast and closes with code 9 without loading the page; the same
        // applies to each later fetch.
        if( txt == null )
        {
            Toast.makeText( getBaseContext(), context.getString( R.string.erreur ), Toast.LENGTH_LONG ).show();
            closeWithResult();
            return;
        }

        // Verrue : supprimer le bug de l'image de base
        txt = txt.replace( "<th><img", "<th align='center'><img" );
        texts.put( "hexa1", txt );

        // Fetches one text for each moving line of the first hexagram; any missing one stops the
        // whole screen.
        for( int i = 0; i < 6; i++ )
            if( lines[i] == 6 || lines[i] == 9 )
            {
                txt = db.getMutation( numhxa, i + 1 );
                // muta1 to muta6 use the 1-based line position; printOracle, onSaveInstanceState
                // and onRestoreInstanceState build the same names.
                String nomMuta = String.format( Locale.ENGLISH, "muta%d", ( i + 1 ) );

                if( txt == null )
                {
                    Toast.makeText( getBaseContext(), context.getString( R.string.erreur ), Toast.LENGTH_LONG ).show();
                    closeWithResult();
                    return;
                }
                texts.put( nomMuta, txt );
                mutationCount++;
            }

        // The second hexagram and the trigram texts exist only when at least one line moves.
        if( mutationCount > 0 )
        {
            txt = db.getHexagram( consult.getHexa2(), false );

            if( txt == null )
            {
                Toast.makeText( getBaseContext(), context.getString( R.string.erreur ), Toast.LENGTH_LONG ).show();
                closeWithResult();
                return;
            }

            // Verrue : supprimer le bug de l'image de base
            txt = txt.replace( "<th><img", "<th align='center'><img" );
            texts.put( "hexa2", txt );

            boolean mutation = lines[0] == 6 || lines[0] == 9 || lines[1] == 6 || lines[1] == 9 || lines[2] == 6 || lines[2] == 9;

            if( mutation )
            {
                StringBuilder ligne = new StringBuilder( "1-111-111" );
                boolean       flag = false;

                // Déterminer les lignes d'origine du premier trigramme
                for( int i = 0; i < 3; i++ )
                {
                    if( lines[i] == 6 || lines[i] == 9 ) flag = true;

                    if( lines[i] == 6 || lines[i] == 8 )
                        ligne.setCharAt( i + 2, '0' );
                    else
                        ligne.setCharAt( i + 2, '1' );
                }

                // Déterminer les lignes mutées du premier trigramme
                for( int i = 0; i < 3; i++ )
                {
                    if( lines[i] == 6 || lines[i] == 7 )
                        ligne.setCharAt( i + 6, '1' );
                    else
                        ligne.setCharAt( i + 6, '0' );
                }

                if( flag )
                {
                    txt = db.getTrigramInfo( ligne.toString() );
                    texts.put( "trigramme1", txt );
                }
            }

            mutation = lines[3] == 6 || lines[3] == 9 || lines[4] == 6 || lines[4] == 9 || lines[5] == 6 || lines[5] == 9;

            if( mutation )
            {
                StringBuilder ligne = new StringBuilder( "2-111-111" );
                boolean flag  = false;

                // Déterminer les lignes d'origine du second trigramme
                for( int i = 0; i < 3; i++ )
                {
                    if( lines[i + 3] == 6 || lines[i + 3] == 9 ) flag = true;

                    if( lines[i + 3] == 6 || lines[i + 3] == 8 )
                        ligne.setCharAt( i + 2, '0' );
                    else
                        ligne.setCharAt( i + 2, '1' );
                }

                // Déterminer les lignes mutées du second trigramme
                for( int i = 0; i < 3; i++ )
                {
                    if( lines[i + 3] == 6 || lines[i + 3] == 7 )
                        ligne.setCharAt( i + 6, '1' );
                    else
                        ligne.setCharAt( i + 6, '0' );
                }

                if( flag )
                {
                    txt = db.getTrigramInfo( ligne.toString() );
                    texts.put( "trigramme2", txt );
                }
            }
        }

        // The cache and history are cleared before the asset loads, so the WebView has no earlier
        // page to return to.
        webView.clearCache( true );
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled( true );
        // The bridge is added before loadUrl, so the page's script can already call Android.* when
        // it runs.
        webView.addJavascriptInterface( new JsBridge( this ), "Android" );
        webView.loadUrl( "file:///android_asset/oracles.html" );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.imprimer, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        if( id == R.id.print )
        {
            // The page has to call setPrintIcone first; before that, the item only shows the
            // printing_not_yet toast.
            if( printEnabled )
            {
                printOracle();
            }
            else
            {
                Toast.makeText( getBaseContext(), context.getString( R.string.printing_not_yet ), Toast.LENGTH_LONG ).show();
            }
            return true;
        }

        // False lets any other handler process items other than print.
        return false;
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        // The system calls this after onStart, so the saved values replace what onCreate fetched.
        super.onRestoreInstanceState( savedInstanceState );
        // onCreate left texts null: the consultation failed to load and its dialog shows.
        if( texts == null ) return;

        // The trigram texts are not saved, and the ones onCreate fetched again are kept.
        mutationCount = savedInstanceState.getInt( "nb_mut" );

        if( lines == null ) lines = new int[6];
        texts.put( "hexa1", savedInstanceState.getString( "hexa1" ) );
        texts.put( "hexa2", savedInstanceState.getString( "hexa2" ) );

        // "tirage" uses the colon format written in onSaveInstanceState.
        String tirage = savedInstanceState.getString( "tirage" );

        String[] coups = tirage.split(":");

        for( int i = 0; i < 6; i++ )
        {
            lines[i] = Integer.parseInt( coups[i] );
            if( lines[i] == 6 || lines[i] == 9 )
            {
                String nomMuta = String.format( Locale.ENGLISH, "muta%d", ( i + 1 ) );
                texts.put( nomMuta, savedInstanceState.getString( nomMuta ) );
            }
        }
    }

    // Sauvegarder les paramètres internes dans l'Instance
    @Override
    public void onSaveInstanceState( Bundle savedInstanceState ) {
        // Définir les variables dans l'Instance

        // Nothing to keep when the consultation failed to load: texts and lines are still null.
        if( texts == null )
        {
            super.onSaveInstanceState( savedInstanceState );
            return;
        }

        // Saves the count, both hexagram texts, the muta texts for moving lines only, and the six
        // values as one string.
        savedInstanceState.putInt( "nb_mut", mutationCount );
        savedInstanceState.putString( "hexa1", texts.get( "hexa1" ) );
        savedInstanceState.putString( "hexa2", texts.get( "hexa2" ) );

        for( int i = 0; i < 6; i++ )
        {
            if( lines[i] == 6 || lines[i] == 9 )
            {
                String nomMuta = String.format( Locale.ENGLISH, "muta%d", ( i + 1 ) );
                savedInstanceState.putString( nomMuta, texts.get( nomMuta ) );
            }
        }

        // For example, values 7,8,9,6,7,7 are saved as "7:8:9:6:7:7".
        String tirage = String.format( Locale.ENGLISH, "%d:%d:%d:%d:%d:%d", lines[0], lines[1], lines[2], lines[3], lines[4], lines[5] );
        savedInstanceState.putString( "tirage", tirage );

        // Appeler au superviseur pour sauvegarde par défaut de la hiérarchie des vues
        super.onSaveInstanceState( savedInstanceState );
    }

    /**
     * Bottom-navigation handler; returning true marks the item as selected, and only the
     * annotations item does so.
     */
    private boolean handleMenuItem( MenuItem item )
    {
        int id = item.getItemId();
        if( id == R.id.id_annotations )
        {
            openAnnotations();
            return true;
        }
        return false;
    }

    private void showMessageDialog( String message )
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this, R.style.CustomDialogTheme );
        // The dialog title is the app name in capitals followed by a fixed suffix.
        String titre = getResources().getString( R.string.app_name ).toUpperCase( Locale.getDefault() ) + " (V. Conceive 27.0)";

        // Throwaway parent that gives the dialog layout its layout parameters without attaching
        // it.
        LinearLayout viewGroup = new LinearLayout( this );
        View         dialogView = getLayoutInflater().inflate( R.layout.dialog, viewGroup, false );
        ( ( TextView )dialogView.findViewById( R.id.title_message ) ).setText( titre );

        TextView bodyText = dialogView.findViewById( R.id.dialog_message );
        bodyText.setText( message );

        dialogBuilder.setView( dialogView );

        final AlertDialog alertDialog = dialogBuilder.create();

        // Lasso de capture des boutons
        Button buttonOK = dialogView.findViewById( R.id.id_bt_fermer );
        // The close button both dismisses the dialog and closes the activity with code 9.
        buttonOK.setOnClickListener( v -> dismissDialog( alertDialog, v ) );

        alertDialog.show();
    }

    private void dismissDialog( AlertDialog alertDialog, View view )
    {
        alertDialog.dismiss();
        closeWithResult();
    }
}
