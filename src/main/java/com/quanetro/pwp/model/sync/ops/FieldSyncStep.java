/*
 * Merges one entry that exists in both a local and a remote model. execute merges, in order,
 * chunk11, the priority chunk17, the category document chunk18, the first detail's chunk9 with the
 * entry flag bit, and the field records; each copies whichever side changed, as hasLocalChange
 * judges, and stamps the copy with upperBound. Afterwards a dirty side stamps the other's chunk8,
 * both trees get upperBound where unset, and both are flushed. One shared IntHolder supplies IDs
 * to chunks that have none.
 */
package com.quanetro.pwp.model.sync.ops;

import com.quanetro.pwp.error.SyncMessageException;
import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.chunk.Chunk;
import com.quanetro.pwp.model.chunk.XmlChunk;
import com.quanetro.pwp.model.sync.SyncBase;
import com.quanetro.pwp.model.sync.SyncCounters;
import com.quanetro.pwp.model.sync.SyncFlags;
import com.quanetro.pwp.model.sync.SyncGroup;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.model.sync.SyncSettings;
import com.quanetro.pwp.util.IntHolder;
import com.quanetro.pwp.util.IntList;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;
import java.util.Vector;

public class FieldSyncStep extends MergeStep
{
   private RecordView localModel;
   private RecordView remoteModel;
   private SyncSettings localEntry;
   private SyncSettings remoteEntry;
   
   public FieldSyncStep(
         RecordView localModel, RecordView remoteModel,
         SyncSettings localEntry, SyncSettings remoteEntry, 
         int lastSync, int newSync, Logger context)
   {
      super(lastSync, newSync, context);
      this.localModel = localModel;
      this.remoteModel = remoteModel;
      this.localEntry = localEntry;
      this.remoteEntry = remoteEntry;
   }
   
   /**
    * Copies whichever chunk changed onto the other and stamps the copy with upperBound; nothing
    * happens when neither changed, and a change on both sides is thrown as SyncMessageException
    * rather than resolved, which is why syncCardPriority and syncCategories test both sides
    * themselves.
    */
   private void syncChunks(Chunk chunk1, Chunk chunk2) throws IOException
   {
      boolean localMod;
      boolean callMod;
      
      localMod = hasLocalChange(chunk1);
      callMod = hasLocalChange(chunk2);
      if (localMod && callMod)
         throw new SyncMessageException("Sync conflict detected too late (syncChunks())");
      else if (localMod || callMod)
      {
         if (localMod)
         {
            chunk2.copyFrom(chunk1);
            chunk2.writeInt(upperBound);
         }
         else if (callMod)
         {
            chunk1.copyFrom(chunk2);
            chunk1.writeInt(upperBound);
         }
      }
   }
   
   // this will assign an id (if both are blank) and then copy it from one to the other
   private void syncChunkIds(Chunk chunk1, Chunk chunk2, IntHolder nextId) throws IOException
   {
      int guid1;
      int guid2;
      
      // IDs 0 and -1 both mean unassigned. When chunk2 has none, chunk1's is reused, or a fresh
      // one is drawn from nextId and written to chunk1 first; nextId 8 with both blank gives 8 to
      // both and leaves the holder at 9.
      guid2 = chunk2.readLong();
      if (guid2 == 0 || guid2 == -1) // no ID assigned
      {
         guid1 = chunk1.readLong();
         if (guid1 == 0 || guid1 == -1)
         {
            guid1 = nextId.value++;
            chunk1.writeLong(guid1);
         }
         chunk2.writeLong(guid1);
      }
      // An ID already on chunk2 is never overwritten, so a differing chunk1 ID is only logged at
      // level 3, not repaired.
      guid1 = chunk2.readLong();
      guid2 = chunk1.readLong();
      if (guid1 != guid2)
         context.logMessage(3, "Unexpected ID mismatch in syncChunkIds");
   }
   
