/*
 * Abstract subclass of BaseFragment that declares no members of its own.
 */
package com.quanetro.pwp.ui.fragment;

public abstract class BaseCardFragment extends BaseFragment {

}
