package com.nordenia.stencil.lib.core.polls;

import com.nordenia.stencil.lib.core.polls.entity.Poll;

import java.util.List;
import java.util.Observer;

public interface PollsService {

    /**
     * The polls not answered yet, or null when there is none.
     */
    public List<Poll> findPolls();

    public void answerPoll(String pollId, String option);

    public void registerFeedsObserver(Observer observer);

    public void unregisterFeedsObserver(Observer observer);
}
