// The host's loading part (not Forge's real launcher): a java agent that applies the mod's mixins as classes load.
package host.agent;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.ext.Extensions;
import org.spongepowered.asm.mixin.transformer.ext.IExtension;
import org.spongepowered.asm.mixin.transformer.ext.ITargetClassContext;

public final class MixinAgent {
    // Forge reads this name from the mod jar's manifest (MixinConfigs); tests run from classes, so it is fixed here.
    public static final String CONFIG = "betterbelts.mixins.json";
    /**
     * A mixin whose target lies outside these prefixes is never applied here, while Forge's loader
     * passes every game class through Mixin.
     */
    private static final String[] PACKAGES = {"net/minecraft/", "com/mojang/", "com/simibubi/", "net/createmod/",
            "dev/engine_room/", "net/minecraftforge/", "create/betterbelts/"};

    private static final Map<String, List<String>> APPLIED = new LinkedHashMap<>();
    private static final List<String> ERRORS = new ArrayList<>();
    private static final List<Config> CONFIGS = new ArrayList<>();
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        if (ClassLoader.getSystemResource(CONFIG) != null) Mixins.addConfiguration(CONFIG);
        CONFIGS.addAll(Mixins.getConfigs());
        HostMixinService.phaseConsumer.accept(Phase.INIT);
        HostMixinService.phaseConsumer.accept(Phase.DEFAULT);
        // The side is always client, so mixins meant only for the server side never apply; under
        // Forge the side follows the running distribution.
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        transformer = HostMixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        ((Extensions) transformer.getExtensions()).add(new AppliedMixins());
        // The JVM swallows what a transformer throws and loads the class unmixed: any recorded error fails the run.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!errors().isEmpty()) {
                System.err.println("Mixin errors: " + errors());
                Runtime.getRuntime().halt(1);
            }
        }));
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return loader == null || redefined != null || !inPackages(name) ? null : applyMixins(name.replace('/', '.'), bytes);
            }
        });
    }

    private static boolean inPackages(String name) {
        for (String prefix : PACKAGES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    private static byte[] applyMixins(String name, byte[] bytes) {
        try {
            return transformer.transformClassBytes(name, name, bytes);
        } catch (Throwable t) {
            recordError(name, t);
            return null;
        }
    }

    static void recordError(String name, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) cause = cause.getCause();
        synchronized (ERRORS) {
            ERRORS.add(name + ": " + cause);
        }
        System.err.println("Mixin error while loading " + name + ":");
        t.printStackTrace();
    }

    // Target class name -> names of the mixin classes applied to it, in the order the targets loaded.
    public static Map<String, List<String>> appliedMixins() {
        synchronized (APPLIED) {
            return new LinkedHashMap<>(APPLIED);
        }
    }

    public static List<String> errors() {
        synchronized (ERRORS) {
            return List.copyOf(ERRORS);
        }
    }

    // Every class that a mixin of the added configs targets (for this side), sorted.
    public static List<String> targets() {
        if (Mixins.getUnvisitedCount() > 0) {
            // Mixin reads its configs when it first transforms a class; pass it one that no mixin targets.
            try (InputStream in = MixinAgent.class.getResourceAsStream("MixinAgent.class")) {
                transformer.transformClassBytes(MixinAgent.class.getName(), MixinAgent.class.getName(), in.readAllBytes());
            } catch (Exception e) {
                recordError(MixinAgent.class.getName(), e);
            }
        }
        TreeSet<String> targets = new TreeSet<>();
        for (Config config : CONFIGS) {
            for (String target : config.getConfig().getTargets()) targets.add(target.replace('/', '.'));
        }
        return List.copyOf(targets);
    }

    // Records, after Mixin applied mixins to a class, the mixins whose merged methods the class now carries.
    private static class AppliedMixins implements IExtension {
        @Override
        public boolean checkActive(MixinEnvironment environment) {
            return true;
        }

        @Override
        public void preApply(ITargetClassContext context) {
        }

        @Override
        public void postApply(ITargetClassContext context) {
            ClassNode node = context.getClassNode();
            TreeSet<String> mixins = new TreeSet<>();
            for (MethodNode method : node.methods) {
                for (List<AnnotationNode> annotations : List.of(nonNull(method.visibleAnnotations), nonNull(method.invisibleAnnotations))) {
                    for (AnnotationNode annotation : annotations) {
                        if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) {
                            mixins.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1));
                        }
                    }
                }
            }
            synchronized (APPLIED) {
                APPLIED.put(node.name.replace('/', '.'), List.copyOf(mixins));
            }
        }

        private static List<AnnotationNode> nonNull(List<AnnotationNode> list) {
            return list != null ? list : List.of();
        }

        @Override
        public void export(MixinEnvironment environment, String name, boolean force, ClassNode node) {
        }
    }
}
