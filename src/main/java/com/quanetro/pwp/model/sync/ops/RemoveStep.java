/*
 * Removes one label from a model's filters through removeFilter; the bounds and logger go only to
 * SyncStep.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;

public class RemoveStep extends SyncStep
{
   private SyncRevision label;
   private RecordView uiModel;
   
   public RemoveStep(RecordView uiModel, SyncRevision label, int lastSync, int newSync, Logger context)
   {
      super(lastSync, newSync, context);
      this.label = label;
      this.uiModel = uiModel;
   }
   
   @Override
   public void execute() throws IOException
   {
      uiModel.removeFilter(label);
   }
}
