package com.quanetro.pwp.card;

/**
 * Signals an error without specifying any additional information.
 */
public interface FailureCallback {
    /**
     * Only the throwable is passed; the callback gets no other detail.
     */
    void onFailure(Throwable ex);
}
