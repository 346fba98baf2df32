// Stand-in for FML's mixin loading: a -javaagent that boots the real Mixin, adds the config named by
// the classpath's META-INF/neoforge.mods.toml and weaves each class as the JVM loads it.
package standin.mixin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        try (InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the classpath");
            List<Config> mixins = new TomlParser().parse(in).getOrElse("mixins", List.of());
            for (Config mixin : mixins) Mixins.addConfiguration(mixin.get("config"));
        }
        // The side is always CLIENT, even for a dedicated-server run, while FML sets it from the
        // running dist.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        StandinMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandinMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null) return null;
                String dotted = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM swallows a transformer's exception and loads the class unwoven; a bad
                    // class makes the failure show as a ClassFormatError at the first use instead.
                    System.err.println("Mixin failed on " + dotted + ": " + t);
                    t.printStackTrace();
                    return new byte[] {0};
                }
            }
        });
    }

    private MixinAgent() {}
}
