package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.chunk.Chunk;
import com.quanetro.pwp.util.IntHolder;

import java.io.IOException;

/**
 * A record seen by the sync: its children's ids and versions, and its add version (the optional
 * child of type 16, 0 when absent).
 */
public abstract class SyncBase {
    protected final PwpContainer record;

    protected SyncBase(PwpContainer record) {
        this.record = record;
    }

    public int getCount() throws IOException {
        return record.getMaxChildValue();
    }

    /** Numbers every child without an id from the shared counter. */
    public void writeRecord(IntHolder nextId) throws IOException {
        record.assignIds(nextId);
    }

    public int getRevision() throws IOException {
        return record.hasChildType(16) ? record.getChildByType(16).getInt() : 0;
    }

    public void setRevision(int version) throws IOException {
        (record.hasChildType(16) ? record.getChildByType(16) : record.addChild(16)).setIntValue(version, false);
    }

    /** Stamps every child with the version. */
    public void setForced(int version) throws IOException {
        record.setChildValues(version, false);
    }

    /** Stamps the children that have no version yet. */
    public void setIfUnset(int version) throws IOException {
        record.setChildValues(version, true);
    }

    public void flush() throws IOException {
        record.clearDirty();
    }

    public void resetState() throws IOException {
        record.clearChildValues();
        if (record.hasChildType(16)) {
            setRevision(0);
        }
    }

    public void resetStateAndFlush() throws IOException {
        resetState();
        flush();
    }

    public boolean isDirty() {
        return record.isDirty();
    }

    /** Adds the child the detached chunk stands for; the chunk sees it from now on. */
    public Chunk createSyncChunk(Chunk detached) throws IOException {
        record.addChild(detached.getType());
        return detached;
    }
}