   /**
    * Copies one unpaired field into the record getRecordAt returns from targetImpl for index; the
    * remote loop passes the field's position, the local loop -1. Label and value chunks are always
    * copied with their IDs synced, chunk19 and chunk14 only when the source has them, creating the
    * target's chunk first if it is detached. The copy gets upperBound as revision and if-unset
    * stamp, while the source keeps any nonzero revision.
    */
   private void syncField(SyncCounters field, RecordView targetImpl, SyncSettings target, int index, IntHolder recordId) throws IOException
   {
      SyncCounters other;
      
      other = (SyncCounters)targetImpl.getRecordAt(target, index);
      
      other.getChunk2().copyFrom(field.getChunk2());
      syncChunkIds(field.getChunk2(), other.getChunk2(), recordId);
      other.getChunk3().copyFrom(field.getChunk3());
      syncChunkIds(field.getChunk3(), other.getChunk3(), recordId);
      if (!field.getChunk19().isDetached())
      {
         if (other.getChunk19().isDetached())
            other.createSyncChunk(other.getChunk19());
         other.getChunk19().copyFrom(field.getChunk19());
         syncChunkIds(field.getChunk19(), other.getChunk19(), recordId);
      }
      if (!field.getChunk14().isDetached())
      {
         if (other.getChunk14().isDetached())
            other.createSyncChunk(other.getChunk14());
         
         other.getChunk14().copyFrom(field.getChunk14());
         syncChunkIds(field.getChunk14(), other.getChunk14(), recordId);
      }
      
      other.setRevision(upperBound);
      other.setIfUnset(upperBound);
      if (field.getRevision() == 0)
         field.setRevision(upperBound);
      field.setIfUnset(upperBound);
   }
   
   /**
    * Detached on both sides means nothing to do; detached on one side means that side's owner
    * creates the chunk, which takes the other's content, an upperBound stamp and the other's ID;
    * attached on both goes through syncChunks and may throw on a conflict.
    */
   private void syncChunkEntries(SyncBase gpsField1, Chunk chunk1, SyncBase gpsField2, Chunk chunk2, IntHolder recordId) throws IOException
   {
      if (chunk1.isDetached() && chunk2.isDetached()) // both non-existent
         ;
      else if (chunk1.isDetached()) // other has value, we don't
      {
         Chunk chunk3;
         
         chunk3 = gpsField1.createSyncChunk(chunk1);
         chunk3.copyFrom(chunk2);
         chunk3.writeInt(upperBound);
         syncChunkIds(chunk2, chunk3, recordId);
      }
      else if (chunk2.isDetached()) // we have value, other doesn't
      {
         Chunk chunk3;
         
         chunk3 = gpsField2.createSyncChunk(chunk2);
         chunk3.copyFrom(chunk1);
         chunk3.writeInt(upperBound);
         syncChunkIds(chunk1, chunk3, recordId);
      }
      else
         syncChunks(chunk1, chunk2);
   }
   
   private void syncLinks() throws IOException
   {
      syncChunks(localEntry.getChunk11(), remoteEntry.getChunk11());
   }
   
