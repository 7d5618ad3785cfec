/*
 * Merge step whose execute does nothing; it passes its two bounds and logger to MergeStep and
 * keeps a SyncMerger reference.
 */
package com.quanetro.pwp.model.events;

import com.quanetro.pwp.model.sync.ops.MergeStep;
import com.quanetro.pwp.util.Logger;

class NoOpMergeStep extends MergeStep
{
   final SyncMerger owner;
   
   public NoOpMergeStep(SyncMerger owner, int i, int j, Logger context)
   {
      super(i, j, context);
      this.owner = owner;
   }
   
   @Override
   public void execute()
   {
   }
}
