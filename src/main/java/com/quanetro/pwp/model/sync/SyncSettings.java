package com.quanetro.pwp.model.sync;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.PwpContainer;
import com.quanetro.pwp.model.chunk.Chunk;
import com.quanetro.pwp.model.chunk.StringChunk;
import com.quanetro.pwp.model.chunk.XmlChunk;
import com.quanetro.pwp.model.events.WeakObserverRegistry;

import java.io.IOException;

/** The index entry of a card, or of a template when enabled. */
public class SyncSettings extends SyncBase {
    private final boolean template;

    public SyncSettings(PwpContainer record, boolean template) {
        super(record);
        this.template = template;
    }

    public boolean isEnabled() {
        return template;
    }

    public Guid getValue() throws IOException {
        return Guid.fromBytes(record.getChildByType(4).getBytes());
    }

    /** Re-keys the card; the UI's copies of the old GUID follow once the sync is adopted. */
    public void setValue(Guid value) throws IOException {
        WeakObserverRegistry.getInstance().addPair(getValue(), value);
        record.getChildByType(4).setBytesValue(Guid.toBytes(value));
    }

    public StringChunk getChunk11() {
        return new StringChunk(record, 11);
    }

    public Chunk getChunk17() {
        return new Chunk(record, 17);
    }

    public XmlChunk getChunk18() {
        return new XmlChunk(record, 18);
    }

    /** The block id of the card's page table. */
    public int getChunk6Value() throws IOException {
        return record.getChildByType(6).getInt();
    }

    /** The sync version at which the card was last changed; -1 marks it changed always. */
    public int getChunk8Value() throws IOException {
        return record.getChildByType(8).getInt();
    }

    public void setChunk8Value(int version) throws IOException {
        record.getChildByType(8).setIntValue(version);
    }

    /** Bit 0 of the entry flags: the card has notes. */
    public boolean isFlagBitSet() throws IOException {
        return (record.getChildByType(5).getInt() & 1) != 0;
    }

    public void setFlagBit(boolean set) throws IOException {
        int flags = record.getChildByType(5).getInt();
        record.getChildByType(5).setIntValue(set ? flags | 1 : flags & ~1);
    }
}
