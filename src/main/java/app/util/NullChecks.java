/*
 * Null-check helpers that throw NullPointerException with a descriptive message and a stack trace
 * cut so it starts at the code that called the check.
 */
package app.util;

import java.util.Arrays;

public class NullChecks {

    public static void checkParameterNotNull(Object value, String parameterName) {
        if (value == null) {
            // The caller is read from a fresh Throwable after trimming: every frame up to the last
            // one inside this class is dropped, so index 0 is the method that passed null.
            StackTraceElement caller = trimStackTrace(new Throwable()).getStackTrace()[0];
            NullPointerException npe = new NullPointerException(
                    "Parameter specified as non-null is null: "
                            + "method " + caller.getClassName() + "." + caller.getMethodName()
                            + ", parameter " + parameterName);
            trimStackTrace(npe);
            throw npe;
        }
    }

    public static <T extends Throwable> T trimStackTrace(T throwable) {
        String thisClassName = NullChecks.class.getName();

        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int stackLength = stackTrace.length;
        // If no frame belongs to this class, -1 keeps the whole trace, since copying then starts
        // at index 0.
        int latestVisibleCall = -1;

        for (int i = 0; i < stackLength; i++) {
            String className = stackTrace[i].getClassName();
            if (thisClassName.equals(className)) {
                latestVisibleCall = i;
            }
        }

        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, latestVisibleCall + 1, stackLength));

        return throwable;
    }

    public static void checkNotNullMessage(Object value, String message) {
        if (value == null) {
            NullPointerException npe = new NullPointerException(message + " must not be null");
            trimStackTrace(npe);
            throw npe;
        }
    }
}
