/*
 * A named donation amount that Gson reads from JSON and that travels through a Bundle as a
 * Parcelable.
 */
package com.nordenia.partyplanning.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A donation added to an order; handed to the donations dialog in a Bundle.
 */
public class Donation implements Parcelable {

    @Expose
    public String Name;
    @Expose
    public double Amount;

    public Donation() {
    }

    protected Donation(Parcel in) {
        // Reads in the same order that writeToParcel writes, Name then Amount; changing one order
        // without the other mixes up the values.
        Name = in.readString();
        Amount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeDouble(Amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild donations, and arrays of them, from a Parcel.
     */
    public static final Creator<Donation> CREATOR = new Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel in) {
            return new Donation(in);
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };
}
