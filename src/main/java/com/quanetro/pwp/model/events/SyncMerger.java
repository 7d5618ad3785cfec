/*
 * Brings a local and a remote record view into agreement. sync() loads the saved counters and
 * chooses a full resync (mode 1) when either view lacks the other's key attribute, otherwise an
 * incremental merge (mode 2). It then walks the categories and the two card types and builds a
 * list of SyncStep actions. Some merges write straight to the records while that list is built
 * (GUID takeover, chunk ID alignment, merging categories with the same label); the queued steps
 * run only afterwards in applyActions, and finishSync commits both views. lastSyncVersion and
 * newVersion bound the window used to tell new or changed items, so initialize must run before
 * sync, and initState before anything that uses helper or those fields.
 */
package com.quanetro.pwp.model.events;

import com.quanetro.pwp.error.SyncMessageException;
import com.quanetro.pwp.model.Database;
import com.quanetro.pwp.model.RecordView;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.chunk.Chunk;
import com.quanetro.pwp.model.chunk.IntChunk;
import com.quanetro.pwp.model.chunk.StringChunk;
import com.quanetro.pwp.model.sync.SyncBase;
import com.quanetro.pwp.model.sync.SyncContent;
import com.quanetro.pwp.model.sync.SyncCounters;
import com.quanetro.pwp.model.sync.SyncFlags;
import com.quanetro.pwp.model.sync.SyncGroup;
import com.quanetro.pwp.model.sync.SyncRevision;
import com.quanetro.pwp.model.sync.SyncSettings;
import com.quanetro.pwp.model.sync.ops.CardLinkStep;
import com.quanetro.pwp.model.sync.ops.CategoryLinkStep;
import com.quanetro.pwp.model.sync.ops.DeleteStep;
import com.quanetro.pwp.model.sync.ops.FieldSyncStep;
import com.quanetro.pwp.model.sync.ops.LabelSyncStep;
import com.quanetro.pwp.model.sync.ops.RemoveStep;
import com.quanetro.pwp.model.sync.ops.SyncStep;
import com.quanetro.pwp.util.IntHolder;
import com.quanetro.pwp.util.IntList;
import com.quanetro.pwp.util.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One instance holds the state for one pairing of views; the private methods share the fields
 * below rather than passing them along.
 */
