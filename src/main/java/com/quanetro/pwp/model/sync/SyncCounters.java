package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.chunk.IntChunk;
import com.quanetro.pwp.model.chunk.StringChunk;

/** Page records 2 and up: one field, its label, value, state (optional) and type (optional). */
public class SyncCounters extends SyncGroup {
    public SyncCounters(PwpContainer record) {
        super(record);
    }

    public StringChunk getChunk2() {
        return new StringChunk(record, 2);
    }

    public StringChunk getChunk3() {
        return new StringChunk(record, 3);
    }

    public IntChunk getChunk14() {
        return new IntChunk(record, 14);
    }

    public IntChunk getChunk19() {
        return new IntChunk(record, 19);
    }
}
