package com.quanetro.pwp.model;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.model.events.WeakObserverRegistry;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Passes SyncEngine callbacks to the owning DataModel and the optional SyncListener.
 */
class SyncCallbackAdapter implements OperationListener {
   final DataModel owner;
   final SyncListener listener;
   
   SyncCallbackAdapter(DataModel owner, SyncListener listener) {
      this.owner = owner;
      this.listener = listener;
   }
   
   @Override
   public Vector<String> getWarnings() {
      return owner.passwordHistory;
   }
   
   @Override
   public void onProgress(PasswordHolder holder) {
      if (listener != null) {
         listener.onPasswordRequested(holder);
      }
   }
   
   /**
    * syncWorker is cleared first, so edits are accepted again even if the swap below throws. Only
    * with no error and a returned database does the model adopt that database and password. The
    * flush re-keys every registered Guid equal to a re-keyed card's old one, the merged records'
    * own among them, so the cards are read again from the adopted database after it. The
    * listener learns whether a database came back.
    */
   @Override
   public void onFailure(Database database, ArrayList<Card> records, String password,
                         PWPException error) {
      owner.syncWorker = null;
      if (error == null && database != null) {
         try {
            Database oldDatabase = owner.database;
            owner.database = database;
            owner.database.copyFrom(oldDatabase);
            owner.password = password;
            WeakObserverRegistry.getInstance().flush();
            owner.records = null;
         } catch (Throwable t) {
            owner.logError(t);
            throw new PWPException(t);
         }
      }
      if (listener != null) {
         listener.onSyncError(error, database != null, password);
      }
   }
}
