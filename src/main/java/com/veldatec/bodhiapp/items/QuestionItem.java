/*
 * Model of one quiz question that also builds its Android view: single choice (type "S"), multiple
 * choice ("M") or text, where a type containing "D" gets no input. Each create method inflates the
 * same layout, fills it through BasicSetup, and keeps the current selection in the shared
 * Constants.answers map under the question id. The submit listener reads that slot back, encodes
 * it as a string and passes it to QuestionSubmitter. loadUserAnswer, run from
 * changesForOfflineMode when the user is not logged in, decodes the saved answer into
 * user_answer_object, which the create methods read to restore a choice.
 */
package com.veldatec.bodhiapp.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.internet.QuestionSubmitter;
import com.veldatec.bodhiapp.utils.Constants;
import com.veldatec.bodhiapp.utils.Functions;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuestionItem {
    public Integer id,attempts;
    public Double marks;
    public String type;
    public String options;
    public String description;
    /**
     * Saved answer as raw text: a JSON array of "true"/"false" for M, an option index for S, the
     * text itself for F. loadUserAnswer decodes it into a Boolean[], an Integer or a String.
     */
    public String user_answer = null;
    public Object user_answer_object = null;
    /**
     * Hex colour that Color.parseColor applies to the radio group and to each checkbox.
     */
    public String background_color = "#f1f1f1";
    public String answer,answer_description;
    public boolean is_hint_available;
    public String hint;
    public String json_string;
    public Integer user_attempts;
    public Double user_marks;
    public String user_status;
    public boolean hint_taken,answer_shown;
    /**
     * answer and answer_description stay null until setAnswerData is called, and BasicSetup calls
     * contentEquals on both, so setAnswerData must run before any create method.
     */
    public QuestionItem(Integer id, Integer attempts, Double marks,String description,String type,String options, boolean is_hint_available, String hint){
        this.id = id;
        this.attempts = attempts;
        this.marks = marks;
        this.description = description;
        this.type = type;
        this.options = options;
        this.is_hint_available = is_hint_available;
        this.hint = hint;
    }

    /**
     * user_attempts and user_marks become the first numbers of the attempts and marks lines in
     * BasicSetup.
     */
    public void setUserData(Integer user_attempts,Double user_marks, String user_status, boolean hint_taken, boolean answer_shown){
        this.user_attempts = user_attempts;
        this.user_marks = user_marks;
        this.user_status = user_status;
        this.hint_taken = hint_taken;
        this.answer_shown = answer_shown;
    }

    public void setAnswerData(String answer,String answer_description){
        this.answer = answer;
        this.answer_description = answer_description;
    }

    /**
     * Does nothing when user_answer is null. For M, an element equal to "false" maps to false and
     * any other value to true, so ["false","x"] gives {false, true}. For S the text is parsed as
     * an int, and for F it is kept as is. Any other type leaves user_answer_object unchanged.
     */
    public void loadUserAnswer(){
        try{
            if(user_answer!=null)
                if(type.contentEquals("M")){
                    JSONArray ua = new JSONArray(user_answer);
                    Boolean[] temp = new Boolean[ua.length()];
                    for(int i=0;i<ua.length();i++){
                        if(ua.getString(i).contentEquals("false")){
                            temp[i] = false;

                        }
                        else{
                            temp[i] = true;
                        }
                    }
                    user_answer_object = temp;
                }
                else if(type.contentEquals("S")){
                    user_answer_object = Integer.parseInt(user_answer);
                }
                else if(type.contentEquals("F")){
                    user_answer_object = user_answer;
                }
        }
        catch (Exception e){
            // a malformed saved answer is ignored
        }
    }



    /**
     * Parses the options JSON array into strings in order. It returns null when options is not a
     * valid array, and the create methods then add no option widgets.
     */
    public String[] convertOptions(){
        String[] temp;
        try{
            JSONArray options = new JSONArray(this.options);
            temp = new String[options.length()];
            for(int i=0; i<options.length(); i++){
                temp[i] = options.getString(i);
            }
            return temp;
        } catch (Exception e){
            return null;
        }

    }

    /**
     * Joins without quotes or spaces: {"true","false"} gives "[true,false]", while null and an
     * empty array both give "[]". j advances only when a comma is added, so the comparison is
     * false only at the last element and no comma follows it.
     */
    public String convertStringArrToString(String[] in){
        if (in == null){
            return "[]";
        } else{
            String out = "[";
            int j = 1;
            for (String i : in) {
                out += i;
                if(j != in.length) {
                    out += ",";
                    j++;
                }
            }
            out += "]";
            return out;
        }
    }

    /**
     * Turns checked indexes into one flag per option: with three options and data [2, 0] it
     * returns {"true","false","true"}. Order and out-of-range indexes do not matter, and an
     * unparsable options string gives null.
     */
    public String[] convertOptions(ArrayList<Integer> data){

        String[] temp;
        try{
            JSONArray options = new JSONArray(this.options);
            temp = new String[options.length()];
            for(int i=0; i<options.length(); i++){
                if(data.contains(i)){
                    temp[i] = "true";
                }else{
                    temp[i] = "false";
                }
            }
            return temp;
        } catch (Exception e){
            return null;
        }
    }
    /**
     * Acts only when the user is not logged in: it shows the offline message, relabels the submit
     * button and decodes the saved answer. The choice views call it after their option widgets
     * exist; the text view calls it before the saved text is filled in.
     */
    public void changesForOfflineMode(Context context,LinearLayout view, Button sub_button){
        if(!Functions.isLoggedIn(context)){
            view.findViewById(R.id.offline_message).setVisibility(View.VISIBLE);
            sub_button.setText("SAVE FOR LATER");
            loadUserAnswer();
        }
    }

    /**
     * Fills the description, the attempts line and the marks line; for example, 1 of 3 attempts
     * reads "Attempts 1/3". The literal string "null" keeps the answer or explanation view hidden.
     * For a type containing F, a JSON array answer such as ["a","b"] is rewritten in the field
     * itself to "a, b".
     */
    public void BasicSetup(LinearLayout view,Context context){
        TextView desc = view.findViewById(R.id.description);
        Functions.setMarkdownText(context, desc, description);
        TextView attempt = view.findViewById(R.id.attempts);
        attempt.setText("Attempts " + user_attempts + "/" + attempts);
        TextView m = view.findViewById(R.id.marks);
        // user_marks and marks are Doubles, so the text reads like "Marks 2.0/5.0".
        m.setText("Marks " + user_marks + "/" + marks);
        TextView answer_view = view.findViewById(R.id.correct_answer);
        if(!answer.contentEquals("null")){
            try{
                if(type.contains("F")){
                    JSONArray ans_array = new JSONArray(answer);
                    answer = "";
                    for(int i=0; i<ans_array.length();i++){
                        answer += ans_array.getString(i);
                        if(i!=ans_array.length()-1){
                            answer += ", ";
                        }
                    }
                }
            }
            catch (Exception e){
                // answer is shown as is when it is not a json array
            }
            Functions.setMarkdownText(context, answer_view, "ANSWER : " + answer);
            answer_view.setVisibility(View.VISIBLE);
        }

        TextView answer_desc_view = view.findViewById(R.id.correct_answer_description);
        if(!answer_description.contentEquals("null")){
            Functions.setMarkdownText(context, answer_desc_view, answer_description);
            answer_desc_view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the single-choice view. The answers slot starts at -1, meaning nothing is chosen.
     * Each radio button's id is its option index, so the change listener stores the checked index
     * directly.
     */
    public LinearLayout createSCQuestion(final Context context){
        LinearLayout main_question_view = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.quiz_question_display, null);
        BasicSetup(main_question_view,context);
        String[] options = convertOptions();
        Constants.answers.put(this.id,-1);
        if(options != null) {
            LinearLayout op_view = main_question_view.findViewById(R.id.options);
            RadioGroup rb_group = new RadioGroup(context);
            rb_group.setBackgroundColor(Color.parseColor(this.background_color));
            int i = 0;
            for (String op : options) {
                RadioButton rb = new RadioButton(context);
                // i is incremented here, so this button's index is i - 1 in the check below.
                rb.setId(i++);
                Functions.setMarkdownText(context, rb, op);
                rb.setTextColor(Color.DKGRAY);

                if (user_answer_object != null) {
                    // user_answer_object must be an Integer at this point; a saved 2 checks the
                    // third button and seeds the slot with 2.
                    if ((int) user_answer_object == i - 1) {
                        rb.setChecked(true);
                        Constants.answers.put(this.id,i-1);
                    }
                }

                rb_group.addView(rb);
            }
            rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Constants.answers.put(id, checkedId);
                }
            });
            op_view.addView(rb_group);
        }
        Button sub_button = main_question_view.findViewById(R.id.submit_button);

        //changes if offline mode
        changesForOfflineMode(context,main_question_view,sub_button);

        sub_button.setOnClickListener(getSubmitOnClick(context,main_question_view));
        return main_question_view;
    }

    /**
     * Multiple-choice view. The slot holds a list of checked option indexes and is created even
     * when the options do not parse, so submit finds it empty.
     */
    public LinearLayout createMCQuestion(final Context context){
        LinearLayout main_question_view = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.quiz_question_display, null);
        BasicSetup(main_question_view,context);
        String[] options = convertOptions();
        Constants.answers.put(this.id,new ArrayList<>());
        if(options != null) {
            LinearLayout op_view = main_question_view.findViewById(R.id.options);
            int i = 0;
            for (String op : options) {
                CheckBox cb = new CheckBox(context);
                Functions.setMarkdownText(context, cb, op);
                cb.setTextColor(Color.DKGRAY);
                cb.setBackgroundColor(Color.parseColor(this.background_color));

                // position is the option index plus one, fixed per checkbox for its listener, and
                // the slot stores position - 1.
                i++;
                final int position = i;
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking removes the first matching index from the slot list, and
                        // checking appends it. The list is therefore in click order: checking 2
                        // and then 0 gives [2, 0].
                        ArrayList<Integer> check = (ArrayList<Integer>) Constants.answers.get(id);
                        if(!isChecked){
                            int j = 0;
                            for(Integer k : check){
                                if(k==position-1){
                                    check.remove(j);
                                    break;
                                }
                                j++;
                            }
                        }
                        else{
                            check.add(position-1);

                        }
                        Constants.answers.put(id,check);
                    }
                });


                // The listener is already attached, so restoring a saved true also adds that index
                // to the slot. user_answer_object must be a Boolean[] at least as long as the
                // options.
                if (user_answer_object != null) {
                    Boolean ua[] = (Boolean[]) user_answer_object;
                    if (ua[i - 1]) {
                        cb.setChecked(true);
                    }
                }


                op_view.addView(cb);
            }
        }

        Button sub_button = main_question_view.findViewById(R.id.submit_button);

        //changes if offline mode
        changesForOfflineMode(context,main_question_view,sub_button);

        sub_button.setOnClickListener(getSubmitOnClick(context, main_question_view));
        return main_question_view;
    }


    /**
     * Builds the text answer view. A type containing D hides the submit button, shows no input and
     * never touches Constants.answers. Any other type shows the EditText, prefills any decoded
     * saved text and submits the text on click.
     */
    public LinearLayout createTextQuestion(final Context context){
        final LinearLayout ll = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.quiz_question_display, null);
        BasicSetup(ll,context);

        if(type.contains("D")){
            Button sub_button = ll.findViewById(R.id.submit_button);
            sub_button.setVisibility(View.GONE);
        }
        else{
            final EditText et = ll.findViewById(R.id.answer);
            et.setVisibility(View.VISIBLE);
            Button sub_button = ll.findViewById(R.id.submit_button);
            changesForOfflineMode(context,ll,sub_button);
            if(user_answer_object!=null){
                et.setText((String)user_answer_object);
            }


            sub_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_answer_text = et.getText().toString();
                    // Whitespace-only input is rejected with a toast, but accepted input is
                    // submitted untrimmed.
                    if(user_answer_text.trim().length() == 0){
                        Toast.makeText(v.getContext(), "Please input an answer", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        QuestionSubmitter qs = new QuestionSubmitter(context,id,user_answer_text,type,ll,attempts);
                        qs.execute();
                    }


                }
            });
        }

        return ll;
    }

    /**
     * Shared submit handler for the choice views. For M it sends the checked indexes as flags:
     * with three options and [2, 0] checked it sends "[true,false,true]". For S it sends the index
     * as text, such as "1". An empty list or -1 shows a toast instead, and other types do nothing
     * on click.
     */
    public View.OnClickListener getSubmitOnClick(final Context context, final LinearLayout main_question_view){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.contains("M")){
                    ArrayList<Integer> options = (ArrayList<Integer>) Constants.answers.get(id);
                    if(options.isEmpty()){
                        Toast.makeText(context, "Please input an answer", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        QuestionSubmitter qs = new QuestionSubmitter(context,id,convertStringArrToString(convertOptions(options)),type,main_question_view,attempts);
                        qs.execute();
                    }
                }
                else if(type.contains("S")){
                    // The slot exists because createSCQuestion seeded it with -1 before attaching
                    // this listener.
                    if((Integer) Constants.answers.get(id) != -1){
                        QuestionSubmitter qs = new QuestionSubmitter(context,id,Constants.answers.get(id).toString(),type,main_question_view,attempts);
                        qs.execute();
                    }
                    else{
                        Toast.makeText(context, "Please input an answer", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }




}
