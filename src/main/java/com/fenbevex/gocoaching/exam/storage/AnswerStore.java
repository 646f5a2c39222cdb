/*
 * Persists the list of answered questions as one Gson JSON array under a single key in a private
 * SharedPreferences file. Every change reloads the whole list, edits it in memory and writes it
 * back.
 */
package com.fenbevex.gocoaching.exam.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import com.fenbevex.gocoaching.exam.question.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnswerStore {

    /**
     * Returns null when nothing has been saved yet. Otherwise it returns a fresh ArrayList copy,
     * which can grow, unlike the fixed-size Arrays.asList view.
     */
    public static ArrayList<Question> loadAnswers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ManageQAnswer", Context.MODE_PRIVATE);
        if (prefs.contains("qansdetails")) {
            String jsonFavorites = prefs.getString("qansdetails", null);
            Question[] favoriteItems = new Gson().fromJson(jsonFavorites, Question[].class);
            List<Question> favoriteList = Arrays.asList(favoriteItems);
            return new ArrayList<Question>(favoriteList);
        }
        return null;
    }

    public void addAnswer(Context context, Question question) {
        List<Question> questions = loadAnswers(context);
        if (questions == null)
            questions = new ArrayList<Question>();
        // Appends without checking ids, so the same question can be stored twice.
        questions.add(question);
        saveAnswers(context, questions);
    }

    public void saveAnswers(Context context, List<Question> questions) {

        SharedPreferences prefs = context.getSharedPreferences(
                "ManageQAnswer", context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(questions);
        editor.putString("qansdetails", jsonFavorites);
        editor.apply();
        editor.commit();
    }

    /**
     * Replaces the entry at index totalQuestions. That index must already exist in the stored
     * list, or set throws IndexOutOfBoundsException, and it also throws when nothing was saved.
     */
    public void updateAnswer(Context context, Question product, int totalQuestions) {
        List<Question> questions = loadAnswers(context);
        if (questions == null)
            questions = new ArrayList<Question>();
        questions.set(totalQuestions, product);
        saveAnswers(context, questions);
    }

}
