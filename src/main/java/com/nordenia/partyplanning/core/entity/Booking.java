/*
 * One booking record: ID, status, name, host consumer, and event date and times. All are held as
 * strings, and no format is checked here.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

public class Booking {
    @Expose
    public String BookId;
    @Expose
    public String Status;
    @Expose
    public String BookName;
    @Expose
    public Consumer Host;
    @Expose
    public String EventDate;
    @Expose
    public String StartTime;
    @Expose
    public String EndTime;
}
