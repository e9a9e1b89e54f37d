/*
 * Runs the runtime in a child JVM from the same Java installation and class path. The command adds
 * the host agent jar, turns tracing on and passes the host directory. The caller's arguments are
 * split into VM options and Launcher arguments. The input is written to the child's standard input
 * and closed. Standard output and standard error are drained on separate threads until both end.
 * The exit code and both texts are kept in an immutable result.
 */
package com.ixvano.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the runtime in its own VM as a user does (the host agent, Launcher and the arguments),
 * types the input on the host's standard input, and keeps what came back.
 */
public final class Phone {

    /**
     * The child's exit status, all of its standard output, and all of its standard error.
     */
    public final int exit;
    public final String out;
    public final String trace;

    private Phone(int exit, String out, String trace) {
        this.exit = exit;
        this.out = out;
        this.trace = trace;
    }

    /** Arguments that start with -D are the VM's (e.g. -Dhost.set.KEY=VALUE), the rest Launcher's. */
    public static Phone run(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // Uses the java binary of the running JRE, so the child matches the test's runtime.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Resolved against the working directory, so tests have to run from a sibling of the stubs
        // module.
        cmd.add("-javaagent:" + new File("../stubs/target/host-agent.jar").getAbsolutePath());
        cmd.add("-Dhost.trace=true");
        cmd.add("-Dhost.dir=" + System.getProperty("host.dir"));
        List<String> rest = new ArrayList<String>();
        for (String a : args) {
            (a.startsWith("-D") ? cmd : rest).add(a);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("com.ixvano.ui.Launcher");
        cmd.addAll(rest);
        Process p = new ProcessBuilder(cmd).start();
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes());
        // Closing the pipe gives the child end of input after the typed text. getBytes uses the
        // platform charset.
        in.close();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard error is drained on its own thread while standard output is copied. Reading
        // both at once keeps the child from blocking on a full pipe.
        Thread t = copy(p.getErrorStream(), err);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(p.getInputStream(), out).join();
        t.join();
        // waitFor comes after both copies have reached end of stream, so the texts are complete.
        return new Phone(p.waitFor(), out.toString(), err.toString());
    }

    private static Thread copy(final InputStream from, final OutputStream to) {
        // Copies until read returns -1 at end of stream. An I/O failure is rethrown inside this
        // thread and ends only the copy, so join still returns.
        Thread t = new Thread() {
            public void run() {
                try {
                    byte[] b = new byte[4096];
                    for (int n; (n = from.read(b)) > 0; ) {
                        to.write(b, 0, n);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }
}
