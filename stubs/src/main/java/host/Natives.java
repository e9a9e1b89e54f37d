/*
 * Host stand-in (stubs/): the dispatcher every native of the program is bound to. Not part of
 * the program.
 */
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.This;

/**
 * Calls the stand-in of a native: native {@code m} of {@code com.ixvano.a.B} is the static
 * method {@code m} of {@code host.a.B} with as many parameters (one more, the receiver, for an
 * instance native). With -Dhost.trace=true each call is printed to standard error.
 */
public class Natives {

    private static final String PREFIX = "com.ixvano.";
    private static final boolean TRACE = Boolean.getBoolean("host.trace");
    private static final Map<Method, Method> bound = new HashMap<Method, Method>();

    @RuntimeType
    public static Object call(@Origin Method m, @AllArguments Object[] args,
            @This(optional = true) Object self) throws Throwable {
        boolean isStatic = Modifier.isStatic(m.getModifiers());
        Object[] all = args;
        if (!isStatic) {
            all = new Object[args.length + 1];
            all[0] = self;
            System.arraycopy(args, 0, all, 1, args.length);
        }
        Method target = find(m, all.length);
        String name = m.getDeclaringClass().getName().substring(PREFIX.length()) + "." + m.getName();
        Object result;
        try {
            result = target.invoke(null, all);
        } catch (InvocationTargetException e) {
            if (TRACE) {
                System.err.println("native " + name + show(all) + " threw " + e.getCause());
            }
            throw e.getCause();
        }
        if (TRACE) {
            System.err.println("native " + name + show(all)
                    + (m.getReturnType() == void.class ? "" : " -> " + show(result)));
        }
        return result;
    }

    private static synchronized Method find(Method m, int count) {
        Method target = bound.get(m);
        if (target == null) {
            String owner = m.getDeclaringClass().getName();
            try {
                Class<?> c = Class.forName("host." + owner.substring(PREFIX.length()));
                for (Method each : c.getDeclaredMethods()) {
                    if (each.getName().equals(m.getName())
                            && each.getParameterTypes().length == count
                            && Modifier.isStatic(each.getModifiers())) {
                        target = each;
                    }
                }
            } catch (ClassNotFoundException e) {
                // no stand-in class: reported below as an unbound native
            }
            if (target == null) {
                if (TRACE) {
                    System.err.println("native " + owner + "." + m.getName() + " has no stand-in");
                }
                throw new UnsatisfiedLinkError(owner + "." + m.getName());
            }
            target.setAccessible(true);
            bound.put(m, target);
        }
        return target;
    }

    private static String show(Object[] args) {
        StringBuilder s = new StringBuilder("(");
        for (int i = 0; i < args.length; i++) {
            s.append(i == 0 ? "" : ", ").append(show(args[i]));
        }
        return s.append(")").toString();
    }

    static String show(Object o) {
        if (o instanceof String) {
            return "\"" + o + "\"";
        } else if (o instanceof Object[]) {
            return Arrays.deepToString((Object[]) o);
        } else if (o instanceof int[]) {
            return Arrays.toString((int[]) o);
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            return b.length > 32 ? "byte[" + b.length + "]" : Arrays.toString(b);
        } else if (o != null && o.getClass().isArray()) {
            return o.getClass().getComponentType().getName() + "[]";
        } else if (o != null && o.getClass().getName().startsWith(PREFIX)) {
            return o.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(o));
        }
        return String.valueOf(o);
    }
}
