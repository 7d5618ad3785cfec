package com.quanetro.pwp.card;

/**
 * A categorization tag that belongs to a card.
 * This object is immutable.
 */
public class Tag implements Cloneable {
    private final String name;
    private final int categoryId;

    /**
     * Copy Constructor
     */
    public Tag(Tag other) {
        this(other.name, other.categoryId);
    }

    public Tag(String name, int categoryId) {
        this.name = name;
        this.categoryId = categoryId;
    }

    public static Tag fromCategory(Category category) {
        // The tag keeps the category id.
        return new Tag(category.getName(), category.getId());
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when name and category id both match; name must not be null.
        return (other instanceof Tag)
                ? name.equals(((Tag) other).name) && (categoryId == ((Tag) other).categoryId) : false;
    }

    @Override
    public int hashCode() {
        // hashCode throws, so a Tag cannot serve as a key in a hash-based set or map.
        throw new UnsupportedOperationException();
    }
}
