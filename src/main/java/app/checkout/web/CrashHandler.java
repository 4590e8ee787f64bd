package app.checkout.web;

import android.content.Context;

/**
 * Default uncaught-exception handler that starts a crash report and then passes the exception on
 * to the handler it replaced.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** The default handler if a non-{@link CrashHandler} handler was set. */
    public Thread.UncaughtExceptionHandler defaultHandler;

    /** The current context */
    public Context context;

    public CrashHandler(final Context context, final Thread.UncaughtExceptionHandler handler) {
        this.defaultHandler = handler;
        this.context = context;
    }

    /** Resets the exception handler or the next one to process the exception */
    public static void uninstall() {
        // Only a CrashHandler is swapped out. Any other handler is left in place, so calling this
        // when nothing was installed changes nothing.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // If it's us, replace with the default one.
        if (handler instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) handler).defaultHandler);
        }
    }

    /** Initializes the {@code CrashHandler} for the given context */
    public static void install(final Context context) {
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        // Guard against wrapping ourselves, which would report each crash twice and chain back to
        // a CrashHandler.
        if (!(handler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, handler));
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // Report the crash on a background thread
        new CrashReportThread(this, throwable).start();

        // Crash the activity with the original handler
        if (defaultHandler != null) {
            // With no previous handler, nothing runs after the report thread is started.
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
