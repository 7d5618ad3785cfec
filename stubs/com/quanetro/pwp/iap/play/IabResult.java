/*
 * Part of the stand-in for the in-app billing v3 helper (see IabHelper): the outcome of a billing
 * operation, a response code (0 is success) and its message.
 */
package com.quanetro.pwp.iap.play;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
