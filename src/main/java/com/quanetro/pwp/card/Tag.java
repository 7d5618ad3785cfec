package com.quanetro.pwp.card;

/**
 * A categorization tag that belongs to a card.
 * This object is immutable.
 */
public class Tag implements Cloneable {
    private final String name;
    private final int color;

    /**
     * Copy Constructor
     */
    public Tag(Tag other) {
        this(other.name, other.color);
    }

    public Tag(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public static Tag fromCategory(Category category) {
        // The category id becomes the tag's color.
        return new Tag(category.getName(), category.getId());
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when name and color both match; name must not be null.
        return (other instanceof Tag)
                ? name.equals(((Tag) other).name) && (color == ((Tag) other).color) : false;
    }

    @Override
    public int hashCode() {
        // hashCode throws, so a Tag cannot serve as a key in a hash-based set or map.
        throw new UnsupportedOperationException();
    }
}
