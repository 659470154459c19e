/*
 * Builds one list row per saved consultation. Each row shows a header with the date and the
 * consultation type, one or two names in capitals, an annotation marker, and up to two hexagrams
 * drawn in two styles each. getItemId reports the consultation's own id instead of the list
 * position. getView reuses the row it is given when there is one, tags the row with its
 * Consultation, and picks pictures from two 64-entry drawable tables by hexagram number minus one.
 */
package online.dalvalor.yiking3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;
import java.util.Locale;

import app.main.Consultation;

class ConsultAdapter extends ArrayAdapter< Consultation >
{
    // Déclarer le context
    private final Context context;

    // Initialisation de l'adaptateur
    public ConsultAdapter( Context context, List< Consultation > consultList )
    {
        // The resource id of -1 is never used, because getView inflates its own row layout.
        super( context, -1, consultList );
        this.context = context;
    }

    /**
     * The list view passes this value to item-click listeners, so they receive the stored
     * consultation id rather than the row position.
     */
    @Override
    public long getItemId( int position )
    {
        Consultation item = getItem( position );
        return item.getId();
    }

    // Remplir l'adaptateur .
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // Déclarer et initialiser le convertisseur
        LayoutInflater inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        
        // Déclarer et instancier la vue
        View rowView;

        // A new row is inflated only when the list view supplies no view to reuse.
        if( convertView == null )
        {
            // The throwaway LinearLayout gives inflate a parent for layout parameters, and
            // attachToRoot false keeps the row detached from it.
            ViewGroup viewGroup = new LinearLayout( context );
            rowView = inflater.inflate( R.layout.list_consult, viewGroup, false );
        }
        else
        {
            rowView = convertView;
        }

        Consultation consultation = getItem( position );
        // The tag lets click handlers get the Consultation straight from the clicked row.
        rowView.setTag( consultation );

        TextView   date         = rowView.findViewById( R.id. date );
        ImageView  hexa1        = rowView.findViewById( R.id.hexa1 );
        ImageView  hexa2        = rowView.findViewById( R.id.hexa2 );
        ImageView  hexa11       = rowView.findViewById( R.id.hexa11 );
        ImageView  hexa21       = rowView.findViewById( R.id.hexa21 );
        TextView   name1        = rowView.findViewById( R.id.name1 );
        TextView   name2        = rowView.findViewById( R.id.name2 );
        ImageView  annoter      = rowView.findViewById( R.id.annoter );

        int        IdHexa;
        int        consultType = consultation.getType();
        // The header reads "➽ <oracle_du> <date> (" and the branches below close it with a type
        // label: type 1 takes title3 and type 2 takes title2.
        String     text        = "➽ " + context.getString( R.string.oracle_du ) + " " + consultation.getDate() + " (";

        if( consultType == 1 )
        {
            text += context.getString( R.string.title3 ) + ")";
        }
        else if( consultType == 2 )
        {
            text += context.getString( R.string.title2 ) + ")";
        }
        date.setText( text );

        // Locale.FRENCH makes the capitals independent of the device locale.
        name1.setText( consultation.getName1().toUpperCase( Locale.FRENCH ) );

        // The second name is set only when it is non-empty.
        if( consultation.getName2().length() > 0 )
            name2.setText( consultation.getName2().toUpperCase( Locale.FRENCH ) );

        String annotation = consultation.getAnnotation();

        // The marker is hidden when the note is null or empty and left visible otherwise.
        if( annotation == null || annotation.length() == 0 ) annoter.setVisibility( View.GONE );
        
        // Entry k holds the picture for hexagram k+1, so hexagram 12 reads index 11. This table
        // and ListeHexagrams must keep the same order and length of 64.
        final int[] ListeHexas       = {
                R.drawable.hexa1, R.drawable.hexa2, R.drawable.hexa3, R.drawable.hexa4,
                R.drawable.hexa5, R.drawable.hexa6, R.drawable.hexa7, R.drawable.hexa8,
                R.drawable.hexa9, R.drawable.hexa10, R.drawable.hexa11, R.drawable.hexa12,
                R.drawable.hexa13, R.drawable.hexa14, R.drawable.hexa15, R.drawable.hexa16,
                R.drawable.hexa17, R.drawable.hexa18, R.drawable.hexa19, R.drawable.hexa20,
                R.drawable.hexa21, R.drawable.hexa22, R.drawable.hexa23, R.drawable.hexa24,
                R.drawable.hexa25, R.drawable.hexa26, R.drawable.hexa27, R.drawable.hexa28,
                R.drawable.hexa29, R.drawable.hexa30, R.drawable.hexa31, R.drawable.hexa32,
                R.drawable.hexa33, R.drawable.hexa34, R.drawable.hexa35, R.drawable.hexa36,
                R.drawable.hexa37, R.drawable.hexa38, R.drawable.hexa39, R.drawable.hexa40,
                R.drawable.hexa41, R.drawable.hexa42, R.drawable.hexa43, R.drawable.hexa44,
                R.drawable.hexa45, R.drawable.hexa46, R.drawable.hexa47, R.drawable.hexa48,
                R.drawable.hexa49, R.drawable.hexa50, R.drawable.hexa51, R.drawable.hexa52,
                R.drawable.hexa53, R.drawable.hexa54, R.drawable.hexa55, R.drawable.hexa56,
                R.drawable.hexa57, R.drawable.hexa58, R.drawable.hexa59, R.drawable.hexa60,
                R.drawable.hexa61, R.drawable.hexa62, R.drawable.hexa63, R.drawable.hexa64 };

