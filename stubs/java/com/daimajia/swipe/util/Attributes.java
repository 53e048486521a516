// Stand-in for com.daimajia.swipe.util.Attributes (daimajia AndroidSwipeLayout), which no
// registry serves: whether one row (Single) or several (Multiple) may be open at once.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        Single,
        Multiple
    }
}
