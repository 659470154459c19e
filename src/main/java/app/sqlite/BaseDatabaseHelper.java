package app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens a database that ships with the app: on first use the file assets/databases/NAME is
 * copied into the app's databases/ folder.
 */
public class BaseDatabaseHelper extends SQLiteAssetHelper {
    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
