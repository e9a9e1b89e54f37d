/*
 * Entry point that reads launch options from the command line, loads the named application class
 * and starts it once. main accepts any number of "-t n" pairs with n from 0 to 14, where the last
 * pair wins, and treats the first other argument as the class name; arguments after it are
 * ignored. start records the application and the launch type in static fields before calling the
 * application's start method. Any Exception raised while parsing, loading or starting ends the
 * process through IApplication.exit(-1).
 */
package com.ixvano.ui;

class Launcher {

    private static final int DEFAULT_LAUNCH_TYPE = 0;

    /**
     * Set once by start; while it is non-null, any later start call fails with
     * IllegalStateException.
     */
    static IApplication currentApp;
    static int launchType;
    /**
     * When this is set, main prints it instead of the caught exception's stack trace before
     * exiting.
     */
    static Throwable exception;

    static void start(IApplication app, int launch_type) {
        if (currentApp != null)
            throw new com.ixvano.lang.IllegalStateException();
        // currentApp is set before app.start(), so a start call made from inside the application's
        // own start is already rejected.
        currentApp = app;
        launchType = launch_type;
        app.start();
    }

    public static void main(String[] argv) throws Throwable {
        int i = 0;
        int launch_type = DEFAULT_LAUNCH_TYPE;
        Class main = null;
        try {
            for ( ; i < argv.length; i++) {
                if ("-t".equals(argv[i])) {
                    i++;
                    String arg = argv[i];
                    // Only the exact strings "0" to "14" are accepted. Anything else, such as
                    // "015" or "15", stops the launch with a RuntimeException that the catch below
                    // turns into exit(-1).
                    if      ("0".equals(arg))  launch_type = 0;
                    else if ("1".equals(arg))  launch_type = 1;
                    else if ("2".equals(arg))  launch_type = 2;
                    else if ("3".equals(arg))  launch_type = 3;
                    else if ("4".equals(arg))  launch_type = 4;
                    else if ("5".equals(arg))  launch_type = 5;
                    else if ("6".equals(arg))  launch_type = 6;
                    else if ("7".equals(arg))  launch_type = 7;
                    else if ("8".equals(arg))  launch_type = 8;
                    else if ("9".equals(arg))  launch_type = 9;
                    else if ("10".equals(arg)) launch_type = 10;
                    else if ("11".equals(arg)) launch_type = 11;
                    else if ("12".equals(arg)) launch_type = 12;
                    else if ("13".equals(arg)) launch_type = 13;
                    else if ("14".equals(arg)) launch_type = 14;
                    else 
                        throw new RuntimeException("unknown launch type");
                } else {
                    // Whitespace around the class name is trimmed.
                    main = Class.forName(argv[i].trim());
                    break;
                }
            }

            // newInstance creates the object through the class's no-argument constructor.
            Object o = main.newInstance();
            if (o instanceof IApplication) {
                // 起動種別3はMApplicationでのみ許可される
                if (!(o instanceof com.ixvano.ui.MApplication)
                        && launch_type == IApplication.LAUNCHED_AS_CONCIERGE) {
                    throw new RuntimeException("must be MApplication");
                }
                start((IApplication)o, launch_type);
                // Returning here skips the RuntimeException below, which is reached only for
                // classes that are not IApplication.
                return;
            }
            throw new RuntimeException("must be IApplication class");
        } catch (Exception e) {
            if (exception != null) {
                System.err.println(exception);
            } else {
                e.printStackTrace();
            }
            com.ixvano.ui.IApplication.exit(-1);
        }
    }
}
