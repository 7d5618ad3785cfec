package com.quanetro.pwp.card;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.SyncListener;

import java.util.ArrayList;

/**
 * Interface for accessing and manipulating the card store.
 */
public interface CardStore {
    /**
     * Reports the result only through its FailureCallback, while validatePassword returns the
     * check as a boolean.
     */
    void restoreBackup(String backupName, String password, FailureCallback failureCallback);
    boolean validatePassword(String password, String filePath);
    AccountInfo getCloudInfo();
    AccountInfo setCloudInfo(String email, String syncId);
    void startSync(SyncListener syncListener);

    void saveCard(Card card);
    Card getCard(Guid guid);
    void changePassword(String password);
    Card newCardFrom(Guid template);
    void deleteCard(Guid guid);
    void deleteTemplate(Guid guid);

    void deleteCategory(Category cat);
    void unlock(String password);
    ArrayList<Category> getCategories();
    void renameCategory(Category cat);
    String[] getBackupNames();
    boolean validatePassword(String password);
    /**
     * Categories are added by name, but renamed and deleted by object.
     */
    Category addCategory(String name);

    String getLogPath();
    boolean databaseExists();
    boolean isLocked();
    ArrayList<Card> getCards();
    ArrayList<Card> getTemplates();

    void cancelSync();
    void clearLog();
    void resetSync();
    void wipe();
    void lock();
    void clearBackups();
}
