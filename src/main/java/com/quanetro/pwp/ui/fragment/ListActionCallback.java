/*
 * Declares a two-method callback: a data-change notice and an activity query.
 */
package com.quanetro.pwp.ui.fragment;

public interface ListActionCallback {
    void onDataChanged();

    boolean isActive();
}
