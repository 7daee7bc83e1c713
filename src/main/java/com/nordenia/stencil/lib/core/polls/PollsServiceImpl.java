/*
 * Lists the polls of the "Poll" feed that have no stored answer, and stores one answer per poll id
 * in the preferences file "polls". It observes FeedSync and passes "Poll" changes on to its own
 * observers. It fires them again after each answer, so the answered poll drops out on the next
 * findPolls.
 */
package com.nordenia.stencil.lib.core.polls;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.polls.entity.Poll;
import com.nordenia.stencil.lib.core.utils.Notifier;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The polls of the "Poll" feeds, rows {"id", "question", "options": [...]}. The answers are kept
 * in preferences; an answered poll is no longer pending.
 */
@Singleton
public class PollsServiceImpl implements PollsService, Observer {

    private final FeedSync feeds;
    private final SharedPreferences answers;
    private final Notifier feedsObservers = new Notifier();
    private final Gson gson = new Gson();

    @Inject
    public PollsServiceImpl(Application application, FeedSync feeds) {
        this.feeds = feeds;
        this.answers = application.getSharedPreferences("polls", Context.MODE_PRIVATE);
        feeds.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object type) {
        if ("Poll".equals(type)) {
            feedsObservers.fire(type);
        }
    }

    @Override
    public List<Poll> findPolls() {
        List<Poll> polls = new ArrayList<Poll>();
        for (JSONObject row : feeds.rows("Poll")) {
            Poll poll = gson.fromJson(row.toString(), Poll.class);
            // Any value stored under the poll id counts as answered, whatever option it holds.
            if (!answers.contains(poll.getId())) {
                polls.add(poll);
            }
        }
        // With rows p1 and p2 where p1 is answered, the result is [p2]; with both answered it is
        // null, not an empty list.
        return polls.isEmpty() ? null : polls;
    }

    @Override
    public void answerPoll(String pollId, String option) {
        // A second answer to the same poll overwrites the first.
        answers.edit().putString(pollId, option).commit();
        feedsObservers.fire("Poll");
    }

    @Override
    public void registerFeedsObserver(Observer observer) {
        feedsObservers.addObserver(observer);
    }

    @Override
    public void unregisterFeedsObserver(Observer observer) {
        feedsObservers.deleteObserver(observer);
    }
}
