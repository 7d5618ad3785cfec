package com.quanetro.pwp.card;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.model.Guid;

public class DebugInfo {
    public int[] columnWidths;
    public DebugEntry[] entries;
    public Guid template;

    public int rowCount;
    public int columnCount;
    public int depth;

    public String label;

    public byte[] payload;

    public boolean showBorders;
    public boolean showIds;
    public boolean forceRedraw;
    public boolean verbose;
    public boolean dirty;
    public boolean enabled;

    /**
     * Every construction logs an info message. All fields are public and left at their defaults.
     */
    public DebugInfo() {
        ErrorLog.info("Unexpected use of UIDebugInfo - allowing.");
    }
}
