/*
 * Reads hexagram, mutation and trigram records from the asset database and renders the first two
 * as HTML by filling template strings from resources. The constructor opens one readable database,
 * which every query then shares. getHexagram and getMutation read the first matching row, pass
 * each column through replaceQuotes, and in mode 0 also through shortenText. They then substitute
 * each value for its placeholder token and return null when no row matches. getTrigramInfo returns
 * a single column as it is stored, or an empty string.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import online.dalvalor.yiking3.R;

public class HexagramRepository {
    private Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase db;
    private final int mode;

    public HexagramRepository(Context ctx, int lang_mode) {
        this.context = ctx;
        mode = lang_mode;
        helper = new DatabaseHelper(this.context);
        db = helper.getReadableDatabase();
    }

    // Cuts the text at its first "." or "-" (or at 50 characters for long texts without one)
    private String shortenText(String aString, boolean shorten) {
        int firstBreakPt;
        int len = aString.length();
        // A period is looked for before a hyphen, so "Ab-c. d" cuts at index 4 and gives "Ab-c";
        // an empty string has no break and is returned unchanged.
        firstBreakPt = aString.indexOf(".");
        if (firstBreakPt == -1) {
            firstBreakPt = aString.indexOf("-");
        }
        if (firstBreakPt == -1) {
            // With no break point, texts under 100 characters are kept whole, while a
            // 120-character text keeps its first 50 characters plus the marker.
            if (len < 100) {
                return aString;
            } else {
                return aString.substring(0, 50) + " .../...";
            }
        } else {

            if (shorten) {
                // With shorten set, the suffix comes from the info_texte string resource instead
                // of the fixed marker.
                String shortener = context.getString(R.string.info_texte);
                return aString.substring(0, firstBreakPt) + shortener;
            } else {
                return aString.substring(0, firstBreakPt) + " .../...";
            }
        }
    }

    // Removes backslashes and turns pairs of straight double quotes into typographic ones
    private String replaceQuotes(String aString) {
        // Backslashes are removed first, so escaped quotes such as \" become plain quotes and take
        // part in the pairing below.
        if (aString.contains("\\")) {
            aString = aString.replace("\\", "");
        }
        // Each pass turns the first two remaining straight quotes into an opening and a closing
        // quote; an unpaired last quote stays straight and ends the loop.
        while (true) {
            int firstQuotePt = aString.indexOf("\"");
            int secondQuotePt = aString.indexOf("\"", firstQuotePt + 1);
            if (firstQuotePt == -1 || secondQuotePt == -1)
                break;
            // Both branches replace the first quote; the index-0 case only avoids building an
            // empty prefix.
            if (firstQuotePt > 0) {
                aString = aString.substring(0, firstQuotePt) + "\u201c" + aString.substring(firstQuotePt + 1, aString.length());
            } else if (firstQuotePt == 0) {
                aString = "\u201c" + aString.substring(1, aString.length());
            }
            // Once the opening quote is replaced, the first straight quote left is the former
            // second one.
            int oPt = aString.indexOf("\"");
            aString = aString.substring(0, oPt) + "\u201d" + aString.substring(oPt + 1, aString.length());
        }

        return aString;
    }

    public String getHexagram(int hexa_no, boolean full) {
        // Placeholder tokens, paired by position with the columns in sqlSelect; replace() swaps
        // every occurrence of a token.
        String tocMark[] = {"ID", "TRAITS", "HEXA_NUM", "PNG", "CHINOIS",
                "TABLE_TRIGRAMME1", "NOM_TRIGRAMME1",
                "TABLE_TRIGRAMME2", "NOM_TRIGRAMME2",
                "TRIGRAMMES", "MOTS_CLES", "TEXTE_IMAGE",
                "TEXTE_JUGEMENT", "TEXTE_ATTITUDE"
        };
        try {
            // The selection compares the number as a quoted literal, e.g. no_hexa='12'.
            String hexa_part = String.format(Locale.getDefault(),"no_hexa='%d'", hexa_no);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("hexagramme");
            String[] sqlSelect = {"no_hexa", "traits_hexa", "nom", "png", "chinois", "trigramme1", "table1", "trigramme2", "table2", "trigrammes", "mot_cles", "image", "jugement", "attitude"};
            Cursor hexa = builder.query(db, sqlSelect, hexa_part, null, null, null, null);
            if (hexa != null && hexa.getCount() > 0) {
                hexa.moveToFirst();

                String curHexa = context.getString(R.string.html_hexagramme);
                // The loop relies on tocMark and sqlSelect having the same 14 entries in matching
                // order.
                for (int i = 0; i < 14; i++) {
                    String text = hexa.getString(hexa.getColumnIndexOrThrow(sqlSelect[i]));
                    // Trigram tables are stored Base64-encoded
                    if (sqlSelect[i].contains("table") || sqlSelect[i].equals("trigrammes")) {
                        byte[] byteArray = Base64.decode(text, Base64.DEFAULT);
                        text = new String(byteArray, StandardCharsets.UTF_8);
                    }
                    if (text.contains("\""))
                        text = replaceQuotes(text);
                    // In mode 0 without full, only mot_cles, image, jugement and attitude (i from
                    // 10 to 13) are shortened, and only attitude gets the resource suffix.
                    if ((mode == 0) && (!full) && (i > 9))
                        if (i == 13)
                            text = shortenText(text, true);
                        else text = shortenText(text, false);
                    curHexa = curHexa.replace(tocMark[i], text);
                }
                hexa.close();
                return curHexa;
            } else {
                if (hexa != null) hexa.close();
                return null;
            }
        } catch (SQLException e) {
            // SQL errors reach the caller unchanged.
            throw e;
        }
    }

    public String getMutation(int hexa_no, int trait) {
        String tocMark[] = {"ID", "TITRE_TRAIT", "INFO_TRAIT",
                "TEXTE_TRAIT", "TITRE_CONSEIL", "TEXTE_CONSEIL"};
        // Selects one line of one hexagram, e.g. hexagramme='5' AND trait='3'.
        String hexa_part = String.format(Locale.getDefault(),"hexagramme='%d' AND trait='%d'", hexa_no, trait);
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("mutations");
            String[] sqlSelect = {"traits_hexa", "titre_trait", "info_trait", "trait_texte", "titre_conseil", "conseil"};
            Cursor mut = builder.query(db, sqlSelect, hexa_part, null, null, null, null);
            if (mut != null && mut.getCount() > 0) {
                mut.moveToFirst();
                String curMut = context.getString(R.string.html_mutation);
                for (int i = 0; i < 6; i++) {
                    String text = mut.getString(mut.getColumnIndexOrThrow(sqlSelect[i]));
                    if (text.contains("\""))
                        text = replaceQuotes(text);
                    // Unlike getHexagram, mode 0 shortens every field here, titles included,
                    // always with the fixed marker.
                    if (mode == 0) text = shortenText(text, false);
                    curMut = curMut.replace(tocMark[i], text);
                }
                mut.close();
                return curMut;
            } else {
                if (mut != null) mut.close();
                return null;
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    public String getTrigramInfo(String cle) {

        try {
            String tri_part = "cle=?";

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("trigrammes");
            String[] sqlSelect = {"info"};
            // Here the key is bound as a selection argument instead of being formatted into the
            // SQL.
            Cursor trigramme = builder.query(db, sqlSelect, tri_part, new String[]{String.valueOf(cle)}, null, null, null);
            if (trigramme != null && trigramme.getCount() > 0) {
                trigramme.moveToFirst();
                String curTri = trigramme.getString(trigramme.getColumnIndexOrThrow(sqlSelect[0]));
                trigramme.close();
                return curTri;
            } else {
                if (trigramme != null) trigramme.close();
                // A missing key gives an empty string, not null, so callers can use the result
                // directly.
                return "";
            }
        } catch (SQLException e) {
            throw e;
        }
    }

}
