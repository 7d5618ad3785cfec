/*
 * Receives a dialog answer and whether the don't-ask-again box was ticked.
 */
package com.quanetro.pwp.ui.fragment;

public interface ChoiceListener
{

    void onChoice(int result, boolean dontAskAgain);
}
