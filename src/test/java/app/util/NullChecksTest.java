/*
 * Tests NullChecks. Its messages name the calling class, method and parameter, and its own stack
 * frames are removed so the caller's frame comes first.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class NullChecksTest {

    /**
     * The caller that the message must name. After trimming, its frame must also be the top of the
     * stack trace.
     */
    private static void receive(Object value) {
        NullChecks.checkParameterNotNull(value, "value");
    }

    @Test
    public void checkParameterNotNullNamesItsCaller() {
        NullPointerException npe = assertThrows(NullPointerException.class, () -> receive(null));
        assertEquals("Parameter specified as non-null is null: method app.util.NullChecksTest.receive, parameter value",
                npe.getMessage());
        assertEquals("receive", npe.getStackTrace()[0].getMethodName());
    }

    @Test
    public void checkNotNullMessageThrowsWithTrimmedTrace() {
        NullPointerException npe = assertThrows(NullPointerException.class,
                () -> NullChecks.checkNotNullMessage(null, "x"));
        assertEquals("x must not be null", npe.getMessage());
        // The lambda belongs to this test class, so a top frame from this class shows that the
        // NullChecks frames were removed.
        assertEquals(NullChecksTest.class.getName(), npe.getStackTrace()[0].getClassName());
    }

    @Test
    public void nonNullValuesPass() {
        receive("a");
        NullChecks.checkNotNullMessage("a", "x");
    }

    @Test
    public void trimStackTraceDropsNullChecksFrames() {
        // Two NullChecks frames come before two frames from another class. Trimming leaves just
        // the two foreign frames and returns the same Throwable it changed.
        StackTraceElement own = new StackTraceElement(NullChecks.class.getName(), "f", null, 1);
        StackTraceElement other = new StackTraceElement("a.B", "g", null, 2);
        Throwable throwable = new Throwable();
        throwable.setStackTrace(new StackTraceElement[] {own, own, other, other});
        assertSame(throwable, NullChecks.trimStackTrace(throwable));
        assertEquals(2, throwable.getStackTrace().length);
        assertEquals(other, throwable.getStackTrace()[0]);
    }
}
