/*
 * Base of every sync step: it holds the window from lowerBound to upperBound plus a logger, and
 * gives subclasses tests of whether a chunk or entry falls inside the window, and the next free
 * record number.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.chunk.Chunk;
import com.quanetro.pwp.model.sync.SyncBase;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;
import java.util.Vector;

public abstract class SyncStep
{
   protected int lowerBound;
   protected int upperBound;
   protected Logger context;
   
   public SyncStep(int lowerBound, int upperBound, Logger context)
   {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
      this.context = context;
   }
   
   /**
    * Returns one above the largest getCount; counts 3, 7 and 5 give 8, and an empty vector gives
    * 1.
    */
   public int computeNextId(Vector<? extends SyncBase> vec) throws IOException
   {
      int result = 0;
      
      for (int i = 0 ; i < vec.size() ; i++)
         result = Math.max(result, vec.elementAt(i).getCount());
      return result+1;
   }
   
   public abstract void execute() throws IOException;
   
   // returns true if a chunk has changed
   public boolean hasLocalChange(Chunk chunk) throws IOException
   {
      int addVersion;
      
      addVersion = chunk.getVersion();
      // Version zero, or strictly inside the window, counts as changed; otherwise isPending
      // decides. With bounds 10 and 20, version 15 is a change while 5 defers to isPending.
      if (addVersion != 0 
         && (addVersion <= lowerBound || addVersion >= upperBound))
         return chunk.isPending();
      return true;
   }
   
   // returns true if an entry hasn't been synced yet
   public boolean hasAddVersion(SyncBase entry) throws IOException
   {
      int addVersion = entry.getRevision();
      // && binds before ||, so revision 0 or strictly between the bounds means not yet synced;
      // with bounds 10 and 20, revision 20 gives false.
      if (addVersion == 0 || addVersion > lowerBound && addVersion < upperBound)
         return true;
      return false;
   }
}
