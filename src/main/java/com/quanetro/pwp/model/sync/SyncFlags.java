/*
 * Gives sync code a string view of the notes child (type 9) of a card's page record 1.
 */
package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.chunk.StringChunk;

/** Page record 1: the card's notes. */
public class SyncFlags extends SyncGroup {
    public SyncFlags(PwpContainer record) {
        super(record);
    }

    public StringChunk getChunk9() {
        return new StringChunk(record, 9);
    }
}
