/*
 * Every authentication callback is an empty no-op, so a subclass can override just the events it
 * handles.
 */
package ru.ixbevex.Knock;

class BiometricCallback {

    public void onAuthenticationSuccessful() {
    }

    public void onAuthenticationCancelled() {
    }

    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    public void onAuthenticationFailed() {
    }
}
