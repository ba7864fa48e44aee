package com.fenletia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Random;

public class SecurityQuestionsHelper {

    private static final String PREF_NAME = "security_questions";
    private static final String KEY_ANSWER_PREFIX = "answer_";
    private static final int QUESTION_COUNT = 5;

    private final SharedPreferences prefs;

    public SecurityQuestionsHelper(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getQuestionCount() {
        return QUESTION_COUNT;
    }

    /** Returns two random distinct question indices from 0 to QUESTION_COUNT-1. */
    public static int[] pickTwoRandomQuestionIndices() {
        Random random = new Random();
        ArrayList<Integer> indices = new ArrayList<>();
        for (int i = 0; i < QUESTION_COUNT; i++) indices.add(i);
        int first = indices.remove(random.nextInt(indices.size()));
        int second = indices.remove(random.nextInt(indices.size()));
        return new int[]{first, second};
    }

    public void saveAnswer(int questionIndex, String answer) {
        prefs.edit().putString(KEY_ANSWER_PREFIX + questionIndex, answer != null ? answer.trim() : "").apply();
    }

    public String getAnswer(int questionIndex) {
        return prefs.getString(KEY_ANSWER_PREFIX + questionIndex, "").trim();
    }

    /** Verifies answer (case-insensitive, trimmed). */
    public boolean verifyAnswer(int questionIndex, String inputAnswer) {
        String saved = getAnswer(questionIndex);
        String input = inputAnswer != null ? inputAnswer.trim() : "";
        return saved.equalsIgnoreCase(input);
    }

    /** Returns true if all QUESTION_COUNT questions have saved answers (non-empty). */
    public boolean areAnswersSet() {
        for (int i = 0; i < QUESTION_COUNT; i++) {
            if (getAnswer(i).isEmpty()) return false;
        }
        return true;
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }

    /**
     * Saves all answers in one go. answers[i] is the answer for question index i.
     * At most QUESTION_COUNT entries are saved; null entries are stored as empty answers.
     */
    public void saveAllAnswers(String[] answers) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < QUESTION_COUNT && i < answers.length; i++) {
            String answer = answers[i] != null ? answers[i].trim() : "";
            editor.putString(KEY_ANSWER_PREFIX + i, answer);
        }
        editor.apply();
    }
}
