/*
 * Forwards errors and extra context to Sentry's static API, so every instance reports into the
 * same global Sentry state.
 */
package fi.melrivia.uutisvahti;

import io.sentry.Sentry;

/**
 * Hands errors and their context to Sentry, which the app's JavaScript initialises with its DSN.
 */
public class ErrorReporter {
    public void captureException(Throwable throwable) {
        Sentry.captureException(throwable);
    }

    public void setExtra(String key, String value) {
        Sentry.setExtra(key, value);
    }

    public void report(Throwable throwable) {
        captureException(throwable);
    }
}
