package com.quanetro.pwp.card;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.events.WeakObserverRegistry;

/**
 * A template entry used when presenting a template picker.
 */
public class TemplateEntry {
    String title;
    Guid template;

    public TemplateEntry(String title, Guid template) {
        this.title = title;
        this.template = template;

        // Every entry registers its template Guid, the same as Card's field constructor.
        WeakObserverRegistry.getInstance().register(this.template);
    }

    public Guid getTemplate() {
        return template;
    }
}
