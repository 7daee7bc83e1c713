package com.nordenia.stencil.lib.core.messages;

import com.nordenia.stencil.lib.core.messages.entity.Message;

import java.util.List;
import java.util.Observer;

/**
 * The messages feed: the drawer's messages row and its list.
 */
public interface MessagesService {

    public void registerObserver(Observer observer);

    public void unregisterObserver(Observer observer);

    public int count();

    public boolean hasUnreaded();

    public List<Message> getMessages();

    public void setAsReaded(String messageId);
}
