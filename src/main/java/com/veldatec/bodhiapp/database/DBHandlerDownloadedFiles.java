/*
 * Records downloaded files in an SQLite table, one row per file, with course, playlist and item
 * ids, a type, the full stored path and a title. Every new handler runs refreshDatabase from its
 * constructor, so rows whose file is no longer on storage are dropped before any other call.
 * addVideo writes a row, and getAddressItem finds the stored path for an id triple and type,
 * returning an empty string when nothing matches. Rows can be removed by path, by row id, or all
 * at once.
 */
package com.veldatec.bodhiapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldatec.bodhiapp.items.AddressItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHandlerDownloadedFiles extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "videoDatabase";
    private static final String TABLE_NAME = "data_table";
    private static final String KEY_ID = "id";
    private static final String KEY_COURSE_ID = "course_id";
    private static final String KEY_PLAYLIST_ID = "playlist_id";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";

    private Context context;

    public String[] myList = {
        KEY_ID,
        KEY_COURSE_ID,
        KEY_PLAYLIST_ID,
        KEY_VIDEO_ID,
        KEY_FILENAME,
        KEY_TITLE
    };

    public DBHandlerDownloadedFiles(Context context) {
        // Version 1 is passed here: onCreate runs when the database file is first opened, and
        // onUpgrade runs only if this number is raised.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // refreshDatabase opens the database itself, so on first construction the table is created
        // here.
        refreshDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_PRODUCT_TABLE = "CREATE TABLE " +
                TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_COURSE_ID + " TEXT," +
                KEY_PLAYLIST_ID + " TEXT," +
                KEY_VIDEO_ID + " TEXT," +
                KEY_FILENAME + " TEXT," +
                KEY_TYPE + " TEXT," +
                KEY_TITLE + " TEXT" + ");";
        db.execSQL(CREATE_PRODUCT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored row and recreates the table empty; only the table is
        // touched, so the files on storage stay where they are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addVideo(AddressItem item, String path_prefix){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_COURSE_ID, item.course_id);
            values.put(KEY_PLAYLIST_ID, item.playlist_id);
            values.put(KEY_VIDEO_ID, item.video_id);
            // The prefix and filename are joined with nothing between them, so the prefix must end
            // with a separator: "/a/b/" and "v.mp4" give "/a/b/v.mp4". refreshDatabase later
            // checks this exact path.
            values.put(KEY_FILENAME, path_prefix + item.filename);
            values.put(KEY_TYPE, item.type);
            values.put(KEY_TITLE, item.title);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public String getAddressItem(int course_id, int playlist_id, int video_id, String type){
        SQLiteDatabase db = this.getReadableDatabase();
        String typeval = "0";
        // "video" maps to "1" and every other type maps to "0". The query compares the type column
        // with this unquoted number.
        if(type.contentEquals("video"))
            typeval = "1";
        else if(type.contentEquals("document"))
            typeval = "0";
        // The three int ids are joined straight into the SQL text. When several rows match, only
        // the first row the cursor returns is used.
        Cursor cursor = db.rawQuery("SELECT "+KEY_FILENAME+" FROM "+TABLE_NAME+" WHERE " + KEY_COURSE_ID + " = " + course_id +
                " AND " + KEY_PLAYLIST_ID + " = " + playlist_id +
                " AND " + KEY_VIDEO_ID + " = " + video_id + " AND " + KEY_TYPE + "=" + typeval, null);
        // The empty string is returned both when no row matches and when the cursor is null.
        String ret = "";
        if(cursor!=null) {
            if (cursor.moveToFirst()) {
                ret =  cursor.getString(0);
            }
            cursor.close();
        }
        return ret;
    }
    public List<String[]> getAllTitleFilenamePair(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+ KEY_FILENAME +"," + KEY_TITLE +" FROM "+TABLE_NAME,null);
        List<String[]> pairlist = new ArrayList<>();
        if(cursor!=null){
            while(cursor.moveToNext()){
                // Each array holds the filename first and the title second, in the order of the
                // SELECT.
                String[] pair = {cursor.getString(0),cursor.getString(1)};
                pairlist.add(pair);
            }
            cursor.close();
        }
        return pairlist;
    }
    public void deleteVideo(String file_name){
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with exactly this path is removed, so duplicates recorded for the same file
        // all go.
        db.delete(TABLE_NAME, KEY_FILENAME + " = ?",
                new String[] { file_name });
        db.close();
    }
    public void deleteVideo(AddressItem item){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by primary key, so only the single row whose id equals item.id is removed.
        db.delete(TABLE_NAME, KEY_ID + " = ?",
                new String[] { String.valueOf(item.id) });
        db.close();
    }
    public void deleteDatabase(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null ,null);
        db.close();
    }
    public void refreshDatabase(){ /* If a selected download item does not exist in the storage remove it */
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                // Index 4 is filename, because SELECT * returns the columns in table order: id,
                // course_id, playlist_id, video_id, filename.
                String file_name = cursor.getString(4);
                File videoFile  = new File(file_name);
                if(!videoFile.exists())
                    db.delete(TABLE_NAME, KEY_FILENAME + " = ?", new String[] { file_name });
            }
            cursor.close();
        }
    }
}
