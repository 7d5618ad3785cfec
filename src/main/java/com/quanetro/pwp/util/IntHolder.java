package com.quanetro.pwp.util;

/**
 * This type, designed to act like a pointer to int, put the int into an object.
 */
public class IntHolder {
    /**
     * Public and mutable so a callee can pass an int back through it.
     */
    public int value;

    public IntHolder(int theValue) {
        value = theValue;
    }
}
