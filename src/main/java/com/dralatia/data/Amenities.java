/*
 * Carries an amenity's code and display name, orders and compares amenities by name alone, and
 * passes them between Android components as a Parcelable. Parceling writes code then name, and the
 * Parcel constructor reads them back in that order.
 */
package com.dralatia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * This will hold all the amenities data.
 */
public class Amenities implements Serializable , Comparable<Amenities>, Parcelable {
    public String code            = "";
    public String name            = "";

    /**
     * Reads must stay in the same order as writeToParcel, or code and name swap.
     */
    public Amenities(Parcel _in) {
        this.code = _in.readString();
        this.name = _in.readString();
    }

    //To get the amenity code
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Returning the name lets list adapters show amenities directly.
        return name;
    }

    @Override
    public int compareTo(Amenities amenities) {
        // Case-sensitive String ordering by name; the code plays no part.
        return name.compareTo(amenities.name);
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the code, so two amenities with the same name and different codes are
        // equal.
        if (o == null) return false;
        if (o instanceof Amenities) {
            Amenities amenities = (Amenities) o;
            return name.equals(amenities.name);
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.code);
        parcel.writeString(this.name);
    }

    /**
     * Android rebuilds parceled Amenities through this CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Amenities createFromParcel(Parcel in) {
            return new Amenities(in);
        }

        public Amenities[] newArray(int size) {
            return new Amenities[size];
        }
    };

}