   /**
    * Local wins on the priority chunk17. A side lacking the chunk has it created and counts as
    * unchanged while the other counts as changed, so the existing value is copied in.
    */
   private void syncCardPriority() throws IOException
   {
      int localMod;
      int remoteMod;
      Chunk localPriority;
      Chunk remotePriority;
      
      localPriority = localEntry.getChunk17();
      remotePriority = remoteEntry.getChunk17();
      if (localPriority.isDetached() && remotePriority.isDetached())
         return;
    
      if (localPriority.isDetached())
      {
         localPriority = localEntry.createSyncChunk(localPriority);
         localMod = 0;
         remoteMod = 1;
      }
      else if (remotePriority.isDetached())
      {
         remotePriority = remoteEntry.createSyncChunk(remotePriority);
         localMod = 1;
         remoteMod = 0;
      }
      else
      {
         localMod = hasLocalChange(localPriority) ? 1 : 0;
         remoteMod = hasLocalChange(remotePriority) ? 1 : 0;
      }
      
      if (localMod != 0)
      {
         remotePriority.copyFrom(localPriority);
         remotePriority.writeInt(upperBound);
         // Both sides changed: the local value is kept and logged, and the local chunk is stamped
         // as well so both carry upperBound.
         if (remoteMod != 0) // conflict
         {
            context.log(3, "Card priority modifed on both sides, taking the local copy (%s)", new Object[] { localEntry.getValue().toString() });
            localPriority.writeInt(upperBound);
         }
      }
      else if (remoteMod != 0)
      {
         localPriority.copyFrom(remotePriority);
         localPriority.writeInt(upperBound);
      }
   }
   
   /**
    * Category refs are indices into each model's own filter list, so they are translated through
    * chunk10 values instead of being copied as numbers.
    */
   private void syncCategories() throws IOException
   {
      boolean localMod;
      boolean callMod;
      Vector<SyncRevision> targetLabels;
      Vector<SyncRevision> otherLabels;
      XmlChunk chunk1 = localEntry.getChunk18();
      XmlChunk chunk2 = remoteEntry.getChunk18();
   
      localMod = hasLocalChange(chunk1);
      callMod = hasLocalChange(chunk2);
      
      if (localMod || callMod)
      {
         IntList fromRefs;
         IntList toRefs;
         
         fromRefs = chunk1.readDocument();
         toRefs = chunk2.readDocument();
         targetLabels = localModel.getFilters();
         otherLabels = remoteModel.getFilters();
         // On conflict each side first gains the other's categories; the second merge reads toRefs
         // already extended by the first, and its contains check keeps those entries from
         // doubling. Both documents are then written and stamped.
         if (localMod && callMod) // conflict
            {
            // merge category lists in both directions
            mergeCardCategories(fromRefs, toRefs, targetLabels, otherLabels);
            mergeCardCategories(toRefs, fromRefs, otherLabels, targetLabels);
            
            chunk2.writeDocument(toRefs);
            chunk1.writeDocument(fromRefs);
            chunk2.writeInt(upperBound);
            chunk1.writeInt(upperBound);
            }
         else if (localMod)
            {
            copyCategoryRefs(fromRefs, toRefs, targetLabels, otherLabels);
            chunk2.writeDocument(toRefs);
            chunk2.writeInt(upperBound);
            }
         else if (callMod)
            {
            copyCategoryRefs(toRefs, fromRefs, otherLabels, targetLabels);
            chunk1.writeDocument(fromRefs);
            chunk1.writeInt(upperBound);
            }
      }
   }
   
   /**
    * The first detail's chunk9 is merged by syncChunks, and the entry flag bit follows whichever
    * side changed.
    */
   private void syncCardLinks() throws IOException
   {
      boolean localMod;
      boolean callMod;
      SyncFlags localLinks = localModel.getFirstDetail(localEntry);
      SyncFlags remoteLinks = remoteModel.getFirstDetail(remoteEntry);
      
      // Changes are read before syncChunks, which writes to these chunks, so the flag-bit decision
      // reflects their state going in.
      localMod = hasLocalChange(localLinks.getChunk9());
      callMod = hasLocalChange(remoteLinks.getChunk9());
      syncChunks(localLinks.getChunk9(), remoteLinks.getChunk9());
      if (localMod)
         remoteEntry.setFlagBit(localEntry.isFlagBitSet());
      else if (callMod)
         localEntry.setFlagBit(remoteEntry.isFlagBitSet());
   }
   