        final int[] ListeHexagrams    = {
                R.drawable.hexagramme1, R.drawable.hexagramme2, R.drawable.hexagramme3, R.drawable.hexagramme4,
                R.drawable.hexagramme5, R.drawable.hexagramme6, R.drawable.hexagramme7, R.drawable.hexagramme8,
                R.drawable.hexagramme9, R.drawable.hexagramme10, R.drawable.hexagramme11, R.drawable.hexagramme12,
                R.drawable.hexagramme13, R.drawable.hexagramme14, R.drawable.hexagramme15, R.drawable.hexagramme16,
                R.drawable.hexagramme17, R.drawable.hexagramme18, R.drawable.hexagramme19, R.drawable.hexagramme20,
                R.drawable.hexagramme21, R.drawable.hexagramme22, R.drawable.hexagramme23, R.drawable.hexagramme24,
                R.drawable.hexagramme25, R.drawable.hexagramme26, R.drawable.hexagramme27, R.drawable.hexagramme28,
                R.drawable.hexagramme29, R.drawable.hexagramme30, R.drawable.hexagramme31, R.drawable.hexagramme32,
                R.drawable.hexagramme33, R.drawable.hexagramme34, R.drawable.hexagramme35, R.drawable.hexagramme36,
                R.drawable.hexagramme37, R.drawable.hexagramme38, R.drawable.hexagramme39, R.drawable.hexagramme40,
                R.drawable.hexagramme41, R.drawable.hexagramme42, R.drawable.hexagramme43, R.drawable.hexagramme44,
                R.drawable.hexagramme45, R.drawable.hexagramme46, R.drawable.hexagramme47, R.drawable.hexagramme48,
                R.drawable.hexagramme49, R.drawable.hexagramme50, R.drawable.hexagramme51, R.drawable.hexagramme52,
                R.drawable.hexagramme53, R.drawable.hexagramme54, R.drawable.hexagramme55, R.drawable.hexagramme56,
                R.drawable.hexagramme57, R.drawable.hexagramme58, R.drawable.hexagramme59, R.drawable.hexagramme60,
                R.drawable.hexagramme61, R.drawable.hexagramme62, R.drawable.hexagramme63, R.drawable.hexagramme64 };

        // Vérifier si Android est supérieur ou égal à Lollipop

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        Drawable image;

        // Instanciation
        IdHexa = consultation.getHexa1();

        // From Lollipop (API 21) the drawable is loaded through ResourcesCompat with the context
        // theme; older systems use the single-argument getDrawable.
        if( currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            // Version récente
            image = ResourcesCompat.getDrawable( context.getResources(), ListeHexas[IdHexa - 1], context.getTheme() );
        }
        else
        {
            // Version ancienne
            image = context.getResources().getDrawable( ListeHexas[IdHexa - 1] );
        }
        // The first hexagram appears twice, in hexa1 from ListeHexas and in hexa11 from
        // ListeHexagrams.
        hexa1.setImageDrawable(image);

        if( currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            // Version récente
            image = ResourcesCompat.getDrawable( context.getResources(), ListeHexagrams[IdHexa - 1], context.getTheme() );
        }
        else
        {
            // Version ancienne
            image = context.getResources().getDrawable( ListeHexagrams[IdHexa - 1] );
        }
        hexa11.setImageDrawable(image);

        // A second hexagram number of 0 or less means there is none, and hexa2 and hexa21 are then
        // left as they are.
        IdHexa = consultation.getHexa2();

        if( IdHexa > 0 )
        {
            if( currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP )
            {
                // Version récente
                image = ResourcesCompat.getDrawable( context.getResources(), ListeHexas[IdHexa - 1], context.getTheme() );
            }
            else
            {
                // Version ancienne
                image = context.getResources().getDrawable( ListeHexas[IdHexa - 1] );
            }
            // Same two-table lookup as for the first hexagram, with the second number; for
            // example, 64 reads index 63 in both tables.
            hexa2.setImageDrawable(image);

            if( currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP )
            {
                // Version récente
                image = ResourcesCompat.getDrawable( context.getResources(), ListeHexagrams[IdHexa - 1], context.getTheme() );
            }
            else
            {
                // Version ancienne
                image = context.getResources().getDrawable( ListeHexagrams[IdHexa - 1] );
            }
            hexa21.setImageDrawable(image);
        }

        return rowView;
    }
}
