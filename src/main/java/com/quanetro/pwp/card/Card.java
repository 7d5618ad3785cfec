package com.quanetro.pwp.card;

import android.content.res.Resources;

import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.events.WeakObserverRegistry;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Card represents an entry in a list. The card keeps track of whether it has
 * been modified.
 */
public class Card {
    private String title;
    private String baseTitle;
    private ArrayList<Tag> tags;
    private Guid guid;
    private ArrayList<CardField> fields;
    private String notes;
    /**
     * Bits TITLE_CHANGED, TAGS_CHANGED, NOTES_CHANGED and PIN_CHANGED. Setters only ever set them;
     * nothing in this class clears them.
     */
    private int changeFlags;
    private boolean pinned;

    static private String EMPTY = "";

    final static private int TITLE_CHANGED = 1;
    final static private int TAGS_CHANGED = 2;
    final static private int NOTES_CHANGED = 4;
    final static private int PIN_CHANGED = 8;

    /**
     * Construct an empty card with the default title and a single default field.
     */
    public Card() {
        Resources res = DaggerApplication.getAppContext().getResources();
        this.title = res.getString(R.string.default_new_card_title);
        this.baseTitle = null;
        // A fresh Guid for every new card. Unlike the field constructor, this constructor does not
        // register it with WeakObserverRegistry.
        this.guid = Guid.newGuid();
        this.tags = new ArrayList<Tag>(0);
        this.fields = new ArrayList<CardField>(0);
        this.notes = EMPTY;
        this.pinned = false;

        String fieldLabel = res.getString(R.string.default_new_card_field);
        // Type 65535 and state 0 match CardField's no-argument defaults. State 0 is neither
        // hidden nor deleted, so this field appears in getVisibleFields.
        this.fields.add(new CardField(fieldLabel, EMPTY, 65535, 0));
    }

    /**
     * Construct a card entry.
     */
    public Card(String title, Guid guid, ArrayList<Tag> tags, ArrayList<CardField> fields, String notes,boolean isPinned) {
        this.title = title;
        this.baseTitle = null;
        this.guid = guid;
        // The lists are stored by reference, not copied, so later changes by the caller show up in
        // this card.
        this.tags = tags;
        this.fields = fields;
        this.notes = notes;
        this.pinned=isPinned;

        WeakObserverRegistry.getInstance().register(this.guid);
    }

    /**
     * Copy constructor.
     *
     * @param other
     *            Card to be copied.
     */
    public Card(Card other) {
        // Tags and fields are copied one by one so edits on either card stay separate. changeFlags
        // are not copied, so the copy reports no changes; the Guid is shared.
        ArrayList<Tag> dupTags = new ArrayList<Tag>();
        for (int ii = 0; ii < other.tags.size(); ++ii)
            dupTags.add(new Tag(other.tags.get(ii)));

        ArrayList<CardField> dupFields = new ArrayList<CardField>();
        for (int ii = 0; ii < other.fields.size(); ++ii)
            dupFields.add(new CardField(other.fields.get(ii)));

        this.title = other.title;
        this.baseTitle = other.baseTitle;
        this.guid = other.guid;
        this.tags = dupTags;
        this.fields = dupFields;
        this.notes = other.notes;
        this.pinned = other.pinned;
    }

    /**
     * Wraps the arrays in new ArrayLists, so the card does not share storage with the arrays. It
     * also registers the Guid through the list constructor.
     */
    public Card(String title, Guid guid, Tag[] tags, CardField[] fields, String notes,boolean isPinned) {
        this(title, guid, new ArrayList<Tag>(Arrays.asList(tags)), new ArrayList<CardField>(
                Arrays.asList(fields)), notes, isPinned);
    }

    /**
     * Returns a string representation of a card's tags.
     *
     * @param card
     *            The card whose tags are being described.
     * @return A string describing the card's tags.
     */
    public static String describeTags(Card card) {
        // Joins the names with ", ", so tags A and B give "A, B". An empty result falls back to
        // the empty_category string.
        ArrayList<Tag> tags = card.getTags();
        String descr = "";
        for (int jj = 0; jj < tags.size(); jj++) {
            descr += tags.get(jj).getName();
            if (jj < tags.size() - 1)
                descr += ", ";
        }

        if (descr.length() <= 0)
            descr = DaggerApplication.getAppContext().getString(R.string.empty_category);

        return descr;
    }

