/*
 * Edits the two free-text notes of a stored consultation, whose id arrives in the "id" extra.
 * onCreate loads the consultation and shows its date and current hexagram with its lower and upper
 * trigrams. It also shows the transformed hexagram and its trigrams, or a blank drawable when
 * there is none. On OK, saveData joins both fields into a pipe-separated record and stores it
 * through Consultation.updateAnnotation. First-field text containing "#YIK" is handled instead as
 * a one-time credit to the purchase count kept in shared preferences. Every result carries
 * returnCode 1, plus an "ok" flag.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import app.main.Consultation;

public class Annotations extends AppCompatActivity {

    private SharedPreferences prefs;
    private Context context;
    private long id;
    /**
     * Indexed by trigram number minus one, so trigram 2 is "Lake".
     */
    private final String[] trigrammes = {"Heaven", "Lake", "Fire", "Thunder", "Wind", "Water", "Mountain", "Earth"};

    /**
     * Returns false whenever "#YIK" appears anywhere in the first field. In that case nothing is
     * saved, the field is cleared and the screen stays open.
     */
    private boolean saveData(){ // return false si pas de saving (dans ce cas - on reste sur l'écran)

        EditText edit = findViewById(R.id.circonstances);
        String data = edit.getText().toString();
        int pos = data.indexOf("#YIK");

        if(pos != -1){ // code #YIK<n>: crédite n achats, une seule fois

            if(data.length() > 4){

                // Drops the first four characters, so "#YIK3" leaves "3". Any non-numeric
                // remainder parses to 0.
                data = data.substring(4); // ne garder que la partie intéressante

                int addPurchase = 0;

                try{
                    addPurchase = Integer.parseInt(data);
                }catch(Exception e){
                    addPurchase = 0;
                }

                // The "deja" flag allows this credit only once, and it is set even when the parsed
                // amount is 0.
                if(!prefs.getBoolean("deja", false)){

                    SharedPreferences.Editor editor = prefs.edit();
                    // Same "achats" key that the purchase screen accumulates.
                    int pvtTotal = prefs.getInt("achats", 0);
                    pvtTotal += addPurchase;

                    editor.putBoolean("deja", true);
                    editor.putInt("achats", pvtTotal);
                    editor.apply();

                    Toast.makeText(context, "Purchase(s) = " + pvtTotal, Toast.LENGTH_LONG).show();

                }


            }

            edit.setText("");

            return false;

        }

        // Circonstances|...|Réflexions|...

        EditText edit2 = findViewById(R.id.reflexions);
        String data2 = edit2.getText().toString();

        // Stored as "Circonstances|text1|Réflexions|text2". onCreate splits on "|" and reads
        // elements 1 and 3.
        data = String.format(Locale.ENGLISH, "Circonstances|%s|Réflexions|%s", data, data2);
        data = data.replaceAll("'", "’");

        if(data.contains("\"")){

            // Straight double quotes are replaced alternately by opening and closing curly quotes,
            // e.g. a "b" "c becomes a “b” “c. With an odd count, the last closing replacement
            // finds nothing and the loop exits.
            while (true)
                {
                    data = data.replaceFirst("\"", "“");
                    data = data.replaceFirst("\"", "”");

                    if (!data.contains("\""))
                        break;
                }

        }

        Consultation.updateAnnotation(this, data, id);

        return true; // on peut ressortir - tout s'est bien passé.

    }

    /**
     * The caller's own intent is reused as the result. The id is added only when ok is true.
     */
    private void returnToCaller(Boolean ok){

        Intent intent = getIntent();
        intent.putExtra("ok", ok);
        if(ok)
            intent.putExtra("id", id);
        intent.putExtra("returnCode", 1);
        setResult(RESULT_OK, intent);
        finish();

    }

    // returns the number (1 - 8) of the corresponding trigram given its internal coding
    private int computeTrigram(int[] traits, int trigram, int hexaType){

        // traits: tableau des entiers (6, 7, 8, 9) représentant la valeur de chacun des six traits
        // trigram: trigramme requis: 1 = trigramme bas ou 2 = trigramme haut
        // hexaType: hexagramme requis: 1 = hexagramme courant ou 2 = hexagramme transformé

        int   vMin, vMax;
        // Every pass appends one 0/1 digit, so the three-character key always matches one case
        // below.
        int   r = 0;
        String tmpA = "";

        if(trigram == 1) {

            vMin = 0;
            vMax = 3;

        }else{

            vMin = 3;
            vMax = 6;

        }

        int x;

        for(int v=vMin; v<vMax; v++) {

            // In the transformed hexagram, 6 becomes yang and 9 becomes yin, so 8 and 9 are the
            // yin values.
            if(hexaType == 2) { // Hexagramme transformé

                if(traits[v] == 8 || traits[v] == 9) // après transformation, 8 et 9 sont yin
                    x = 0;
                else
                    x = 1;

            }else{ // Hexagramme original

                if (traits[v] == 6 || traits[v] == 8) // 6 et 8 sont yin
                    x = 0;
                else
                    x = 1;
            }
            tmpA += x;
        }

        switch(tmpA){ // chaque combinaison yin/yang donne le numéro du trigramme
            case "111":
                r = 1;
                break;
            case "110":
                r = 2;
                break;
            case "101":
                r = 3;
                break;
            case "011":
                r = 5;
                break;
            case "100":
                r = 4;
                break;
            case "010":
                r = 6;
                break;
            case "001":
                r = 7;
                break;
            case "000":
                r = 8;
                break;
        }

         Log.i("ANNOTATION", String.format("NoTrigramme(no = %d, type = %d) tmp [%s] r = %d", trigram, hexaType, tmpA, r));

        return r; // 0 = erreur!

    }

    @Override
    public void onBackPressed(){

        Intent intent = getIntent();
        intent.putExtra("ok", false);
        intent.putExtra("returnCode", 1);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.annotations);

        // Load data
        context = getApplication();
        Intent intent = getIntent();

        id = intent.getLongExtra("id", 0);
        int langue = intent.getIntExtra("Langue", 0);

        // An id below 1 sends ok = false back to the caller.
        if(id < 1){

            // Jamais!
            returnToCaller(false);

        }

        prefs = context.getSharedPreferences("online.dalvalor.yiking3.prefs", Context.MODE_PRIVATE);

        // On va charger annotations et données de la consultation

        Consultation consultation = Consultation.load(this, id, langue);

        if(consultation != null){

            String annotation = consultation.getAnnotation();

            if(annotation.length() > 0){

                // An empty annotation leaves both fields blank. Shorter splits fill only the
                // fields they reach.
                String[] elements = annotation.split("\\|");

                if(elements.length > 1)
                    ((EditText) findViewById(R.id.circonstances)).setText(elements[1], TextView.BufferType.EDITABLE);

                if(elements.length > 3)
                    ((EditText) findViewById(R.id.reflexions)).setText(elements[3], TextView.BufferType.EDITABLE);

            }

            String dateString = consultation.getDate();
            dateString = getString(R.string.oracle_du) + " " + dateString;
            ((TextView) findViewById(R.id.titre_date)).setText(dateString);

            // ----------------------------------------------------------------------------
            // Affichage de l'hexagramme courant
            // ----------------------------------------------------------------------------

            String a = String.format(Locale.ENGLISH, "hexagramme%d", consultation.getHexa1());
            // This local id shadows the field, so resource lookups here never change the
            // consultation id that saveData uses.
            int id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

            ((ImageView) findViewById(R.id.hexa1))
                    .setImageDrawable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()) : context.getResources().getDrawable(id));

            // ----------------------------------------------------------------------------
            // Trigrammes de l'hexagramme courant
            // ----------------------------------------------------------------------------

            int no;
            ImageView hexa;
            TextView nom;

            int[] traits = consultation.getTraitValues();

            // The lower trigram fills the tri12 slot and the upper trigram the tri11 slot.
            no = computeTrigram(traits, 1, 1);

            if(no > 0){

                a = String.format(Locale.ENGLISH, "tri%d", no);
                id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

                hexa = findViewById(R.id.tri12);
                hexa.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));

                nom = findViewById(R.id.nom_tri12);
                nom.setText(trigrammes[no - 1]);

            }

            no = computeTrigram(traits, 2, 1);

            if(no > 0){

                a = String.format(Locale.ENGLISH, "tri%d", no);
                id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

                hexa = findViewById(R.id.tri11);
                hexa.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));

                nom = findViewById(R.id.nom_tri11);
                nom.setText(trigrammes[no - 1]);

            }

            // Hexagramme transformé (hexagramme0 s'il n'y en a pas)

            int hexa2 = consultation.getHexa2();

            // A transformed hexagram number of 0 or less means there is no changing line. The else
            // branch then shows "hexagramme0" and an empty second name.
            if(hexa2 > 0){

                a = String.format(Locale.ENGLISH, "hexagramme%d", consultation.getHexa2());
                id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

                hexa = findViewById(R.id.hexa2);
                hexa.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));

                no = computeTrigram(traits, 1, 2);

                if(no > 0){

                    a = String.format(Locale.ENGLISH, "tri%d", no);
                    id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

                    hexa = findViewById(R.id.tri22);
                    hexa.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));

                    nom = findViewById(R.id.nom_tri22);
                    nom.setText(trigrammes[no - 1]);

                }

                no = computeTrigram(traits, 2, 2);

                if(no > 0){

                    a = String.format(Locale.ENGLISH, "tri%d", no);
                    id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

                    hexa = findViewById(R.id.tri21);
                    hexa.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));

                    nom = findViewById(R.id.nom_tri21);
                    nom.setText(trigrammes[no - 1]);

                }

            }else{

                a = "hexagramme0";
                id = context.getResources().getIdentifier(a , "drawable", context.getPackageName());

                hexa = findViewById(R.id.hexa2);
                hexa.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme()));

            }

            // apposer les noms des hexagrammes

            ((TextView) findViewById(R.id.name1)).setText(consultation.getName1());
            if(hexa2 > 0)
                ((TextView) findViewById(R.id.name2)).setText(consultation.getName2());
            else
                ((TextView) findViewById(R.id.name2)).setText("");

        }

        // Enregistrer puis rendre la main à l'appelant

        findViewById(R.id.id_ok).setOnClickListener( v -> {

            // After a successful save, control returns with ok = false, so no id extra is added.
            if(saveData())
                returnToCaller(false);

        });

    }

}
