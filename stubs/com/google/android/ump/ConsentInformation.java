// Stand-in for the consent SDK (com.google.android.ump), which no registry serves: it answers as
// for a user who needs no consent form. Only the members that the app calls.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {

    private boolean canRequestAds;

    ConsentInformation() {
    }

    /** The update always succeeds; from then on ads may be requested. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        canRequestAds = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
