/*
 * Declares callbacks for a refresh and for passing in an edit-field view and a detail view.
 */
package com.quanetro.pwp.ui.fragment;

import android.view.View;

import com.quanetro.pwp.ui.components.EditFieldView;

public interface ListCallbacks
{

    public void onRefresh();

    public void setOnItemSelected(EditFieldView view);

    public void setDetailView(View view);
}
