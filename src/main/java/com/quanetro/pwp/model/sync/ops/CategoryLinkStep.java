/*
 * Adds a category to a model as a filter: the category gets upperBound as revision if it had none
 * and is flushed, then the label applyFilter returns is stamped with upperBound and given the
 * category's chunk10 value.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;

public class CategoryLinkStep extends SyncStep
{
   private RecordView uiModel;
   private SyncRevision category;
   
   public CategoryLinkStep(RecordView uiModel, SyncRevision category, int lastSync, int newSync, Logger context)
   {
      super(lastSync, newSync, context);
      this.uiModel = uiModel;
      this.category = category;
   }
   
   @Override
   public void execute() throws IOException
   {
      SyncRevision label;
      
      if (category.getRevision() == 0)
         category.setRevision(upperBound);
      category.setIfUnset(upperBound);
      category.flush();
      
      label = uiModel.applyFilter(category);
      label.setForced(upperBound);
      label.setRevision(upperBound);
      label.addToChunk10(category.getChunk10Value());
   }
}
