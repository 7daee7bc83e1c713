/*
 * Builds Message objects from the rows of the "Message" feed on every call and merges in read
 * marks stored in the preferences file "readed". It observes FeedSync and passes changes of the
 * "Message" feed on to its own observers. It also fires them after a message is marked read, so
 * lists, counts and unread checks can be reloaded.
 */
package com.nordenia.stencil.lib.core.messages;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.messages.entity.Message;
import com.nordenia.stencil.lib.core.utils.Notifier;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The messages of the "Message" feeds, rows {"id", "title", "text", "date"}. Read marks are kept
 * in preferences.
 */
@Singleton
public class MessagesServiceImpl implements MessagesService, Observer {

    private final FeedSync feeds;
    private final SharedPreferences readed;
    private final Notifier observers = new Notifier();
    private final Gson gson = new Gson();

    @Inject
    public MessagesServiceImpl(Application application, FeedSync feeds) {
        this.feeds = feeds;
        // ResourcesServiceImpl uses the same preferences file; the "message:" key prefix keeps the
        // two sets of marks apart.
        this.readed = application.getSharedPreferences("readed", Context.MODE_PRIVATE);
        feeds.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object type) {
        // FeedSync's notification carries the feed type, and only "Message" is passed on.
        if ("Message".equals(type)) {
            observers.fire(type);
        }
    }

    @Override
    public void registerObserver(Observer observer) {
        observers.addObserver(observer);
    }

    @Override
    public void unregisterObserver(Observer observer) {
        observers.deleteObserver(observer);
    }

    @Override
    public int count() {
        return getMessages().size();
    }

    @Override
    public boolean hasUnreaded() {
        for (Message message : getMessages()) {
            if (!message.isReaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Message> getMessages() {
        List<Message> messages = new ArrayList<Message>();
        for (JSONObject row : feeds.rows("Message")) {
            Message message = gson.fromJson(row.toString(), Message.class);
            // The stored mark replaces any readed value that came in the row, and a message that
            // was never marked counts as unread.
            message.readed = readed.getBoolean("message:" + message.getId(), false);
            messages.add(message);
        }
        return messages;
    }

    @Override
    public void setAsReaded(String messageId) {
        // commit writes synchronously, so the observers fired next already see the new mark.
        readed.edit().putBoolean("message:" + messageId, true).commit();
        observers.fire("Message");
    }
}
