/*
 * Builds a dialog from PollsService.findPolls: with no polls it shows a fixed message, otherwise
 * it uses the first poll's question as the title and its options as a list. Picking an option
 * answers that poll by id with the option text, then asks the service again and, if more polls
 * remain, shows a fresh instance that replaces the static one.
 */
package com.nordenia.stencil.lib.ui.poll;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.inject.Inject;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.polls.PollsService;
import com.nordenia.stencil.lib.core.polls.entity.Poll;

import java.util.List;

import roboguice.fragment.RoboDialogFragment;

/**
 * Shows the first pending poll: its question and one row per option. Tapping an option answers
 * the poll and shows the next pending one, if any. One instance serves the whole app.
 */
public class PollDialogFragment extends RoboDialogFragment {

    private static PollDialogFragment instance;

    @Inject
    private PollsService pollsService;

    public static PollDialogFragment getInstance() {
        // Created on first use and replaced again in onClick, so callers get whichever instance
        // was created last.
        if (instance == null) {
            instance = new PollDialogFragment();
        }
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Poll> polls = pollsService.findPolls();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.stencil__poll_title)
                .setNegativeButton(R.string.stencil__poll_later, null);
        if (polls == null || polls.isEmpty()) {
            return builder.setMessage(R.string.stencil__poll_none).create();
        }
        final Poll poll = polls.get(0);
        // Kept final so the listener can map the tapped index back to the same option text.
        final String[] options = poll.getOptions().toArray(new String[0]);
        builder.setTitle(poll.getQuestion());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pollsService.answerPoll(poll.getId(), options[which]);
                List<Poll> next = pollsService.findPolls();
                // getFragmentManager is null once the fragment is detached, and then no follow-up
                // dialog is shown.
                if (next != null && !next.isEmpty() && getFragmentManager() != null) {
                    instance = new PollDialogFragment();
                    instance.show(getFragmentManager(), "dialog");
                }
            }
        });
        return builder.create();
    }
}