    /**
     * Applies the application-wide title prefix.
     */
    public void applyTitlePrefix() {
        // Adds the prefix only once: with prefix "X", "Bank" becomes "X Bank" and "X Bank" stays
        // as it is. changeFlags is not touched, so this never counts as a title change.
        baseTitle = title;
        title = "";

        String prefix = DaggerApplication.getAppContext().getResources().getString(R.string.title_hint_prefix);
        if (!baseTitle.startsWith(prefix))
            baseTitle = prefix + " " + baseTitle;

        title = baseTitle;
    }

    /**
     * Adds a field to the card.
     *
     * @param field The field to be added.
     */
    public void addField(CardField field) {
        fields.add(field);
    }

    /**
     * Sets the card title.
     */
    public void setTitle(String title) {
        // Null is rejected both as the new title and as the current one. The change bit is set
        // only when the text really differs.
        if (title == null || this.title == null) {
            throw new PWPException(6001);
        }

        if (!this.title.equals(title)) {
            this.title = title;
            changeFlags |= TITLE_CHANGED;
        }
    }

    public void setTags(ArrayList<Tag> tags) {
        // One negative category id rejects the whole list before anything changes. Tag.equals
        // compares name and category id, so the same tags in the same order count as no change.
        for (Tag tag : tags)
            if (tag.getCategoryId() < 0)
                throw new PWPException(3014);

        if (!tags.equals(this.tags)) {
            this.tags = tags;
            changeFlags |= TAGS_CHANGED;
        }
    }

    /****
     * Updates this card's pinned state if it has changed.
     */
    public void setPinned( boolean nextState ) {
        if( nextState != pinned ) {
            pinned = nextState;
            changeFlags |= PIN_CHANGED;
        }
    }

    /**
     * This overload neither checks category ids nor sets TAGS_CHANGED, so hasTagChanges is not affected.
     */
    public void setTags(Tag[] tags) {
        this.tags = new ArrayList<Tag>(Arrays.asList(tags));
    }

    public Guid getGuid() {
        return guid;
    }

    /**
     * markDeleted sets the deleted state bit, so after this call the field drops out of
     * getVisibleFields and isModified. A field that is already deleted is left alone.
     */
    public void deleteField(CardField field) {
        if (field.isDeleted() == false)
            field.markDeleted();
    }

    /**
     * Sets the card's notes field.
     */
    public void setNotes(String notes) {
        // Null is stored as the empty string.
        if (notes == null)
            notes = EMPTY;

        if (!this.notes.equals(notes)) {
            this.notes = notes;
            changeFlags |= NOTES_CHANGED;
        }
    }

    /**
     * Returns a new list. Deleted fields are left out; hidden ones are kept.
     */
    public ArrayList<CardField> getVisibleFields() {
        ArrayList<CardField> filtered = new ArrayList<CardField>();
        for (CardField field : fields)
            if (!field.isDeleted())
                filtered.add(field);
        return filtered;
    }

    public ArrayList<CardField> getFields() {
        // Returns the live list, so changes to it change the card.
        return fields;
    }

    public ArrayList<Tag> getTags() {
        // Shallow copy: the list can be changed freely, but the Tag objects are shared. Tag has
        // only final fields.
        return (ArrayList<Tag>) tags.clone();
    }

    public boolean hasTagChanges() {
        return (changeFlags & TAGS_CHANGED) != 0;
    }

    public String getTitle() {
        // A null title reads as the empty string.
        return title == null ? "" : title;
    }

    public boolean hasTitleChange() {
        return (changeFlags & TITLE_CHANGED) != 0;
    }

    public String getBaseTitle() {
        return baseTitle;
    }

    public String getNotes() {
        return notes;
    }

    public boolean hasNotesChange() {
        return (changeFlags & NOTES_CHANGED) != 0;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean hasPinChange() {
        return (changeFlags & PIN_CHANGED) != 0;
    }

    public void markAllChanged() {
        // 31 includes all four change bits 1, 2, 4 and 8. Each field gets markAllChanged, which
        // likewise sets all of its change bits.
        changeFlags = 31;
        for (CardField field : fields)
            field.markAllChanged();
    }

    /**
     * Only fields that are not deleted are checked, so a field marked by deleteField does not
     * count by itself.
     */
    public boolean isModified() {
        boolean hasFieldChanges = false;
        for (CardField field : getVisibleFields()) {
            if (field.hasLabelChange() || field.hasValueChange() ||
                field.hasStateChange() || field.hasTypeChange()) {
                hasFieldChanges = true;
                break;
            }
        }

        boolean hasNonFieldChanges =
            hasTitleChange() || hasTagChanges() || hasNotesChange() || hasPinChange();
        return hasFieldChanges || hasNonFieldChanges;
    }
}
