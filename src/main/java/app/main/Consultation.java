/*
 * Models one saved consultation row and reads and writes it in SQLite. Each database method opens
 * a fresh ConsultationDbHelper, runs one query or write against the consultations table, and then
 * closes the database and the helper. Rows are read through a private Cursor constructor that
 * fills only the columns the query selected and formats the stored timestamp for display. save
 * inserts a new row and keeps the generated id, which load and updateAnnotation then use to
 * address the row.
 */
package app.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

public class Consultation {
 private int type=0;
 public final int TYPE_ONE=1,TYPE_TWO=2;
 private String date="",name1="",name2="",traits="",annotation="";
 private int hexa1=0,hexa2=0;
 private long id=0L;
 public Consultation(){}
 /**
  * Returns 0 for any text that is not an integer, including null and the empty string.
  */
 private int parseIntSafe(final String s)
 {
  try{return Integer.parseInt(s);}
  catch(final Exception e){return 0;}
 }
 public Consultation(final int Type,final String Date,final String Name1,final int Hexa1,final String Name2,final int Hexa2,final String Traits,final String Annotation,final long Id)
 {
  type=Type;
  date=Date;
  hexa1=Hexa1;
  name1=Name1;
  hexa2=Hexa2;
  name2=Name2;
  traits=Traits;
  annotation=Annotation;
  id=Id;
 }
 /**
  * Fields are matched by column name, so a query that leaves out a column, such as loadAll without
  * traits, keeps that field at its default; type and the hexa fields throw on non-numeric text.
  */
 private Consultation(final Cursor c,final int dateFormat){
  for(final String colname :c.getColumnNames())
  {
   if(colname.compareTo("date")==0) date=formatDate(c.getString(c.getColumnIndexOrThrow("date")),dateFormat);
   else if(colname.compareTo("id")==0) id=c.getLong(c.getColumnIndexOrThrow("id"));
   else if(colname.compareTo("type")==0) type=Integer.parseInt(c.getString(c.getColumnIndexOrThrow("type")));
   else if(colname.compareTo("name1")==0) name1=c.getString(c.getColumnIndexOrThrow("name1"));
   else if(colname.compareTo("name2")==0) name2=c.getString(c.getColumnIndexOrThrow("name2"));
   else if(colname.compareTo("hexa1")==0) hexa1=Integer.parseInt(c.getString(c.getColumnIndexOrThrow("hexa1")));
   else if(colname.compareTo("hexa2")==0) hexa2=Integer.parseInt(c.getString(c.getColumnIndexOrThrow("hexa2")));
   else if(colname.compareTo("traits")==0) traits=c.getString(c.getColumnIndexOrThrow("traits"));
   else if(colname.compareTo("annotation")==0) annotation=c.getString(c.getColumnIndexOrThrow("annotation"));
  }
 }
 /* Expects a "yyyy-MM-dd HH:mm..." timestamp; format 0 is French long form, otherwise MM-dd-yyyy HH:mm */
 static private String formatDate(final String dt,final int dtFormat)
 {
  // Reads fixed offsets (year at 0-3, month at 5-6, day at 8-9, hour at 11-12, minute at 14-15),
  // so dt needs at least 16 characters in that layout.
  final int y=Integer.parseInt(dt.substring(0,4)),m=Integer.parseInt(dt.substring(5,7)),d=Integer.parseInt(dt.substring(8,10));
  final int h=Integer.parseInt(dt.substring(11,13)),min=Integer.parseInt(dt.substring(14,16));
  if(dtFormat==0)
  {
   final String [] mths={"Janvier","F\u00e9vrier","Mars","Avril","Mai","Juin","Juillet","Ao\u00fbt","Septembre","Octobre","Novembre","D\u00e9cembre"};
   // A month outside 1 to 12 falls through to the plain slash form without zero padding.
   if((m>0)&&(m<13)) return String.format(Locale.ENGLISH,"%d %s %d \u00e0 %02dH%02d'",d,mths[m-1],y,h,min);
   return String.format(Locale.ENGLISH,"%d/%d/%d - %dH%d",d,m,y,h,min);
  } else
   return String.format(Locale.ENGLISH,"%02d-%02d-%d %02d:%02d'",m,d,y,h,min);
 }
 static public int countConsultations(final Context ctx)
 {
  final ConsultationDbHelper cdbh=new ConsultationDbHelper(ctx);
  final SQLiteDatabase db=cdbh.getReadableDatabase();
  // The count is the number of rows whose id is above 0.
  final Cursor cs=db.query("consultations",new String []{"id"},"id > 0",null,null,null,null);
  if(cs==null) return 0;
  final int total=cs.getCount();
  cs.close();
  db.close();
  cdbh.close();
  return total;
 }
 static public void updateAnnotation(final Context ctx,final String annotation,final long id)
 {
  final ConsultationDbHelper cdbh=new ConsultationDbHelper(ctx);
  final SQLiteDatabase db=cdbh.getWritableDatabase();
  db.execSQL("UPDATE `consultations` set `annotation`=? where id=?",new Object[]{annotation,id});
  db.close();
  cdbh.close();
 }
 static public Consultation load(final Context ctx,final long id,final int dateFormat)
 {
  final ConsultationDbHelper cdbh=new ConsultationDbHelper(ctx);
  final SQLiteDatabase db=cdbh.getReadableDatabase();
  // The id becomes a quoted literal in the selection, and SQLite converts it to a number when
  // comparing it with the integer id column.
  final String sql=String.format(Locale.ENGLISH,"id='%d'",id);
  final Cursor cs=db.query("consultations",new String []{"type","date","hexa1","name1","hexa2","name2","traits","annotation","id"},sql,null,null,null,null);
  if(cs==null) return null;
  // No row for id gives null, which callers show as a failed load.
  final Consultation consultation=cs.moveToFirst()?new Consultation(cs,dateFormat):null;
  cs.close();
  db.close();
  cdbh.close();
  return consultation;
 }
 /**
  * id is left out so that SQLite assigns it through AUTOINCREMENT.
  */
 private ContentValues toContentValues(){
  final ContentValues cv=new ContentValues();
  cv.put("date",date);
  cv.put("type",type);
  cv.put("hexa1",hexa1);
  cv.put("name1",name1);
  cv.put("hexa2",hexa2);
  cv.put("name2",name2);
  cv.put("traits",traits);
  cv.put("annotation",annotation);
  return cv;
 }
 public String getAnnotation(){return annotation;}
 public String getDate(){return date;}
 public int getHexa1(){return hexa1;}
 public int getHexa2(){return hexa2;}
 public long getId(){return id;}
 /**
  * Uses none of the instance's fields and builds a new Consultation for each row; the list is
  * empty when no row has an id above 0.
  */
 public ArrayList<Consultation> loadAll(final Context ctx,final int dateFormat)
 {
  final ConsultationDbHelper cdbh=new ConsultationDbHelper(ctx);
  final SQLiteDatabase db=cdbh.getReadableDatabase();
  final Cursor cs=db.query("consultations",new String []{"date","type","hexa1","name1","hexa2","name2","annotation","id"},"id > 0",null,null,null,null);
  if(cs==null) return null;
  final ArrayList<Consultation> consultations=new ArrayList<Consultation>();
  while(cs.moveToNext()) consultations.add(new Consultation(cs,dateFormat));
  cs.close();
  db.close();
  cdbh.close();
  return consultations;
 }
 public String getName1(){return name1;}
 public String getName2(){return name2;}
 public int[] getTraitValues()
 {
  // traits must split into at least six colon-separated parts; for example "6:7::9:6:7" gives
  // {6,7,0,9,6,7}, with the empty part read as 0.
  final String [] spls=traits.split(":");
  final int [] it=new int [6];
  for(int i=0;i<6;i++) it[i]=parseIntSafe(spls[i]);
  return it;
 }
 public String getTraits(){return traits;}
 public int getType(){return type;}
 public void save(final Context ctx)
 {
  final ConsultationDbHelper cdbh=new ConsultationDbHelper(ctx);
  final SQLiteDatabase db=cdbh.getWritableDatabase();
  // db.insert returns the new row id, or -1 on failure, and that value replaces id.
  id=db.insert("consultations",null,toContentValues());
  db.close();
  cdbh.close();
 }
}
