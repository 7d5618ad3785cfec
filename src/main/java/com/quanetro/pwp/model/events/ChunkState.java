package com.quanetro.pwp.model.events;

/**
 * Plain holder with no behaviour; new instances start with every flag false and every int zero.
 */
class ChunkState
{
   boolean changed;
   boolean deleted;
   boolean locked;
   int chunkStart;
   int chunkEnd;
   int chunkCount;
}
