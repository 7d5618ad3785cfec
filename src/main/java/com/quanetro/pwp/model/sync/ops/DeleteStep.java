/*
 * Merge step that removes one entry from a model by handing it to the model's deleteEntry; the
 * bounds and logger go only to the base class.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.sync.SyncSettings;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;

public class DeleteStep extends MergeStep
{
   private RecordView uiModel;
   private SyncSettings settings;
   
   public DeleteStep(SyncSettings settings, RecordView uiModel, int lastSync, int newSync, Logger context)
   {
      super(lastSync, newSync, context);
      this.uiModel = uiModel;
      this.settings = settings;
   }
   
   @Override
   public void execute() throws IOException
   {
      uiModel.deleteEntry(settings);
   }
}
