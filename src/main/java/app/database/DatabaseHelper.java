/*
 * Opens a bundled SQLite database through SQLiteAssetHelper and records the app's databases
 * directory in a static field when constructed. Its close() override shuts the held database, when
 * one is set, before the helper's own.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

class DatabaseHelper extends SQLiteAssetHelper {
    private static String db_path = "";
    private SQLiteDatabase database;
    private final Context context;

    public DatabaseHelper(Context ctx) {
        // Asset database name and schema version 1; passing null selects the default cursor
        // factory.
        super(ctx, "yi-king-en3.sqlite", null, 1);
        db_path = ctx.getApplicationInfo().dataDir + "/databases/";
        Log.i("Database", "db_path1 [" + db_path + "]");
        context = ctx;
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
