package com.quanetro.pwp.card;

import com.quanetro.pwp.util.CaseInsensitiveComparator;

/**
 * This class models a user defined category.
 */
public class Category implements Comparable {
    /**
     * The users provided name.
     */
    private String name;

    /**
     * The identifier for the category.
     */
    private int id;

    public Category(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int compareByName(Category other) {
        // Compares names without regard to case, creating a new comparator on each call.
        return new CaseInsensitiveComparator().compareIgnoreCase(this.name, other.name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public int compareTo(Object other) {
        // Raw Comparable: passing anything but a Category throws ClassCastException.
        return compareByName((Category) other);
    }
}
