package com.quanetro.pwp.model.chunk;

import com.quanetro.pwp.model.PwpContainer;

import java.io.IOException;

/** A text child: field label (2), value (3), notes (9), category name (10) or title (11). */
public class StringChunk extends Chunk {
    public StringChunk(PwpContainer owner, int type) {
        super(owner, type);
    }

    public String readText() throws IOException {
        return object().getString();
    }
}
