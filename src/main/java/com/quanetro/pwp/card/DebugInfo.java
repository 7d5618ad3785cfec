/*
 * Plain public-field holder for store state: record ids, per-client DebugEntry items, versions,
 * sync count, password checksum and dirty or sort flags.
 */
package com.quanetro.pwp.card;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.model.Guid;

public class DebugInfo {
    public int[] recordIds;
    public DebugEntry[] clients;
    public Guid guid;

    public int version;
    public int readWriteVersion;
    public int syncCount;

    public String username;

    public byte[] passwordChecksum;

    public boolean dirty;
    public boolean passwordDirty;
    public boolean sortCards;
    public boolean sortTemplates;
    public boolean sortCategories;
    public boolean sortFieldTitles;

    public DebugInfo() {
        // Each construction writes an info line to ErrorLog and then carries on normally.
        ErrorLog.info("Unexpected use of UIDebugInfo - allowing.");
    }
}
