/*
 * Gives sync code a category record's name child (type 10). The id of that child serves as the
 * category's sync id, and the two helpers read and write that id.
 */
package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.chunk.StringChunk;

import java.io.IOException;

/** A category: its name, whose id is the category's sync id. */
public class SyncRevision extends SyncBase {
    public SyncRevision(PwpContainer record) {
        super(record);
    }

    public StringChunk getChunk10() {
        return new StringChunk(record, 10);
    }

    public int getChunk10Value() throws IOException {
        return getChunk10().readLong();
    }

    public void addToChunk10(int id) throws IOException {
        getChunk10().writeLong(id);
    }
}
