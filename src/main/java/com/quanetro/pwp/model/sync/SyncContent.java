/*
 * Gives sync code page record 0 of a card: a chunk view of its GUID child (type 4), and a setter
 * that overwrites that child with a new GUID's bytes.
 */
package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.chunk.Chunk;

import java.io.IOException;

/** Page record 0: the card's GUID. */
public class SyncContent extends SyncGroup {
    public SyncContent(PwpContainer record) {
        super(record);
    }

    public Chunk getChunk4() {
        return new Chunk(record, 4);
    }

    public void setValue(Guid value) throws IOException {
        record.getChildByType(4).setBytesValue(Guid.toBytes(value));
    }
}
