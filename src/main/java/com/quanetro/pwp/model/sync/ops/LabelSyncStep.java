/*
 * Copies a label's chunk10 from source to target, forces upperBound onto the target, sets it on
 * the source only where unset, then flushes target before source.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;

public class LabelSyncStep extends SyncStep
{
   private SyncRevision source;
   private SyncRevision target;
   
   public LabelSyncStep(SyncRevision source, SyncRevision target, int lastSync, int newSync, Logger context)
   {
      super(lastSync, newSync, context);
      this.source = source;
      this.target = target;
   }
   
   // merges those fields which might have changed
   @Override
   public void execute() throws IOException
   {
      // The content is copied first so the stamps and flushes below cover the copied value.
      target.getChunk10().copyFrom(source.getChunk10());
         
         // acquire valid revision numbers
      target.setForced(upperBound);
      source.setIfUnset(upperBound);
      
      target.flush();
      source.flush();
   }
}
