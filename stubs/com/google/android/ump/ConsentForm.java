// Stand-in for the consent SDK (com.google.android.ump), which no registry serves: it answers as
// for a user who needs no consent form. Only the members that the app calls.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
