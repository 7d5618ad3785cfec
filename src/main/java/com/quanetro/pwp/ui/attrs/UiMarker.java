package com.quanetro.pwp.ui.attrs;

//  empty marker class
public final class UiMarker
{
}
