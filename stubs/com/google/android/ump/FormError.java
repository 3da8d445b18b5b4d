// Stand-in for the consent SDK (com.google.android.ump), which no registry serves: it answers as
// for a user who needs no consent form. Only the members that the app calls.
package com.google.android.ump;

public final class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
