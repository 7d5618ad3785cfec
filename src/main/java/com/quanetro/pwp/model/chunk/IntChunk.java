package com.quanetro.pwp.model.chunk;

import com.quanetro.pwp.model.PwpContainer;

import java.io.IOException;

/** An integer child: field state (14) or field type (19). */
public class IntChunk extends Chunk {
    public IntChunk(PwpContainer owner, int type) {
        super(owner, type);
    }

    public int readValue() throws IOException {
        return object().getInt();
    }
}
