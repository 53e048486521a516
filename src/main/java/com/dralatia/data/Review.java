/*
 * Plain Serializable holder for one review's reviewer details, text and per-category grades, with
 * a toString for logging; nothing here fills or checks the fields.
 */
package com.dralatia.data;

import java.io.Serializable;

public class Review  implements Serializable {

    public String name;
    public String created;
    public String city;
    public String state;
    public String description;
    public String objectType;
    public int gradeMoneySpent;
    public int gradeStaffFriendliness;
    public int gradeStaffEfficiency;
    public int gradeQualityProduct;
    public int gradeCleanliness;
    /**
     * Unlike the int grades around it, this one is a String.
     */
    public String gradewillreturn;
    public int gradeOverall;

    /**
     * Grades are printed inside quotes though they are ints, city is printed without quotes, and
     * the full description is included.
     */
    public String toString() {
        return "Review{" +
                "name='" + name + '\'' +
                ", created='" + created + '\'' +
                ", city=" + city +
                ", state='" + state + '\'' +
                ", description='" + description + '\'' +
                ", gradeMoneySpent='" + gradeMoneySpent + '\'' +
                ", gradeStaffFriendliness='" + gradeStaffFriendliness + '\'' +
                ", gradeStaffEfficiency='" + gradeStaffEfficiency + '\'' +
                ", gradeQualityProducts='" + gradeQualityProduct + '\'' +
                ", gradeCleanliness='" + gradeCleanliness + '\'' +
                ", gradewillreturn='" + gradewillreturn + '\'' +
                ", gradeOverall='" + gradeOverall + '\'' +
                ", objectType='" + objectType + '\'' +
                '}';
    }

}
