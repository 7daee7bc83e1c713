/*
 * Data holder for one poll row, filled by Gson from the feed JSON and keyed by id.
 */
package com.nordenia.stencil.lib.core.polls.entity;

import java.util.List;

public class Poll {
    public String id;
    public String question;
    public List<String> options;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }
}
