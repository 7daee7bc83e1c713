/*
 * Data holder for one message row, filled by Gson; readed is set afterwards from the stored read
 * marks.
 */
package com.nordenia.stencil.lib.core.messages.entity;

public class Message {
    public String id;
    public String title;
    public String text;
    public long date;
    public boolean readed;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getDate() {
        return date;
    }

    public boolean isReaded() {
        return readed;
    }
}
