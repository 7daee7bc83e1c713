package com.nordenia.share.entity;

/**
 * A contact with a mobile number, or a letter heading of the contact list (a one-letter title).
 * Equality is identity, since the lists remove contacts by reference.
 */
public class Contact implements Comparable<Contact>
{
    private int     id;
    private String  title;
    private String  number;
    private boolean checked;
    private boolean hasPhoneNumber;
    private int     position;

    public Contact()
    {
    }

    public Contact(int id, String title, boolean checked, boolean hasPhoneNumber)
    {
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber)
    {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /** By title, ignoring case, so that names of one first letter stand together. */
    @Override
    public int compareTo(Contact other)
    {
        return title.compareToIgnoreCase(other.title);
    }
}
