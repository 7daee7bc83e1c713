/*
 * Lists MessagesService's messages in a ListView, each with its title and its date in the device's
 * date format, and shows an empty view when there are none. The fragment observes the service only
 * while resumed. It reloads on resume, on each notification and after a tap. A tap marks the
 * message read, opens it in an alert with an OK button, and reloads so its title is drawn in
 * normal weight.
 */
package com.nordenia.stencil.lib.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.messages.entity.Message;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The drawer's messages screen: the user's messages, newest as the service gives them, unread ones
 * in bold. A tap shows the whole message and marks it read.
 */
public class MessagesFragment extends BaseFragment implements Observer {

    /**
     * Injected; supplies the messages, records reads and accepts observer registration.
     */
    @Inject
    private MessagesService messagesService;

    private ListView list;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarCustomizationUtil.makeActionBar(getString(R.string.stencil__item_messages), getActivity());
        list = (ListView) view.findViewById(R.id.stencil__messages_list);
        empty = (TextView) view.findViewById(R.id.stencil__messages_empty);
        // The ListView shows this view instead of the list whenever the adapter has zero items.
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Message message = (Message) parent.getItemAtPosition(position);
                // Marked read before the reload below, so the rebuilt list already draws this
                // title in normal weight.
                messagesService.setAsReaded(message.getId());
                // Id 0 and a null negative text give a single OK button; with no target, a press
                // reaches the activity only if it implements the listener.
                DialogFragment dialog = MyAlertDialogFragment.newInstance(0, message.getTitle(),
                        message.getText(), getString(android.R.string.ok), null);
                showDialogOnTop(dialog);
                load();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; the load here catches any change made while the
        // fragment was not observing.
        messagesService.registerObserver(this);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        messagesService.unregisterObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The reload touches views, so it is run on the UI thread; a detached fragment skips it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    private void load() {
        // A posted reload can run after detach, and the adapter needs the activity as its context.
        if (getActivity() == null) {
            return;
        }
        List<Message> messages = messagesService.getMessages();
        // A new adapter is set on every load rather than refreshing the old one.
        list.setAdapter(new ArrayAdapter<Message>(getActivity(), R.layout.stencil__view_message_item,
                R.id.stencil__message_title, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Message message = getItem(position);
                // super.getView fills this view from the message's toString; the title is then
                // overwritten explicitly.
                TextView title = (TextView) view.findViewById(R.id.stencil__message_title);
                title.setText(message.getTitle());
                // Set on every bind because rows can be recycled; otherwise a read row could keep
                // the bold style of an earlier unread one.
                title.setTypeface(null, message.isReaded() ? android.graphics.Typeface.NORMAL
                        : android.graphics.Typeface.BOLD);
                ((TextView) view.findViewById(R.id.stencil__message_date)).setText(
                        DateFormat.getDateFormat(getContext()).format(new Date(message.getDate())));
                return view;
            }
        });
    }
}
