package com.zenlavex.toolbox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test public void t() throws Exception {
        final java.io.PrintStream o = System.out;
        final int[] n = {0};
        java.io.PrintStream spy = new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) { o.write(b); }
            public void write(byte[] b, int off, int len) { String x = new String(b, off, len); if (x.contains("Invalid") && n[0]++ < 2) { for (StackTraceElement e : new Throwable().getStackTrace()) o.println("  @" + e); } o.write(b, off, len); }
        }, true);
        System.setOut(spy); System.setErr(spy);
        Host.openFolders(RuntimeEnvironment.getApplication());
    }
}
