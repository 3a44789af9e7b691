/*
 * Part of the stand-in mod loader (stubs/): the class loader that applies the mod's mixins with the
 * real Mixin library, as the real loader does. Installed as the system class loader
 * (-Xshare:off -Djava.system.class.loader=net.neoforged.fml.loading.mixin.MixinLoader), it defines
 * the class path's classes itself and runs each through the Mixin transformer.
 */
package net.neoforged.fml.loading.mixin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Loads every class of the class path that is not left to the parent (the JDK, the Mixin library,
 * ASM, Guava, Gson, SLF4J and this package), transformed by the mixins of the configs that the class
 * path's META-INF/neoforge.mods.toml files list ([[mixins]] config). Mixin starts on the first such
 * class, in the SERVER side unless {@code -Dfml.mixin.side=client}.
 */
public final class MixinLoader extends ClassLoader {
    /** The system property that picks the side: "client" applies the configs' client mixins too. */
    public static final String SIDE_PROPERTY = "fml.mixin.side";

    private static final String[] PARENT_FIRST = {
        "java.", "jdk.", "javax.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.", "org.slf4j.", "net.neoforged.fml.loading.mixin."
    };

    static {
        registerAsParallelCapable();
    }

    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    private IMixinTransformer transformer;
    private RuntimeException failure;
    private boolean starting;

    public MixinLoader(ClassLoader parent) {
        super("mixin", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                String path = name.replace('.', '/') + ".class";
                URL url = getParent().getResource(path);
                if (url == null || "jrt".equals(url.getProtocol())) {
                    // Not on the class path (a JDK class, or one Mixin generates): the usual route.
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                IMixinTransformer t = transformer();
                if (t != null) {
                    bytes = t.transformClassBytes(name, name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length, domain(url, path));
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** Classes that Mixin makes up itself (such as the Args subclasses of @ModifyArgs). */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        IMixinTransformer t = transformer();
        byte[] bytes = t == null ? null : t.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The transformer, Mixin being started on the first call; null while it starts. */
    private synchronized IMixinTransformer transformer() {
        if (transformer == null && failure == null && !starting) {
            starting = true;
            try {
                MixinBootstrap.init();
                boolean client = "client".equalsIgnoreCase(System.getProperty(SIDE_PROPERTY));
                MixinEnvironment.getDefaultEnvironment()
                        .setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
                for (URL mods : Collections.list(getParent().getResources("META-INF/neoforge.mods.toml"))) {
                    for (Config mixin : new TomlParser().parse(mods).<List<Config>>getOrElse("mixins", List.of())) {
                        Mixins.addConfiguration(mixin.get("config"));
                    }
                }
                MixinLoaderService service = (MixinLoaderService) MixinService.getService();
                service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
                transformer = service.createTransformer();
            } catch (IOException | RuntimeException | Error e) {
                failure = new IllegalStateException("The mixin loader could not start Mixin", e);
            } finally {
                starting = false;
            }
        }
        if (failure != null) {
            throw failure;
        }
        return transformer;
    }

    /** One protection domain per class path entry, so that classes keep their code source. */
    private ProtectionDomain domain(URL resource, String path) {
        String url = resource.toString();
        String base = url.startsWith("jar:")
                ? url.substring(4, url.lastIndexOf("!/"))
                : url.substring(0, url.length() - path.length());
        return domains.computeIfAbsent(base, b -> {
            try {
                CodeSource source = new CodeSource(URI.create(b).toURL(), (Certificate[]) null);
                return new ProtectionDomain(source, null, this, null);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(b, e);
            }
        });
    }
}
