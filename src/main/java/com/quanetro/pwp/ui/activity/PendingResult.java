/*
 * Holds one captured activity result until DaggerBillingGoogle's onPostResume passes it to the
 * billing helper.
 */
package com.quanetro.pwp.ui.activity;

import android.content.Intent;

class PendingResult
{
    final DaggerBillingGoogle owner;
    int requestCode;
    int resultCode;
    Intent data;

    PendingResult(final DaggerBillingGoogle value)
    {
        owner = value;
    }
}
