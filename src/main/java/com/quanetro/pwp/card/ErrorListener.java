/*
 * Callback that receives an error message together with its Throwable.
 */
package com.quanetro.pwp.card;

public interface ErrorListener {
    void onError(String errorMessage, Throwable ex);
}
