package com.quanetro.pwp.card;

import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.model.SyncListener;

import java.util.ArrayList;

/**
 * Interface for accessing and manipulating the card store.
 */
public interface CardStore {
    // $<query management
    void authenticate(String login, String password, FailureCallback failureCallback);
    /**
     * Returns the credential check as a boolean, while authenticate returns nothing and reports
     * failure only through its FailureCallback.
     */
    boolean isValidLogin(String login, String password);
    AccountInfo getCurrentQuery();
    AccountInfo query(String pattern, String filter);
    void addAccount(SyncListener syncListener);

    // $<card management
    void saveCard(Card card);
    Card createCard(Guid template);
    void removeCard(String title);
    Card newCardFrom(Guid template);
    void removeTemplate(Guid uid);
    void applyTemplate(Guid uid);

    // $<category management
    void addCategory(Category cat);
    void setDefaultCategory(String title);
    ArrayList<Category> getCategories();
    void removeCategory(Category cat);
    /**
     * Categories are looked up by name here and in hasCategory and findCategory, but removed by
     * object.
     */
    String[] getCategoryNames();
    boolean hasCategory(String categoryName);
    Category findCategory(String name);

    // $<properties
    String getUserId();
    boolean isSynced();
    boolean hasChanges();
    ArrayList<Card> getCards();
    ArrayList<Card> getPendingCards();

    // $<state management
    void sync();
    void logout();
    void flush();
    void reset();
    void refresh();
    void clearChanges();
}
