package com.quanetro.pwp.card;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.events.WeakObserverRegistry;

/**
 * A template entry used when presenting a template picker.
 */
public class TemplateEntry {
    String title;
    Guid guid;

    public TemplateEntry(String title, Guid guid) {
        this.title = title;
        this.guid = guid;

        // Every entry registers its Guid, the same as Card's field constructor.
        WeakObserverRegistry.getInstance().register(this.guid);
    }

    public Guid getGuid() {
        return guid;
    }
}