   /**
    * Pairs field records by position up to the shorter list, merges pairs that both existed
    * before, then copies the rest of each list to the other side.
    */
   private void syncFields() throws IOException
   {
      Vector<SyncGroup> localFields;
      Vector<SyncGroup> remoteFields;
      IntHolder recordId; // next record id
      
      localFields = localModel.getDescendants(localEntry);
      remoteFields = remoteModel.getDescendants(remoteEntry);
      
      {
         Vector<SyncGroup> lChildList;
         int childRecId1;
         Vector<SyncGroup> rChildList;
         int childRecId2;
         
         // New IDs start at the larger of the two sides' computeNextId results; children topping
         // out at count 4 locally and 6 remotely give 5 and 7, so the holder starts at 7.
         lChildList = localModel.getChildRecords(localEntry);
         childRecId1 = computeNextId(lChildList);
         rChildList = remoteModel.getChildRecords(remoteEntry);
         childRecId2 = computeNextId(rChildList);
         recordId = new IntHolder(Math.max(childRecId1, childRecId2));
      }
      
      int i;
      int j;
      int minSize;
      
      minSize = Math.min(localFields.size(), remoteFields.size());
      for (i = 0 ; i < minSize ; i++)
      {
         SyncCounters remoteField;
         SyncCounters localField;
         boolean localMod;
         boolean callMod;
         
         localField = (SyncCounters)localFields.elementAt(i);
         remoteField = (SyncCounters)remoteFields.elementAt(i);
         localMod = hasAddVersion(localField);
         callMod = hasAddVersion(remoteField);
         // Neither field's revision is zero or inside the window, so the pair is merged chunk by
         // chunk; if exactly one side is new at this position the merge aborts, and if both are
         // new pairing stops here.
         if (!localMod && !callMod)
         {
            syncChunks(localField.getChunk2(), remoteField.getChunk2()); // field label
            syncChunks(localField.getChunk3(), remoteField.getChunk3()); // field value
            syncChunkEntries(localField, localField.getChunk14(), remoteField, remoteField.getChunk14(), recordId);
            syncChunkEntries(localField, localField.getChunk19(), remoteField, remoteField.getChunk19(), recordId);
            
                  // warn about IDs which should match but don't
            if (localField.getChunk2().readLong() != remoteField.getChunk2().readLong())
               context.logMessage(1, "field label ids don't match");
            if (localField.getChunk3().readLong() != remoteField.getChunk3().readLong())
               context.logMessage(1, "field value ids don't match");
         }
         else if (localMod != callMod)
            throw new SyncMessageException("Field index sync failed with invalid add versions");
         else
            break; // both newly added
      }
      
      // copy the remaining fields of each side to the other
      for (j = i ; j < remoteFields.size() ; j++)
         syncField((SyncCounters)remoteFields.elementAt(j), localModel, localEntry, j, recordId);
      // i still marks where pairing stopped, so after the remote loop this copies local fields
      // from the same position; with 3 local and 5 remote fields all paired, the remote loop
      // copied fields 3 and 4 and this runs zero times.
      for ( ; i < localFields.size() ; i++)
         syncField((SyncCounters)localFields.elementAt(i), remoteModel, remoteEntry, -1, recordId);
   }
   
   // merges those fields which might have changed
   @Override
   public void execute() throws IOException
   {
      syncLinks();
      syncCardPriority();
      syncCategories();
      syncCardLinks();
      syncFields();
      
      // A side left dirty by the merges has its counterpart's chunk8 set to upperBound; both
      // checks run, so both can be stamped.
      if (localEntry.isDirty()) // something was modified
         remoteEntry.setChunk8Value(upperBound);
      if (remoteEntry.isDirty())
         localEntry.setChunk8Value(upperBound);
      
      // Records get upperBound only where unset, then each tree is flushed, remote before local.
      setSpacingRecursively(localModel, localEntry, upperBound);
      setSpacingRecursively(remoteModel, remoteEntry, upperBound);
      saveChildren(remoteModel, remoteEntry);
      saveChildren(localModel, localEntry);
   }
}
