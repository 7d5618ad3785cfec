/*
 * Public holder for one entry's password checksum, Guid and sync count.
 */
package com.quanetro.pwp.card;

import com.quanetro.pwp.model.Guid;

public class DebugEntry {
    public byte[] passwordChecksum;
    public Guid guid;

    public int syncCount;

    public DebugEntry() {
    }
}
