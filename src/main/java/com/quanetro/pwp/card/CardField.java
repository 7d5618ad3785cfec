package com.quanetro.pwp.card;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

/**
 * A field inside of a card. Some fields may not be editable.
 */
public class CardField {
    private int type;
    /**
     * Bit 1 means hidden and bit 2 means deleted.
     */
    private int stateFlags;
    private String label;
    private String value;

    /**
     * Bits: 1 state, 2 label, 4 value, 8 type. They are only ever set, never cleared.
     */
    private int changeFlags;

    /**
     * Read once when the class loads, so the app context must exist by then, and a later resource
     * change is not picked up.
     */
    static private final String DEFAULT_LABEL = DaggerApplication.getAppContext().getResources().getString(R.string.default_new_card_field);

    private final static int LABEL_CHANGED = 2;
    private final static int VALUE_CHANGED = 4;
    private final static int TYPE_CHANGED = 8;
    private final static int STATE_CHANGED = 1;

    public CardField() {
        this(DEFAULT_LABEL, "", 65535, 0);
    }

    /**
     * Copy constructor.
     *
     * @param other
     *            The field needing to be duplicated.
     */
    public CardField(CardField other) {
        // Copies label, value, type and state but not changeFlags, so the copy starts unchanged.
        this(other.label, other.value, other.type, other.stateFlags);
    }

    public CardField(String label, String value, int type, int stateFlags) {
        this.label = label;
        this.value = value;
        this.type = type;
        this.stateFlags = stateFlags;
    }

    public String getLabel() {
        return label;
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            changeFlags |= TYPE_CHANGED;
        }
    }

    public void setLabel(String label) {
        // The stored label must be non-null here, or equals throws.
        if (!this.label.equals(label)) {
            this.label = label;
            changeFlags |= LABEL_CHANGED;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        if (!this.value.equals(value)) {
            this.value = value;
            changeFlags |= VALUE_CHANGED;
        }
    }

    public int getType() {
        return type;
    }

    public boolean isDeleted() {
        return (stateFlags & 2) != 0;
    }

    public boolean isHidden() {
        return (stateFlags & 1) != 0;
    }

    public int getStateFlags() {
        return stateFlags;
    }

    public boolean hasLabelChange() {
        return (changeFlags & LABEL_CHANGED) != 0;
    }

    public boolean hasValueChange() {
        return (changeFlags & VALUE_CHANGED) != 0;
    }

    public boolean hasTypeChange() {
        return (changeFlags & TYPE_CHANGED) != 0;
    }

    public boolean hasStateChange() {
        return (changeFlags & STATE_CHANGED) != 0;
    }

    /**
     * Sets the deleted bit as well as STATE_CHANGED.
     */
    void markDeleted() {
        this.stateFlags |= 2;
        this.changeFlags |= STATE_CHANGED;
    }

    void markAllChanged() {
        // 15 sets all four change bits: 1, 2, 4 and 8.
        changeFlags = 15;
    }
}
