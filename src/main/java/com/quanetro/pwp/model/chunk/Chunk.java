package com.quanetro.pwp.model.chunk;

import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.PwpObject;

import java.io.IOException;

/**
 * A typed view of one child object of a record: its id (int at 4) and its sync version (int at 8).
 * The child is looked up on each use, so a view made before the child exists sees it once added.
 */
public class Chunk {
    protected final PwpContainer owner;
    private final int type;

    public Chunk(PwpContainer owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    protected PwpObject object() {
        return owner.getChildByType(type);
    }

    public boolean isDetached() {
        return !owner.hasChildType(type);
    }

    public int readLong() throws IOException {
        return object().getIntAt4();
    }

    public void writeLong(int id) throws IOException {
        object().setIntAt4(id);
    }

    public int getVersion() throws IOException {
        return object().getOffsetInt();
    }

    public void writeInt(int version) throws IOException {
        object().setIntAt8(version);
    }

    public boolean isPending() {
        return object().isDirty();
    }

    /** Copies the value and the id of the other chunk. */
    public void copyFrom(Chunk other) throws IOException {
        object().copyValueFrom(other.object(), true);
        writeLong(other.readLong());
    }
}
