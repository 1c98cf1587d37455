/*
 * Caches quiz questions in SQLite as raw JSON, with the user's answer and a status of 0 for
 * stored, 1 for answered locally, or 2 for submitted. addOrUpdateQuestion writes a question keyed
 * by question_id and resets its answer and status. addAnswer sets status 1. submitPendingQuizzes
 * starts a QuestionSubmitter for each status-1 row, and markSubmitted moves a row to 2.
 * getPlaylist rebuilds the QuestionItems of one quiz from the stored JSON plus the saved answer.
 */
package com.veldatec.bodhiapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldatec.bodhiapp.internet.QuestionSubmitter;
import com.veldatec.bodhiapp.items.QuestionItem;
import com.veldatec.bodhiapp.utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerQuestion extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "questionDatabase";
    private static final String TABLE_NAME = "question_table";
    private static final String KEY_ID = "id";
    private static final String KEY_QUIZ_ID = "quiz_id";
    private static final String KEY_QUESTION_ID = "question_id";
    private static final String KEY_QUESTION_JSON = "question_json";
    private static final String KEY_TYPE = "question_type";
    private static final String KEY_USER_ANSWER = "user_answer";
    private static final String KEY_STATUS = "status";

    private Context context;

    public String[] myList = {
        KEY_ID,
        KEY_QUIZ_ID,
        KEY_QUESTION_ID,
        KEY_TYPE,
        KEY_QUESTION_JSON,
        KEY_USER_ANSWER,
        KEY_STATUS
    };

    public DBHandlerQuestion(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_PRODUCT_TABLE = "CREATE TABLE " +
                TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_QUIZ_ID + " INTEGER," +
                KEY_QUESTION_ID + " INTEGER," +
                KEY_TYPE + " TEXT," +
                KEY_QUESTION_JSON + " TEXT," +
                KEY_USER_ANSWER + " TEXT," +
                KEY_STATUS + " INTEGER" + ");";
        db.execSQL(CREATE_PRODUCT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true when at least one row has this question_id; the id is joined into the SQL text.
     */
    public Boolean hasQuestion(Integer question_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+KEY_ID+" FROM "+TABLE_NAME+" WHERE " + KEY_QUESTION_ID + " = " + question_id,null);
        boolean found = cursor != null && cursor.moveToFirst();
        if (cursor != null) cursor.close();
        return found;
    }
    /**
     * Rewriting an existing question clears user_answer and sets status back to 0, so refetching a
     * question drops any answer that was stored but not yet submitted. Any exception is swallowed
     * without any report.
     */
    public void addOrUpdateQuestion(String question_json, Integer question_id, Integer quiz_id, String question_type) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_QUIZ_ID, quiz_id);
            values.put(KEY_QUESTION_ID, question_id);
            values.put(KEY_QUESTION_JSON, question_json);
            values.put(KEY_TYPE, question_type);
            values.put(KEY_USER_ANSWER, "");
            values.put(KEY_STATUS, 0);
            // hasQuestion opens its own readable database from this helper, and the update changes
            // every row with this question_id.
            if(hasQuestion(question_id)){
                db.update(TABLE_NAME, values, KEY_QUESTION_ID + " = ?", new String[]{question_id + ""});
            } else {
                db.insert(TABLE_NAME, null, values);
            }
            db.close();
        }catch (Exception e){

        }
    }

    /**
     * Rows whose JSON Functions.parseQuestion turns into null are skipped. There is no ORDER BY,
     * so the order is whatever SQLite returns.
     */
    public List<QuestionItem> getPlaylist(Integer quiz_id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + KEY_QUESTION_JSON +"," + KEY_USER_ANSWER + " FROM "+ TABLE_NAME + " WHERE " + KEY_QUIZ_ID + " = " + quiz_id,null);
        List<QuestionItem> queses = new ArrayList<>();
        if(cursor!=null){
            while(cursor.moveToNext()){
                String json = cursor.getString(0);
                String answer = cursor.getString(1);
                QuestionItem q = Functions.parseQuestion(json);
                if(q != null) {
                    q.user_answer = answer;
                    queses.add(q);
                }
            }
            cursor.close();
        }
        return queses;
    }
    public void addAnswer(Integer question_id, String user_answer){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Status 1 marks an answer that is saved but not sent, which is the state
        // submitPendingQuizzes looks for.
        cv.put(KEY_STATUS, 1);
        cv.put(KEY_USER_ANSWER, user_answer);
        db.update(TABLE_NAME,cv,KEY_QUESTION_ID + " = ?", new String[]{""+question_id});
    }
    public void markSubmitted(Integer question_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Status 2 keeps the row out of the status-1 query in submitPendingQuizzes.
        cv.put(KEY_STATUS, 2);
        db.update(TABLE_NAME,cv,KEY_QUESTION_ID + " = ?", new String[]{""+question_id});
    }
    public void submitPendingQuizzes(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + KEY_QUESTION_ID + "," + KEY_USER_ANSWER + ","+ KEY_TYPE +" FROM "+TABLE_NAME+" WHERE " + KEY_STATUS + " = 1", null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                Integer question_id = cursor.getInt(0);
                String user_answer = cursor.getString(1);
                String type = cursor.getString(2);
                // Each pending row gets its own QuestionSubmitter, built with this helper's stored
                // context and null for the last two arguments.
                QuestionSubmitter qs = new QuestionSubmitter(context, question_id, user_answer, type, null , null);
                qs.execute();
            }
            cursor.close();
        }
    }
    /**
     * Removes every question of the quiz in one statement.
     */
    public void deleteQuiz(Integer quiz_id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_QUIZ_ID + " = ?",
                new String[] { quiz_id + "" });
        db.close();
    }
    /**
     * Empties the table but keeps it, so later inserts need no recreation.
     */
    public void deleteDatabase(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null ,null);
        db.close();
    }
}
