package com.dralatia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One area of the hotel filter, as the search's areas request returns it: an id, sent back in
 * filter[areas], and the name shown in the list.
 */
public class Areas implements Serializable, Comparable<Areas>, Parcelable {
    public String id            = "";
    public String name          = "";

    public Areas() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: id, then name.
     */
    public Areas(Parcel _in) {
        this.id = _in.readString();
        this.name = _in.readString();
    }

    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Areas areas) {
        return name.compareTo(areas.name);
    }

    /**
     * Areas are the same when their ids are, so an area rebuilt from a parcel matches the listed
     * one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Areas) {
            Areas areas = (Areas) o;
            return id == null ? areas.id == null : id.equals(areas.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
    }

    public static final Parcelable.Creator<Areas> CREATOR = new Parcelable.Creator<Areas>() {

        public Areas createFromParcel(Parcel in) {
            return new Areas(in);
        }

        public Areas[] newArray(int size) {
            return new Areas[size];
        }
    };

}
