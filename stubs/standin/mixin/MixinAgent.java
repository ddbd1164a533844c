// Stand-in start: boots the real Mixin library as the host would and passes every loaded class through its transformer.
package standin.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {

    private static final String[] SKIPPED = {
        "standin/", "org/spongepowered/", "org/objectweb/",
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
    };

    private static final Pattern CONFIG_LINE = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws IOException {
        MixinBootstrap.init();
        Set<String> configs = configsFromModsToml();
        if (configs.isEmpty()) {
            return;
        }
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        // The side is fixed to the client, so mixins meant only for the dedicated server do not
        // apply.
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        StandinMixinService.gotoPhase(Phase.DEFAULT);
        IMixinTransformer transformer = service.transformerFactory().createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (name == null || skipped(name)) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    for (String mixin : service.takeApplied(dotted)) {
                        System.out.println("[standin-mixin] applied " + mixin + " to " + dotted);
                    }
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM drops exceptions thrown here without a word; show them.
                    System.err.println("[standin-mixin] failed to transform " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Config names from every [[mixins]] table of every META-INF/neoforge.mods.toml on the class path. */
    private static Set<String> configsFromModsToml() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                // The file is read line by line rather than parsed as TOML, so only a
                // double-quoted config = "..." line inside a [[mixins]] table counts. A config
                // given with single quotes, in an inline table or split over lines is missed.
                for (String line; (line = in.readLine()) != null; ) {
                    String trimmed = line.trim();
                    if (trimmed.startsWith("[")) {
                        inMixins = trimmed.replace(" ", "").equals("[[mixins]]");
                        continue;
                    }
                    Matcher m = CONFIG_LINE.matcher(line);
                    if (inMixins && m.find()) {
                        configs.add(m.group(1));
                    }
                }
            }
        }
        return configs;
    }
}
