/*
 * Callback that reports when work starts or stops being busy.
 */
package com.quanetro.pwp.ui.activity;

interface BusyListener
{
    void onBusyChanged(final boolean busy);
}
