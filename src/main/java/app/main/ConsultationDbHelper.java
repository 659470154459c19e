/*
 * Opens the version-1 consultations.sqlite database and creates its single table on first use. In
 * that table, id is an autoincrementing key and date defaults to the time a row is inserted.
 */
package app.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ConsultationDbHelper extends SQLiteOpenHelper {
 public ConsultationDbHelper(final Context ctx) {super(ctx,"consultations.sqlite",null,1);}
 @Override
 public void onCreate(final SQLiteDatabase db) {
  db.execSQL("CREATE TABLE `consultations` (`date` datetime default current_timestamp, `type` INT, `hexa1` INT, `name1` VARCHAR(50), `hexa2` INT, `name2` VARCHAR(50), `traits` VARCHAR(12), `annotation` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT);");
 }
 @Override
 public void onUpgrade(final SQLiteDatabase db,final int oldver,final int newver) {}
}
