package com.evsario.models;

import java.util.ArrayList;

/**
 * A policy's progress-report question set. Gson writes it as {"questions": [...]}, the shape read
 * back from policies/{g}/{p}/progressReportQuestions/{id}.
 */
public class Questions {

    private ArrayList<String> questions;

    public Questions() {
    }

    public void setQuestions(ArrayList<String> questions) {
        this.questions = questions;
    }
}
