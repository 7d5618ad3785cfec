/*
 * Plain holder of three flags and three int counters, without behaviour.
 */
package com.quanetro.pwp.model.events;

class ChunkState
{
   boolean fullSync;
   boolean remoteDirty;
   boolean localDirty;
   int lastSyncCount;
   int localSyncCount;
   int remoteSyncCount;
}
