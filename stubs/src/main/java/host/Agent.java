/*
 * Host stand-in (stubs/): the Java agent that plays the phone's firmware. Not part of the program.
 */
package host;

import static net.bytebuddy.matcher.ElementMatchers.isDeclaredBy;
import static net.bytebuddy.matcher.ElementMatchers.isNative;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;

import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.utility.JavaModule;

import org.microemu.microedition.ImplFactory;

/**
 * Binds every native of a com.ixvano class to its stand-in (see {@link Natives}) and registers
 * the host's connections as the default of the connection framework.
 */
public class Agent {

    public static void premain(String args, Instrumentation inst) {
        System.setProperty("java.awt.headless", "true");
        ImplFactory.registerGCF(ImplFactory.DEFAULT, new Connections());
        new AgentBuilder.Default()
                .with(AgentBuilder.TypeStrategy.Default.REDEFINE)
                .type(nameStartsWith("com.ixvano."))
                .transform(new AgentBuilder.Transformer() {
                    public DynamicType.Builder<?> transform(DynamicType.Builder<?> builder,
                            TypeDescription type, ClassLoader loader, JavaModule module,
                            ProtectionDomain domain) {
                        return builder.method(isNative().and(isDeclaredBy(type)))
                                .intercept(MethodDelegation.to(Natives.class));
                    }
                })
                .installOn(inst);
    }
}
