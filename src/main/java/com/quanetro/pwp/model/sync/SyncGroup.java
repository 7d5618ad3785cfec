package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.PwpContainer;

/** A record of a card's page table. */
public abstract class SyncGroup extends SyncBase {
    protected SyncGroup(PwpContainer record) {
        super(record);
    }
}
