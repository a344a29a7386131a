package ru.ixbevex.Knock;

class BiometricCallback {

    public void onAuthenticationSuccessful() {
    }

    public void onAuthenticationCancelled() {
    }

    public void onAuthenticationHelp(int Help, CharSequence activityTxt) {
    }

    public void onAuthenticationError(int errorCode, CharSequence ErrString) {
    }

    public void onAuthenticationFailed() {
    }
}
