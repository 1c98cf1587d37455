/*
 * Parses a progress JSON into a tree: overall scores, then groups, then each group's concepts,
 * then each concept's quizzes. Groups and concepts extend ProgressBase, so each level reads its
 * own score and max score from its own object, and the in-video pair is optional. Every
 * constructor catches its own exceptions, so a node with bad keys is still added, holding whatever
 * fields were read before the failure. The nested classes are inner, not static, so creating one
 * needs a ProgressData instance.
 */
package com.veldatec.bodhiapp.items;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressData {
    public List<ProgressGroupItem> groups;
    public ProgressBase scores;

    /**
     * Scores are read from the top-level object itself. The groups array is read after that, and
     * if it is missing, groups stays empty.
     */
    public ProgressData(JSONObject data){
        groups = new ArrayList<>();
        try {
            scores = new ProgressBase(data);
            JSONArray groups = data.getJSONArray(JsonKeys.groups);
            for(int i=0; i<groups.length(); i++){
                this.groups.add(new ProgressGroupItem(groups.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ProgressBase {
        public Integer score;
        public Integer max_score;
        public Integer in_video_score;
        public Integer in_video_max_score;

        /**
         * Fields are zeroed first, so any key that fails leaves 0. A missing score or max_score
         * also skips the in-video pair. Missing in-video keys are only logged and leave those
         * values at 0 without touching the outer pair.
         */
        public ProgressBase(JSONObject json){
            this.score = 0;
            this.max_score = 0;
            this.in_video_score = 0;
            this.in_video_max_score = 0;
            try{
                score = json.getInt(JsonKeys.score);
                max_score = json.getInt(JsonKeys.max_score);
                try {
                    in_video_score = json.getInt(JsonKeys.in_video_score);
                    in_video_max_score = json.getInt(JsonKeys.in_video_max_score);
                } catch (Exception e) {
                    Log.d("JSON_PROGRESS_DATA", "Json no in video score data");
                }
            } catch (Exception e) {
                Log.d("JSON_PROGRESS_DATA", "Infi Hagga");
                e.printStackTrace();
            }
        }

        /**
         * Returns "-" when the max is 0; otherwise a score of 3 out of 5 gives "3 / 5".
         */
        public String getInVideoScore(){
            String v_score = "-";
            if(in_video_max_score != 0)
                v_score = in_video_score + " / " + in_video_max_score;
            return v_score;
        }

        /**
         * Uses the same format for the regular pair: 7 out of 10 gives "7 / 10", and a max of 0
         * gives "-".
         */
        public String getOutVideoScore(){
            String o_score = "-";
            if(max_score != 0)
                o_score = score + " / " + max_score;
            return o_score;
        }
    }

    public class ProgressGroupItem extends ProgressBase{
        public Integer id;
        public String title;
        public List<ProgressContentItem> concepts;
        /**
         * Starts false; nothing in this class changes it.
         */
        public boolean isExpanded = false;

        /**
         * super reads this node's own score keys first, then id, title and the concepts array
         * follow. A missing id or title therefore leaves concepts empty.
         */
        public ProgressGroupItem(JSONObject json){
            super(json);
            concepts = new ArrayList<>();
            try{
                id = json.getInt(JsonKeys.id);
                title = json.getString(JsonKeys.title);
                JSONArray concepts = json.getJSONArray(JsonKeys.concepts);
                for(int i=0; i<concepts.length(); i++){
                    this.concepts.add(new ProgressContentItem(concepts.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ProgressContentItem extends ProgressBase {
        public Integer id;
        public String title;
        public List<ProgressQuizItem> quizzes;

        public ProgressContentItem(JSONObject json) {
            super(json);
            quizzes = new ArrayList<>();
            try {
                id = json.getInt(JsonKeys.id);
                title = json.getString(JsonKeys.title);
                JSONArray quizzes = json.getJSONArray(JsonKeys.quizzes);
                for(int i=0; i<quizzes.length(); i++){
                    this.quizzes.add(new ProgressQuizItem(quizzes.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not a ProgressBase, so it has no in-video scores and no zero defaults; a missing key leaves
     * that field and every later one null.
     */
    public class ProgressQuizItem{
        public String title;
        public Integer score;
        public Integer max_score;
        public Integer solved;
        public Integer questions;

        public ProgressQuizItem(JSONObject json){
            try {
                this.title = json.getString(JsonKeys.title);
                this.score = json.getInt(JsonKeys.score);
                this.max_score = json.getInt(JsonKeys.max_score);
                this.solved = json.getInt(JsonKeys.solved);
                this.questions = json.getInt(JsonKeys.questions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Key names shared by every parser in this class; score, max_score, id and title are read at
     * several levels.
     */
    public class JsonKeys{
        public static final String groups = "groups";
        public static final String score = "score";
        public static final String max_score = "max_score";
        public static final String concepts = "concepts";
        public static final String quizzes = "quizzes";
        public static final String title = "title";
        public static final String id = "id";
        public static final String solved = "solved";
        public static final String questions = "questions";
        public static final String in_video_max_score = "in_video_max_score";
        public static final String in_video_score = "in_video_score";
    }
}