public class SyncMerger {
//-----------------------------------------
// member variables
//-----------------------------------------
private RecordView localModel;
/**
 * Filled by initialize from table 2 of the remote database; local table is table 1.
 */
private RecordView remoteModel;
private Logger logger;
/**
 * Snapshot of the dirty flags, counters and full-sync decision taken by loadSyncState before any
 * record is changed.
 */
private ChunkState state;
/**
 * Exclusive lower bound of the change window: a revision at or below it predates the previous
 * sync.
 */
private int lastSyncVersion;
/**
 * Exclusive upper bound of the change window and the stamp written to everything merged in this
 * run.
 */
private int newVersion;
/**
 * 1 for a full resync that ignores versions, 2 for an incremental merge; set from state.fullSync
 * in initState.
 */
private int syncMode;
/**
 * Built in initState with both versions; answers the hasAddVersion and hasLocalChange checks and
 * applies recursive stamping.
 */
private NoOpMergeStep helper;
/**
 * Called once per card in matchupCards and once before each queued action in applyActions.
 */
private SyncAction progress;
/**
 * Steps queued during syncModels and executed in insertion order by applyActions.
 */
private Vector<SyncStep> actions;

//-----------------------------------------
// matchup methods
//-----------------------------------------

private SyncSettings findMatchingCard(Vector<SyncSettings> checked, RecordView targetModel, 
                                SyncSettings sourceCard, RecordView sourceModel, boolean addedOnly) throws IOException {
    // Search the specified vector for a card that matches the specified source card by
    // title, contents, details and categories.  The guid is not compared.
    int count = (checked != null) ? checked.size() : 0;
    // A null vector gives a count of zero and a null result, which lets callers pass null to force
    // a copy. The first candidate that passes every test is returned: equal Chunk11 text, the same
    // number of descendants, equal per-position content chunks, equal Chunk9 text on the first
    // detail and an equivalent set of categories. The GUID plays no part.
    for (int i = 0; i < count; i++) {
        SyncSettings card = (SyncSettings) checked.elementAt(i);
        // go no further if looking for new cards only and this one isn't new
        if (addedOnly && !isCardNewSinceSync(checked.elementAt(i))) {
            continue;
        }
        // check if the card titles match
        if (sourceCard.getChunk11().readText().equals(card.getChunk11().readText())) {
            // Descendants are compared position by position, so two cards with the same contents
            // in a different order do not match.
            Vector<SyncGroup> sourceContents = sourceModel.getDescendants(sourceCard);
            Vector<SyncGroup> modelContents = targetModel.getDescendants(card);
            if (sourceContents.size() != modelContents.size()) {
                continue;
            }
            boolean matched = true;
            for (int j = 0; j < sourceContents.size() && matched; j++) {
                SyncCounters sourcePacket = (SyncCounters)sourceContents.elementAt(j);
                SyncCounters otherPacket = (SyncCounters)modelContents.elementAt(j);
                if (!sourcePacket.getChunk2().readText().equals(otherPacket.getChunk2().readText())) {
                    matched = false;
                }
                if (!sourcePacket.getChunk3().readText().equals(otherPacket.getChunk3().readText())) {
                    matched = false;
                }
                IntChunk sourceChunk = sourcePacket.getChunk19();
                IntChunk otherChunk = otherPacket.getChunk19();
                // Presence must agree first; the values are compared only when both chunks are
                // attached, so two detached chunks count as equal.
                if (sourceChunk.isDetached() != otherChunk.isDetached()) {
                    matched = false;
                }
                if (matched) {
                    if (!sourceChunk.isDetached()) {
                        if (sourceChunk.readValue() != otherChunk.readValue()) {
                            matched = false;
                        }
                    }
                }
                sourceChunk = sourcePacket.getChunk14();
                otherChunk = otherPacket.getChunk14();
                if (sourceChunk.isDetached() != otherChunk.isDetached()) {
                    matched = false;
                }
                if (matched) {
                    if (!sourceChunk.isDetached()) {
                        if (sourceChunk.readValue() != otherChunk.readValue()) {
                            matched = false;
                        }
                    }
                }
            }
            if (matched) {
                // compare the card details
                SyncFlags sourceFlags = sourceModel.getFirstDetail(sourceCard);
                SyncFlags otherFlags = targetModel.getFirstDetail(card);
                if (sourceFlags.getChunk9().readText().equals(otherFlags.getChunk9().readText())) {
                    // compare the categories of both cards
                    IntList sourceIntList = sourceCard.getChunk18().readDocument();
                    IntList otherIntList = card.getChunk18().readDocument();
                    Vector<SyncRevision> sourceCurrentFilters = sourceModel.getFilters();
                    Vector<SyncRevision> otherCurrentFilters = targetModel.getFilters();
                    // each category of the source card must also be found on the candidate card
                    if (sourceIntList.size() == otherIntList.size()) {
                        matched = true;
                        for (int j = 0; j < sourceIntList.size() && matched; j++) {
                            // For example, a source list of [2, -1] needs the other card to hold
                            // some entry whose filter has the same Chunk10Value as source filter
                            // 2, and another entry that is -1.
                            int categoryId = (int)sourceIntList.get(j);
                            SyncRevision sourceCatItem = (categoryId == -1) ? null : 
                                                    (SyncRevision) sourceCurrentFilters.elementAt(categoryId);
                            int k = 0;
                            for (; k < otherIntList.size(); k++) {
                                categoryId = (int)otherIntList.get(k);
                                SyncRevision otherCatItem = (categoryId == -1) ? null : 
                                                        (SyncRevision) otherCurrentFilters.elementAt(categoryId);
                                if ((sourceCatItem == null && otherCatItem == null) || 
                                        (sourceCatItem != null && otherCatItem != null && 
                                        sourceCatItem.getChunk10Value() == otherCatItem.getChunk10Value())) {
                                    break;
                                }
                            }
                            // Reaching the end of the inner loop without a break means no
                            // equivalent category was found, which ends the outer loop.
                            if (k == otherIntList.size()) {
                                matched = false;
                            }                        
                        }
                        if (matched) {
                            return card;
                        }
                    }
                }
            }
        }
    }
    return null;
}

/**
 * Returns the first card whose GUID equals the given one; a null or empty vector yields null.
 */
private SyncSettings findCardByGuid(Vector<SyncSettings> checked, Guid value) throws IOException {
    // Search the specified vector for a card with the specified GUID
    int count = (checked != null) ? checked.size() : 0;
    for (int i = 0; i < count; i++) {
        if (checked.elementAt(i).getValue().equals(value)) {
            return (SyncSettings) checked.elementAt(i);
        }
    }
    return null;
}

/**
 * Matches on Chunk10Value, the category id that the delete, add and modify passes use to pair
 * counterparts; candidates must not be null.
 */
private SyncRevision findCategoryById(Vector<SyncRevision> candidates, int index) throws IOException {
    // Search for a category with the specified index in the vector of categories
    int count = candidates.size();
    for (int i = 0; i < count; i++) {
        if (candidates.elementAt(i).getChunk10Value() == index) {
            return candidates.elementAt(i);
        }
    }
    return null;
}

/**
 * Matches on Chunk10 text rather than the id. With addedSinceSyncOnly set, candidates without an
 * add version according to helper are skipped.
 */
private SyncRevision findMatchingCategory(Vector<SyncRevision> candidates, SyncRevision item, boolean addedSinceSyncOnly) throws IOException {
    // Search the specified vector for a category with the same label,
    // only considering added categories if addedSinceSyncOnly is true
    int count = candidates.size();
    for (int i = 0; i < count; i++) {
        SyncRevision candidate = candidates.elementAt(i);
        if (addedSinceSyncOnly && !helper.hasAddVersion(candidate)) {
            continue;
        }
        if (candidate.getChunk10().readText().equals(item.getChunk10().readText())) {
            return candidate;
        }
    }
    return null;
}

//-----------------------------------------
// synchronization methods
//-----------------------------------------

private void matchupCards(int type) throws IOException {
    // synchronize the local and remote cards of the specified type
    Vector<SyncSettings> localCards = localModel.getEntriesByType(type);
    Vector<SyncSettings> remoteCards = remoteModel.getEntriesByType(type);
    // Each remote card that pairs with a local card is removed from remoteCards, so the second
    // loop sees only remote cards with no local partner.
    int count = localCards.size();
    for (int j = 0; j < count; j++) {
        SyncSettings nextLocalCard = (SyncSettings) localCards.elementAt(j);
        // Mode 1 pairs cards by content alone; mode 2 uses the version window first and the GUID
        // only for cards that existed at the last sync.
        if (syncMode == 1) {
            buildResyncCardAction(localModel, nextLocalCard, remoteModel, remoteCards);
        }
        else {
            // determine whether the card was created since last sync
            if (isCardNewSinceSync(nextLocalCard)) {
                // if so, invoke matchupLocalCard to find a matching card
                // pair the new card with a matching card...or else add it
                matchupLocalCard(localModel, nextLocalCard, remoteModel, remoteCards);
            }
            else {
                // if not, invoke findCardByGuid to find out if the card was present remotely
                SyncSettings updatedCard = findCardByGuid(remoteCards, nextLocalCard.getValue());
                if (updatedCard == null) {
                    // if card was not present remotely, delete or restore the card
                    // if locally modified, copy back regardless of corresponding card
                    buildDeleteCardAction(nextLocalCard, localModel, remoteModel);
                }
                else {
                    // if present remotely, resolve internal differences between counterparts
                    resolveCardPair(nextLocalCard, updatedCard);
                    // Removing the partner keeps the remote loop below from treating it as
                    // unpaired.
                    remoteCards.remove(updatedCard);
                }
            }
        }
        progress.execute();
    }
    // The count is read after the first loop has shrunk the list.
    count = remoteCards.size();
    for (int j = 0; j < count; j++) {
        SyncSettings nextRemoteCard = (SyncSettings) remoteCards.elementAt(j);
        // A null candidate list makes both the content match and the GUID check find nothing, so
        // each leftover remote card is queued as a copy into the local model.
        if (syncMode == 1) {
            // it's a resync - add all cards as new cards
            buildResyncCardAction(remoteModel, nextRemoteCard, localModel, null);
        }
        else {
            // invoke matchupLocalCard to copy new remote cards
            if (isCardNewSinceSync(nextRemoteCard)) {
                // With null candidates findMatchingCard returns null, so a new remote card always
                // becomes a CardLinkStep into the local model.
                matchupLocalCard(remoteModel, nextRemoteCard, localModel, null);
            }
            else {
                // card is not present locally, delete or restore the remote card
                buildDeleteCardAction(nextRemoteCard, remoteModel, localModel);
            }
        }
        progress.execute();
    }
}

/**
 * The decision: both sides changed and in conflict gives duplication; both changed without
 * conflict, or only one changed, gives a FieldSyncStep; neither changed queues nothing.
 */
private void resolveCardPair(SyncSettings nextLocalCard, SyncSettings updatedCard) throws IOException {
    // both counterpart cards are present
    // check for modified status - if only one side was modified, copy it regardless of conflicts
    boolean localCardChanged = isCardModified(nextLocalCard);
    boolean remoteCardChanged = isCardModified(updatedCard);
    if (localCardChanged && remoteCardChanged) {
        if (isCardConflict(nextLocalCard, updatedCard)) {
            // The local card and its first child get a fresh GUID, then each card is queued as a
            // copy to the other side, so both versions end up on both sides under different GUIDs.
            markCardAsSynced(localModel, nextLocalCard);
            matchupLocalCard(localModel, nextLocalCard, remoteModel, null);
            matchupLocalCard(remoteModel, updatedCard, localModel, null);
            logger.log(3, "Card modified on both sides - card will be duplicated");
        }
        else {
            // if not in conflict, merge regardless of whether newer
            FieldSyncStep step = new FieldSyncStep(localModel, remoteModel, nextLocalCard, 
                                                updatedCard, lastSyncVersion, newVersion, logger);
            // chunksConflict has already stamped any chunk pairs that changed to equal values, so
            // the field step sees those as settled.
            actions.add(step);
        }
    } else if (localCardChanged || remoteCardChanged) {
        FieldSyncStep step = new FieldSyncStep(localModel, remoteModel, nextLocalCard, 
                                            updatedCard, lastSyncVersion, newVersion, logger);
        actions.add(step);
    }
}

/**
 * Reached for a card outside the change window that has no GUID partner on the other side; model
 * is the card's own view and otherModel the view it would be restored into.
 */
private void buildDeleteCardAction(SyncSettings card, RecordView model, RecordView otherModel) throws IOException {
    // copy back modified cards regardless of conflicts
    if (isCardModified(card)) {
        CardLinkStep relinkStep = new CardLinkStep(card, model, otherModel, lastSyncVersion, newVersion, logger);
        actions.add(relinkStep);
        logger.log(3, "Deleted card was modified in target, restoring the card");
    }
    else {
        // delete the card
        DeleteStep deleteStep = new DeleteStep(card, model, lastSyncVersion, newVersion, logger);
        actions.add(deleteStep);
    }
}

/**
 * Reached only from matchupRemainingCategories during a full resync. It writes both records at
 * once instead of queueing a step; original is the category that absorbs copy's Chunk10Value.
 */
private void mergeCategory(SyncRevision original, SyncRevision copy) throws IOException {
    // merge the copy into the original
    original.addToChunk10(copy.getChunk10Value());
    // A copy with no revision is stamped with this run's version so it is no longer treated as
    // unversioned.
    if (copy.getRevision() == 0) {
        copy.setRevision(newVersion);
        copy.setForced(newVersion);
    }
    original.setRevision(newVersion);
    original.setForced(newVersion);
    if (syncMode != 1) {
        copy.setForced(newVersion);
    }
    // flush both records
    original.flush();
    copy.flush();
}

//-----------------------------------------
// merge methods
//-----------------------------------------

private void matchupChunkMetadata(SyncBase sourceParent, Chunk source, SyncBase targetParent, Chunk target) throws IOException {
    // Aligns a chunk's long ID so that the source takes the target's value. For example, source 12
    // and target 40 leave both at 40. One detached side is only logged, and a target ID of 0 stops
    // the sync.
    if (source.isDetached() && target.isDetached()) {
        return;
    }
    if (source.isDetached() || target.isDetached()) {
        logger.logMessage(3, "Chunk existence mismatch in matchupChunkMetada");
        return;
    }
    if (source.readLong() != target.readLong()) {
        if (target.readLong() == 0) {
            throw new SyncMessageException("Impossible ID for ID-synced chunk");
        }
        source.writeLong(target.readLong());
    }
}

/**
 * Only the card and its first child are given the new GUID.
 */
private void markCardAsSynced(RecordView originalModel, SyncSettings original) throws IOException {
    // regenerate a guid for the card and its contents
    Guid value = Guid.newGuid();
    original.setValue(value);
    originalModel.getFirstChild(original).setValue(value);
}
            
private void mergeCardMetadata(RecordView localModel, SyncSettings localCard, RecordView remoteModel, SyncSettings remoteCard) throws IOException {
    RecordView sourceModel;
    RecordView targetModel;
    SyncSettings source;
    SyncSettings target;
    // The local model's sort mode sets the direction. Mode 1 makes the local card the source and
    // the remote card the target; mode 2 reverses this. Any other mode puts the remote card on
    // both sides, so the GUID check below throws.
    if (localModel.getSortMode() == 1) {
        sourceModel = localModel;
        source = localCard;
    } else {
        sourceModel = remoteModel;
        source = remoteCard;
    }
    if (localModel.getSortMode() == 2) {
        targetModel = localModel;
        target = localCard;
    } else {
        targetModel = remoteModel;
        target = remoteCard;
    }
    // Equal GUIDs would leave nothing to take over, so a merge of a card with itself is refused.
    if (source.getValue().equals(target.getValue())) {
        throw new SyncMessageException("GUIDs are not unique in matchupCardMetadata()");
    }
    // the source card and its child content take over the guid of the target card
    source.setValue(target.getValue());
    SyncContent content = sourceModel.getFirstChild(source);
    content.setValue(target.getValue());
    helper.setStyleRecursively(sourceModel, source, newVersion);
    // repair a target card without an add version
    if (target.getRevision() == 0) {
        logger.logMessage(3, "Remote add version is empty - repairing");
        helper.setStyleRecursively(targetModel, target, newVersion);
        helper.setAlignRecursively(targetModel, target, newVersion);
    }
    helper.setAlignRecursively(sourceModel, source, newVersion);
    // In incremental mode the target is also stamped, which a full resync leaves to the source
    // alone.
    if (syncMode != 1) {
        helper.setAlignRecursively(targetModel, target, newVersion);
    }
    // merge the sync chunks of the cards
    mergeCardChunks(source, target);
    // match up the chunk IDs of all contents
    mergeCardContents(sourceModel, source, targetModel, target);
    // Children are saved last, after the GUID, stamps and chunk IDs have all been written.
    helper.saveChildren(sourceModel, source);
}

/**
 * Parameters name roles, not sides: matchupCards calls this in both directions. A null candidate
 * list always yields a CardLinkStep; a content match is merged at once and dropped from the
 * candidates.
 */
private void matchupLocalCard(RecordView localModel, SyncSettings localCard, RecordView remoteModel, Vector<SyncSettings> remoteCards) throws IOException {
    SyncSettings remoteCard = findMatchingCard(remoteCards, remoteModel, localCard, localModel, true);
    if (remoteCard == null) {
        CardLinkStep step = new CardLinkStep(localCard, localModel, remoteModel, lastSyncVersion, newVersion, logger);
        actions.add(step);
    }
    else {
        mergeCardMetadata(localModel, localCard, remoteModel, remoteCard);
        // Dropping the merged card keeps it from being paired again or copied by the remote loop.
        remoteCards.remove(remoteCard);
    }
}

/**
 * Reached from the add pass when a category without an id counterpart matches a newly added
 * category by label on the other side. It uses the same sort-mode rule as mergeCardMetadata, so
 * the source category is removed from its view and the target is linked into that view.
 */
private void buildReplaceCategoryAction(RecordView localModel, SyncRevision local, RecordView remoteModel, SyncRevision remote) {
    logger.logMessage(3, "Replacing a category unexpectedly in buildReplaceCategoryAction()");
    RecordView sourceModel;
    SyncRevision source;
    SyncRevision target;
    if (localModel.getSortMode() == 1) {
        sourceModel = localModel;
        source = local;
    } else {
        sourceModel = remoteModel;
        source = remote;
    }
    if (localModel.getSortMode() == 2) {
        target = local;
    } else {
        target = remote;
    }
    // The removal is queued before the link so the two steps run in that order.
    actions.add(new RemoveStep(sourceModel, source, lastSyncVersion, newVersion, logger));
    actions.add(new CategoryLinkStep(sourceModel, target, lastSyncVersion, newVersion, logger));
}

/**
 * Runs only on a full sync, before any matching, so each view takes the other's view state.
 */
private void linkModels(RecordView localModel, RecordView remoteModel) throws IOException {
    localModel.copyViewState(remoteModel);
    remoteModel.copyViewState(localModel);
}

/**
 * Works on categories with no id counterpart on the other side. Those without an add version and
 * without a local change are removed; those added since the last sync are removed when a
 * same-label category on the other side has a local change.
 */
private void buildDeleteCategoryActions(RecordView localModel, Vector<SyncRevision> localCategories, RecordView remoteModel, Vector<SyncRevision> remoteCategories) throws IOException {
    // The loop runs backwards because removing the current element shifts only later indices,
    // which have already been visited.
    for (int i = localCategories.size() - 1; i >= 0; i--) {
        SyncRevision sourceCatItem = (SyncRevision) localCategories.elementAt(i);
        SyncRevision nearCatItem = findCategoryById(remoteCategories, sourceCatItem.getChunk10Value());
        if (nearCatItem == null) {
            if (!helper.hasAddVersion(sourceCatItem)) {
                if (!helper.hasLocalChange(sourceCatItem.getChunk10())) {
                    actions.add(new RemoveStep(localModel, sourceCatItem, lastSyncVersion, newVersion, logger));
                    localCategories.remove(sourceCatItem);
                }
                // A category without an add version but with a local change stays in the list for
                // the add pass.
                continue;
            }
            nearCatItem = findMatchingCategory(remoteCategories, sourceCatItem, false);
            if (nearCatItem != null) {
                if (helper.hasLocalChange(nearCatItem.getChunk10())) {
                    actions.add(new RemoveStep(localModel, sourceCatItem, lastSyncVersion, newVersion, logger));
                    localCategories.remove(sourceCatItem);
                }
            }
        }
    }
}

/**
 * Categories still lacking an id counterpart that were added or changed are either linked into the
 * other view or, when a newly added category with the same label exists there, replaced through
 * buildReplaceCategoryAction.
 */
private void buildAddCategoryActions(RecordView localModel, Vector<SyncRevision> localCategories, RecordView remoteModel, Vector<SyncRevision> remoteCategories, IntHolder nextId) throws IOException {
    for (int i = localCategories.size() - 1; i >= 0; i--) {
        SyncRevision sourceCatItem = (SyncRevision) localCategories.elementAt(i);
        SyncRevision nearCatItem = findCategoryById(remoteCategories, sourceCatItem.getChunk10Value());
        if (nearCatItem != null)
            continue;  // counterpart exists, nothing to add
        if (helper.hasAddVersion(sourceCatItem) || helper.hasLocalChange(sourceCatItem.getChunk10())) {
            SyncRevision addedCatItem = findMatchingCategory(remoteCategories, sourceCatItem, true);
            if (addedCatItem == null) {
                // The remoteModel parameter is the other view, whichever side that is in this
                // call.
                actions.add(new CategoryLinkStep(remoteModel, sourceCatItem, lastSyncVersion, newVersion, logger));
            }
            else {
                buildReplaceCategoryAction(localModel, sourceCatItem, remoteModel,  addedCatItem);
                remoteCategories.remove(addedCatItem);
            }
            // Taking the handled category out keeps the modify pass, which throws on a missing
            // counterpart, from meeting it.
            localCategories.remove(sourceCatItem);
        }
    }
}

/**
 * Absent chunks never conflict, and neither does a change on one side only. When both sides
 * changed to equal values, both are stamped with newVersion and the pair is not a conflict.
 * Differing values, or chunks that are not both StringChunk or both IntChunk, count as a conflict.
 */
private boolean chunksConflict(Chunk chunk1, Chunk chunk2) throws IOException {
    if (chunk1.isDetached() || chunk2.isDetached()) {
        return false;
    }
    boolean chunk1Modified = helper.hasLocalChange(chunk1);
    boolean chunk2Modified = helper.hasLocalChange(chunk2);
    if (chunk1Modified && chunk2Modified) {
        boolean match = false;
        if ((chunk1 instanceof StringChunk) && (chunk2 instanceof StringChunk)) {
            match = (((StringChunk)chunk1).readText()).equals((((StringChunk)chunk2)).readText());
        }
        else if ((chunk1 instanceof IntChunk) && (chunk2 instanceof IntChunk)) {
            match = (((IntChunk)chunk1).readValue() == ((IntChunk)chunk2).readValue());
        }
        if (match) {
            chunk1.writeInt(newVersion);
            chunk2.writeInt(newVersion);
            return false;
        }
        return true;
    }
    return false;
}

/**
 * A revision of 0 counts as new; otherwise only revisions strictly inside the window do. For
 * example, with lastSyncVersion 5 and newVersion 10, revision 7 is new, while 5 and 10 are not.
 */
private boolean isCardNewSinceSync(SyncSettings leaf) throws IOException {
    int version = leaf.getRevision();
    if (version == 0)
        return true;
    if (version <= lastSyncVersion || version >= newVersion) {
        return false;
    }
    return true;
}

private void initState() throws IOException {
    // resyncAll runs before the versions and helper exist; the methods it calls use neither.
    loadSyncState();
    if (state.fullSync) {
        resyncAll();
    }
    lastSyncVersion = state.lastSyncCount;
    // Values above every stamp either model holds are taken as this run's version. For example,
    // sync counts of 7 locally and 9 remotely give newVersion 10. With no actions, syncModels may
    // lower it back to 9 before stamping.
    newVersion = Math.max(state.localSyncCount, state.remoteSyncCount) + 1;
    syncMode = state.fullSync ? 1 : 2;
    if (syncMode == 1) {
        logger.log(3, "First time sync detected - resynchronizing");
    }
    // construct the merge helper
    helper = new NoOpMergeStep(this, lastSyncVersion, newVersion, logger);
}

/**
 * Only local cards are reassigned: each one whose GUID also appears among the remote cards of the
 * same type gets a fresh GUID, copied to its first child.
 */
private void resolveDuplicateGuids(int type1) throws IOException {
    // used in resyncing to resolve duplicate GUIDs by reassigning one of them
    int counter = 0;
    Vector<SyncSettings> cards1 = localModel.getEntriesByType(type1);
    Vector<SyncSettings> cards2 = remoteModel.getEntriesByType(type1);
    for (int i = 0; i < cards1.size(); i++) {
        SyncSettings newCard = (SyncSettings)cards1.elementAt(i);
        SyncSettings existingCard = findCardByGuid(cards2, newCard.getValue());
        if (existingCard != null) {
            SyncSettings original = (SyncSettings)cards1.elementAt(i);
            SyncContent description = (SyncContent)localModel.getFirstChild(original);
            original.setValue(Guid.newGuid());
            description.setValue(original.getValue());
            counter++;
        }
    }
    if (counter > 0) {
        logger.logMessage(3, "Identified %d duplicate card GUID(s) in resync()", counter);
    }
}

/**
 * Merges the Chunk17 of both cards. A side missing it gets one created and stamped with
 * newVersion, then the source takes the target's contents and is stamped again.
 */
private void mergeCardChunks(SyncSettings source, SyncSettings target) throws IOException {
    Chunk chunk1 = source.getChunk17();
    Chunk chunk2 = target.getChunk17();
    if (chunk1.isDetached() && chunk2.isDetached()) {
        return;
    }
    if (chunk1.isDetached()) {
        chunk1 = source.createSyncChunk(chunk1);
        chunk1.writeInt(newVersion);
    }
    if (chunk2.isDetached()) {
        chunk2 = target.createSyncChunk(chunk2);
        chunk2.writeInt(newVersion);
    }
    // The stamp is written after copyFrom so the copied data does not overwrite this run's
    // version.
    chunk1.copyFrom(chunk2);
    chunk1.writeInt(newVersion);
}

/**
 * Contents are paired by index, so the second list must be at least as long as the first. Callers
 * reach this only after findMatchingCard has found equal descendant counts.
 */
private void mergeCardContents(RecordView localModel, SyncSettings localCard, RecordView remoteModel, SyncSettings remoteCard) throws IOException {
    // match up chunks of the contents
    Vector<SyncGroup> contents1 = localModel.getDescendants(localCard);
    Vector<SyncGroup> contents2 = remoteModel.getDescendants(remoteCard);
    for (int i = 0; i < contents1.size(); i++) {
        SyncCounters content1 = (SyncCounters)contents1.elementAt(i);
        SyncCounters content2 = (SyncCounters)contents2.elementAt(i);
        matchupChunkMetadata(content1, content1.getChunk2(), content2, content2.getChunk2());
        matchupChunkMetadata(content1, content1.getChunk3(), content2, content2.getChunk3());
        matchupChunkMetadata(content1, content1.getChunk19(), content2, content2.getChunk19());
        matchupChunkMetadata(content1, content1.getChunk14(), content2, content2.getChunk14());
    }
    // match up chunks of the details
    SyncFlags flags1 = localModel.getFirstDetail(localCard);
    SyncFlags flags2 = remoteModel.getFirstDetail(remoteCard);
    matchupChunkMetadata(flags1, flags1.getChunk9(), flags2, flags2.getChunk9());
    // match up chunks of the child content
    SyncContent elements1 = localModel.getFirstChild(localCard);
    SyncContent elements2 = remoteModel.getFirstChild(remoteCard);
    matchupChunkMetadata(elements1, elements1.getChunk4(), elements2, elements2.getChunk4());
    //match up chunks for card
    matchupChunkMetadata(localCard, localCard.getChunk11(), remoteCard, remoteCard.getChunk11());
}

/**
 * Used in mode 1 for every card. A content match is merged at once; otherwise the card is queued
 * as a copy into the other view.
 */
private void buildResyncCardAction(RecordView localModel, SyncSettings localCard, RecordView remoteModel, Vector<SyncSettings> remoteCards) throws IOException {
        // match by content only, ignoring the guid
        SyncSettings matchingCard = findMatchingCard(remoteCards, remoteModel, localCard, localModel, false);
        // resolveDuplicateGuids has already moved local cards off any GUID found remotely, so a
        // GUID hit here raises SyncMessageException. A null candidate list skips both this check
        // and the content match.
        if (findCardByGuid(remoteCards, localCard.getValue()) != null) {
            // a card with the same guid must not exist on the other side
            throw new SyncMessageException("Non-Unique GUID detected in resync");
        }
        if (matchingCard == null) {
            // no matching card, so build an action to copy the card
            CardLinkStep step = new CardLinkStep(localCard, localModel, remoteModel, lastSyncVersion, newVersion, logger);
            actions.add(step);
        }
        else {
            // matching card, so merge the matching card
            mergeCardMetadata(localModel, localCard, remoteModel, matchingCard);
            remoteCards.remove(matchingCard);
        }
}

/**
 * Expects the earlier passes to have left only categories with an id counterpart, and throws
 * otherwise. The changed side's category goes first in the LabelSyncStep; since matchupCategories
 * passes the remote list here, a change on both sides puts the remote category first.
 */
private void buildModifyCategoryActions(RecordView localModel, Vector<SyncRevision> localCategories, RecordView remoteModel, Vector<SyncRevision> remoteCategories, IntHolder nextId) throws IOException {
    for (int i = localCategories.size() - 1; i >= 0; i--) {
        SyncRevision sourceCatItem = (SyncRevision) localCategories.elementAt(i);
        SyncRevision nearCatItem = findCategoryById(remoteCategories, sourceCatItem.getChunk10Value());
        if (nearCatItem == null) {
            throw new SyncMessageException(
                        "failed to find the counterpart category in buildModifyCategorySyncActions()");
        }
        boolean changedLocal = helper.hasLocalChange(sourceCatItem.getChunk10());
        boolean changedRemote = helper.hasLocalChange(nearCatItem.getChunk10());
        // Pairs unchanged on both sides are left in the lists and get no step.
        if (changedLocal || changedRemote) {
            if (changedLocal && changedRemote) {
                logger.log(3, "Category modified on both sides - remote wins (%s vs %s)", new Object[] {
                        sourceCatItem.getChunk10().readText(), nearCatItem.getChunk10().readText()});
            }
            if (changedLocal) {
                actions.add(new LabelSyncStep(sourceCatItem, nearCatItem, lastSyncVersion, newVersion, logger));
            } else {
                actions.add(new LabelSyncStep(nearCatItem, sourceCatItem, lastSyncVersion, newVersion, logger));
            }
            // Both entries are removed so neither is handled again.
            localCategories.remove(sourceCatItem);
            remoteCategories.remove(nearCatItem);
        }
    }
}

/**
 * Uses the Chunk8 value rather than the revision. A value inside the window counts as modified, -1
 * always counts, and any other value falls back to the card's dirty flag.
 */
private boolean isCardModified(SyncSettings syncCard) throws IOException {
    int version = syncCard.getChunk8Value();
    if (version == -1) {
        logger.logMessage(3, "Negative card version case detected in isCardModified()");
        return true;
    }
    if (version <= lastSyncVersion || version >= newVersion) {
        return syncCard.isDirty();
    }
    return true;
}

/**
 * Categories are matched before cards, and card type 1 before type 2; actions are only queued
 * here, except for the direct merges done while matching.
 */
private void syncModels() throws IOException {
    if (state.fullSync) {
        linkModels(localModel, remoteModel);
    }
    matchupCategories();
    matchupCards(1);
    matchupCards(2);
    // The version is lowered by one only when nothing was queued, neither view needed saving, and
    // at least one counter differs from lastSyncVersion. For example, last 7 with counts 7 and 9
    // gives 10, lowered to 9; counts of 7 and 7 keep 8.
    if (actions.size() == 0 && !state.localDirty && !state.remoteDirty &&
       (state.localSyncCount != lastSyncVersion || state.remoteSyncCount != lastSyncVersion)) {
        newVersion--;
    }
    localModel.setSyncCount(newVersion);
    remoteModel.setSyncCount(newVersion);
    // Each view records the other's key with this version, so the next run skips the full resync
    // and reads lastSyncCount from it.
    localModel.setAttribute(remoteModel.getCurrentKey(), newVersion);
    remoteModel.setAttribute(localModel.getCurrentKey(), newVersion);
}

/**
 * Only local cards of the given type are reset, together with every child record.
 */
private void releaseCards(int type) throws IOException {
    Vector<SyncSettings> cards1 = localModel.getEntriesByType(type);
    for (int i = 0; i < cards1.size(); i++) {
        // reset the state of the card and its child records
        SyncSettings newCard = (SyncSettings)cards1.elementAt(i);
        Vector<SyncGroup> contents1 = localModel.getChildRecords(newCard);
        for (int j = 0; j < contents1.size(); j++) {
            SyncGroup content1 = (SyncGroup)contents1.elementAt(j);
            content1.resetStateAndFlush();
        }
        newCard.resetStateAndFlush();
    }
}

/**
 * matchupCategories calls this with the remote list as localCategories and the local list as
 * remoteCategories. Same-label pairs are merged in place, leftover remote categories are linked
 * into the local view, and leftover local categories into the remote view.
 */
private void matchupRemainingCategories(RecordView remoteModel, Vector<SyncRevision> localCategories, RecordView localModel, Vector<SyncRevision> remoteCategories, IntHolder nextId) throws IOException {
    // merge categories that have the same label on both sides
    for (int i = localCategories.size() - 1; i >= 0; i--) {
        SyncRevision sourceCatItem = (SyncRevision) localCategories.elementAt(i);
        SyncRevision addedCatItem = findMatchingCategory(remoteCategories, sourceCatItem, false);
        if (addedCatItem != null) {
            // The category from the second list absorbs the one from the first.
            mergeCategory(addedCatItem, sourceCatItem);
            localCategories.remove(sourceCatItem);
            remoteCategories.remove(addedCatItem);
        }
    }
    for (int i = 0; i < localCategories.size(); i++) {
        SyncRevision nearCatItem = (SyncRevision) localCategories.elementAt(i);
        actions.add(new CategoryLinkStep(localModel, nearCatItem, lastSyncVersion, newVersion, logger));
    }
    // then copy all remaining categories to the other model
    for (int i = 0; i < remoteCategories.size(); i++) {
        SyncRevision nearCatItem = (SyncRevision) remoteCategories.elementAt(i);
        actions.add(new CategoryLinkStep(remoteModel, nearCatItem, lastSyncVersion, newVersion, logger));
    }
}

/**
 * Checks stop at the first conflict: title Chunk11 first, then detail Chunk9, then content chunks
 * pair by pair.
 */
private boolean isCardConflict(SyncSettings localCard, SyncSettings remoteCard) throws IOException {
    // first compare the titles
    boolean conflict = chunksConflict(localCard.getChunk11(), remoteCard.getChunk11());
    if (!conflict) {
        // then try to identify conflicts by checking the details and contents
        SyncFlags flags1 = localModel.getFirstDetail(localCard);
        SyncFlags flags2 = remoteModel.getFirstDetail(remoteCard);
        conflict = chunksConflict(flags1.getChunk9(), flags2.getChunk9());
        if (!conflict) {
            Vector<SyncGroup> contents1 = localModel.getDescendants(localCard);
            Vector<SyncGroup> contents2 = remoteModel.getDescendants(remoteCard);
            // The loop covers only the shorter list and stops at the first pair where either
            // content has an add version.
            for (int j = 0; j < contents1.size() && j < contents2.size(); j++) {
                SyncCounters content1 = (SyncCounters)contents1.elementAt(j);
                SyncCounters content2 = (SyncCounters)contents2.elementAt(j);
                boolean addedCardBeforeLastSync1 = helper.hasAddVersion(content1);
                boolean addedCardBeforeLastSync2 = helper.hasAddVersion(content2);
                if (addedCardBeforeLastSync1 || addedCardBeforeLastSync2) {
                    break;
                }
                conflict = chunksConflict(content1.getChunk2(), content2.getChunk2());
                if (!conflict) {
                    conflict = chunksConflict(content1.getChunk3(), content2.getChunk3());
                }
                if (!conflict) {
                    conflict = chunksConflict(content1.getChunk14(), content2.getChunk14());
                }
                if (!conflict) {
                    conflict = chunksConflict(content1.getChunk19(), content2.getChunk19());
                }
                if (conflict) {
                    break;
                }
            }
        }
    }
    return conflict;
}

/**
 * The count is read once; steps run in the order they were queued.
 */
private void applyActions() throws IOException {
    int count = actions.size();
    for (int i = 0; i < count; i++) {
        progress.execute();
        actions.elementAt(i).execute();
    }
}

/**
 * The remote view's sort flags are set before either view is committed, and only views with
 * pending changes are written.
 */
private void finishSync() throws IOException {
    // set sort-flags on remote before committing
    remoteModel.setSortFlags();
    // save all pending changes in both models
    localModel.commitIfDirty();
    remoteModel.commitIfDirty();
}

/**
 * set up the pair of models to synchronize
 */
public void initialize(Database localDb, Database remoteDb, Logger logger, SyncAction progress) {
    // Must be called before sync: it binds table 1 of the local database and table 2 of the remote
    // one, and starts with an empty action list.
    localModel = localDb.getTable(1);
    remoteModel = remoteDb.getTable(2);
    this.progress = progress;
    actions = new Vector<SyncStep>(0);
    this.logger = logger;
}

private void matchupCategories() throws IOException {
    Vector<SyncRevision> localCategories = localModel.getFilters();
    Vector<SyncRevision> remoteCategories = remoteModel.getFilters();
    // One IntHolder, seeded with the larger of the two sides' helper.computeNextId values, is
    // handed to every category on both sides.
    IntHolder nextId = new IntHolder(Math.max(helper.computeNextId(localCategories),
                            helper.computeNextId(remoteCategories)));
    // pass the shared id counter to every category
    Enumeration<SyncRevision> fevents = localCategories.elements();
    while (fevents.hasMoreElements()) {
        fevents.nextElement().writeRecord(nextId);
    }
    fevents = remoteCategories.elements();
    while (fevents.hasMoreElements()) {
        fevents.nextElement().writeRecord(nextId);
    }
    // Mode 1 pairs categories by label only; mode 2 runs the id-based passes.
    if (syncMode == 1) {
        matchupRemainingCategories(remoteModel, remoteCategories, localModel, localCategories, nextId);
    }
    else {
        // Delete passes run before add passes, and both before the modify pass, each on the remote
        // list first; each pass removes what it handles from the lists.
        buildDeleteCategoryActions(remoteModel, remoteCategories, localModel, localCategories);
        buildDeleteCategoryActions(localModel, localCategories, remoteModel, remoteCategories);
        buildAddCategoryActions(remoteModel, remoteCategories, localModel, localCategories, nextId);
        buildAddCategoryActions(localModel, localCategories, remoteModel, remoteCategories, nextId);
        buildModifyCategoryActions(remoteModel, remoteCategories, localModel, localCategories, nextId);
    }
}

private void loadSyncState() throws IOException {
    // A fresh state object per run; fields left unset, such as lastSyncCount on a full sync, keep
    // their initial value.
    state = new ChunkState();
    // The dirty flags of both models feed the version decision at the end of syncModels.
    state.localDirty = localModel.needsSave();
    state.remoteDirty = remoteModel.needsSave();
    state.fullSync = needsFullSync();
    if (!state.fullSync) {
        // lastSyncCount is read only when both models already hold each other's key attribute.
        state.lastSyncCount = localModel.getAttributeValue(remoteModel.getCurrentKey());
    }
    // Both counters are read in either mode and later feed newVersion and the lowering check in
    // syncModels.
    state.localSyncCount = localModel.getSyncCount();
    state.remoteSyncCount = remoteModel.getSyncCount();
}

/**
 * True when either view lacks an attribute under the other view's current key, which is what
 * syncModels writes at the end of a run.
 */
private boolean needsFullSync() throws IOException {
    // if either model has no attribute for the other model
    if (!localModel.hasAttribute(remoteModel.getCurrentKey()) ||
            !remoteModel.hasAttribute(localModel.getCurrentKey())) {
        return true;
    }
    return false;
}

/**
 * Duplicate GUIDs are resolved for both card types before any card or category state is reset.
 */
private void resyncAll() throws IOException {
    // resolve duplicate guids if any exist
    resolveDuplicateGuids(1);
    resolveDuplicateGuids(2);
    releaseCards(1);
    releaseCards(2);
    releaseCategories();
}

/**
 * Only local categories are reset and flushed.
 */
private void releaseCategories() throws IOException {
    // reset the state of all local categories
    Vector<SyncRevision> categories = localModel.getFilters();
    for (int i = 0; i < categories.size(); i++) {
        SyncRevision nextCatItem = (SyncRevision)categories.elementAt(i);
        nextCatItem.resetStateAndFlush();
    }
}

/**
 * The order matters: initState fixes the mode and versions, syncModels matches and queues,
 * applyActions runs the queue, and finishSync commits.
 */
public void sync() throws IOException {
    initState();
    syncModels();
    applyActions();
    finishSync();
}

}
