/*
 * Stand-in of the game API: the host. boot() loads a mod the way the game does (event
 * subscribers, the @Mod constructor, registration, tags, capabilities; on the client side also the
 * client's registrations, see ClientHost) and starts a server whose
 * levels tick through MinecraftServer.tickServer(). Also finds class-path resources for the rest
 * of the stand-in.
 */
package net.neoforged.fml.loading;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.mixin.MixinLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class StandInLauncher {
    private StandInLauncher() {
    }

    /**
     * Boots the mod on the stand-in, once per JVM, as the side of {@link #dist()}:
     * <ol>
     * <li>makes the mod bus (it takes only IModBusEvent events);</li>
     * <li>registers the static @SubscribeEvent methods of the compiled classes in the mod class's
     * package (on its class-path entry) that carry @EventBusSubscriber for this mod id and the
     * side: on the mod bus for IModBusEvent events, else on NeoForge.EVENT_BUS;</li>
     * <li>constructs the @Mod class with (IEventBus modBus, ModContainer);</li>
     * <li>posts RegisterEvent per registry (blocks, items, then the rest), then reads the tags
     * under data/NAMESPACE/tags/REGISTRY/ on the class path;</li>
     * <li>registers the chest's item capability, then posts RegisterCapabilitiesEvent, then
 * RegisterPayloadHandlersEvent;</li>
     * <li>on the client side, makes the client and posts its registration events (ClientHost.load);</li>
     * <li>makes the server (its overworld; worldDir is created as its folder) and posts
     * ServerStartedEvent.</li>
     * </ol>
     */
    public static MinecraftServer boot(Class<?> modClass, Path worldDir) throws IOException {
        return boot(modClass, worldDir, (dir, modBus) -> new MinecraftServer(dir));
    }

    /** As boot, with the server made by the factory from the world folder and the mod bus (a game test server). */
    public static <S extends MinecraftServer> S boot(Class<?> modClass, Path worldDir, BiFunction<Path, IEventBus, S> factory) throws IOException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        String modId = mod.value();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // The vanilla content registers itself when its classes load.
        List.of(Blocks.AIR, Items.AIR, Fluids.EMPTY, BlockEntityType.CHEST, DataComponents.DYE);

        // Only the classes under the mod class's package on its own class-path entry are scanned,
        // and any path containing /mixin/ is skipped; NeoForge instead finds @EventBusSubscriber
        // classes anywhere in the mod file through its annotation scan data.
        for (Class<?> type : compiledClasses(modClass)) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist())) continue;
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)) continue;
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                // A @SubscribeEvent method that is not static, or that does not take exactly one
                // Event parameter, is skipped silently here. NeoForge's event bus instead rejects
                // such a method with an IllegalArgumentException when the class is registered.
                if (sub == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
                boolean modBusEvent = IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]);
                addListener(modBusEvent ? modBus : NeoForge.EVENT_BUS, method, sub);
            }
        }

        construct(modClass, modBus, new ModContainer());

        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        BuiltInRegistries.REGISTRY.listElements().map(Holder::value).filter(r -> !registries.contains(r)).forEach(registries::add);
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry));
        for (Registry<?> registry : registries) loadTags(registry);

        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // Only the plain chest gets a handler, and it sees only that block entity's own container,
        // so each half of a double chest is separate. NeoForge's own registration also covers the
        // trapped chest and joins a double chest's halves into one inventory.
        capabilities.registerBlock(Capabilities.Item.BLOCK,
                (level, pos, state, be, side) -> be instanceof ChestBlockEntity chest ? new ContainerHandler(chest) : null,
                Blocks.CHEST);
        modBus.post(capabilities);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist() == Dist.CLIENT) ClientHost.load(modBus);

        Files.createDirectories(worldDir);
        S server = factory.apply(worldDir, modBus);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** The side the game runs as: the client when the mixin loader runs the client's mixins (-Dfml.mixin.side=client), else the dedicated server. */
    public static Dist dist() {
        return "client".equalsIgnoreCase(System.getProperty(MixinLoader.SIDE_PROPERTY)) ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    }

    /** The classes compiled so far in the mod class's package (and below), on its class-path entry. */
    private static List<Class<?>> compiledClasses(Class<?> modClass) throws IOException {
        Path entry;
        try {
            entry = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(entry)) {
            Path dir = entry.resolve(prefix);
            try (Stream<Path> files = Files.walk(dir)) {
                files.map(p -> entry.relativize(p).toString().replace(dir.getFileSystem().getSeparator(), "/"))
                        .filter(p -> p.endsWith(".class")).forEach(names::add);
            }
        } else {
            try (JarFile jar = new JarFile(entry.toFile())) {
                jar.stream().map(JarEntry::getName).filter(n -> n.startsWith(prefix) && n.endsWith(".class")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            // mixin classes are applied by the mixin loader, never loaded themselves
            if (name.endsWith("package-info.class") || name.endsWith("module-info.class") || name.contains("/mixin/")) continue;
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, modClass.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IOException("Cannot load " + className, e);
            }
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(IEventBus bus, Method method, SubscribeEvent sub) {
        Class<T> type = (Class<T>) method.getParameterTypes()[0];
        method.setAccessible(true);
        bus.addListener(sub.priority(), sub.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            }
        });
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        try {
            // Only the exact (IEventBus, ModContainer) constructor is tried. NeoForge's loader
            // also accepts a @Mod constructor that takes any of IEventBus, ModContainer and Dist
            // in any order, or no arguments.
            modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass + " with (IEventBus, ModContainer)", e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException r) throw r;
        if (cause instanceof Error e) throw e;
        throw new IllegalStateException(cause);
    }

    /**
     * Reads data/NAMESPACE/tags/REGISTRY/NAME.json files ({"values": ["ns:id", "#ns:other_tag",
     * {"id": "ns:id"}]}); files of one tag add up, and unknown ids are left out.
     */
    private static <T> void loadTags(Registry<T> registry) {
        String folder = "tags/" + registry.key().identifier().getPath() + "/";
        Map<TagKey<T>, List<String>> raw = new LinkedHashMap<>();
        Resources.find("data").forEach((path, open) -> {
            String[] parts = path.split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith(folder) || !parts[2].endsWith(".json")) return;
            String name = parts[2].substring(folder.length(), parts[2].length() - ".json".length());
            TagKey<T> tag = TagKey.create(registry.key(), Identifier.fromNamespaceAndPath(parts[1], name));
            List<String> values = raw.computeIfAbsent(tag, t -> new ArrayList<>());
            // Only "values" is read. "replace" is ignored, so a tag's files always add up, whereas
            // in the game "replace": true drops the entries from earlier packs. An {"id": ...}
            // entry's "required" flag is ignored too.
            if (read(path, open) instanceof Map<?, ?> json && json.get("values") instanceof List<?> list) {
                for (Object value : list) {
                    if (value instanceof Map<?, ?> entry) value = entry.get("id");
                    if (value instanceof String s) values.add(s);
                }
            }
        });
        Map<TagKey<T>, Set<T>> tags = new HashMap<>();
        for (TagKey<T> tag : raw.keySet()) resolve(tag, registry, raw, tags, new HashSet<>());
        registry.bindTags(tags);
    }

    private static <T> Set<T> resolve(TagKey<T> tag, Registry<T> registry, Map<TagKey<T>, List<String>> raw,
                                      Map<TagKey<T>, Set<T>> done, Set<TagKey<T>> visiting) {
        Set<T> members = done.get(tag);
        if (members != null) return members;
        members = new LinkedHashSet<>();
        if (visiting.add(tag)) {
            for (String value : raw.getOrDefault(tag, List.of())) {
                if (value.startsWith("#")) {
                    members.addAll(resolve(TagKey.create(registry.key(), Identifier.parse(value.substring(1))), registry, raw, done, visiting));
                } else {
                    T entry = registry.getValue(Identifier.parse(value));
                    // Here an unknown id is dropped on its own. In the game, a missing id that is
                    // required makes the whole tag fail to load, and an error is logged.
                    if (entry != null) members.add(entry);
                }
            }
        }
        done.put(tag, members);
        return members;
    }

    private static Object read(String path, Resources.Opener open) {
        try (InputStream in = open.open(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Object.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** The chest's item handler: its container's slots, changed inside transactions. */
    private static final class ContainerHandler implements ResourceHandler<ItemResource> {
        private final Container container;
        private final SnapshotJournal<ItemStack[]> journal = new SnapshotJournal<>() {
            @Override
            protected ItemStack[] createSnapshot() {
                ItemStack[] stacks = new ItemStack[container.getContainerSize()];
                for (int i = 0; i < stacks.length; i++) stacks[i] = container.getItem(i).copy();
                return stacks;
            }

            @Override
            protected void revertToSnapshot(ItemStack[] snapshot) {
                for (int i = 0; i < snapshot.length; i++) container.setItem(i, snapshot[i]);
            }

            @Override
            protected void onRootCommit(ItemStack[] originalState) {
                container.setChanged();
            }
        };

        ContainerHandler(Container container) {
            this.container = container;
        }

        @Override
        public int size() {
            return container.getContainerSize();
        }

        @Override
        public ItemResource getResource(int index) {
            return ItemResource.of(container.getItem(index));
        }

        @Override
        public long getAmountAsLong(int index) {
            return container.getItem(index).getCount();
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            return Math.min(container.getMaxStackSize(), resource.isEmpty() ? 99 : resource.getMaxStackSize());
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            return container.canPlaceItem(index, resource.toStack(1));
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
            ItemStack here = container.getItem(index);
            if (!here.isEmpty() && !ItemResource.of(here).equals(resource)) return 0;
            int n = (int) Math.min(amount, getCapacityAsLong(index, resource) - here.getCount());
            if (n <= 0) return 0;
            journal.updateSnapshots(transaction);
            container.setItem(index, resource.toStack(here.getCount() + n));
            return n;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            ItemStack here = container.getItem(index);
            if (resource.isEmpty() || amount <= 0 || here.isEmpty() || !ItemResource.of(here).equals(resource)) return 0;
            int n = Math.min(amount, here.getCount());
            journal.updateSnapshots(transaction);
            container.setItem(index, n == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - n));
            return n;
        }
    }

    /** Class-path resources, for the stand-in's loaders (languages, tags). */
    public static final class Resources {
        private Resources() {
        }

        @FunctionalInterface
        public interface Opener {
            InputStream open() throws IOException;
        }

        /** Every file under the top folder on the class path, by its path ("assets/ns/lang/en_us.json"); the first entry wins. */
        public static Map<String, Opener> find(String top) {
            Map<String, Opener> found = new TreeMap<>();
            try {
                Enumeration<URL> roots = StandInLauncher.class.getClassLoader().getResources(top);
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("file")) {
                        Path dir = Path.of(root.toURI());
                        Path base = dir.getParent();
                        try (Stream<Path> files = Files.walk(dir)) {
                            files.filter(Files::isRegularFile).forEach(p -> found.putIfAbsent(
                                    base.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/"),
                                    () -> Files.newInputStream(p)));
                        }
                    } else if (root.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) root.openConnection();
                        connection.setUseCaches(false);
                        String jarUri = connection.getJarFileURL().toURI().toString();
                        try (JarFile jar = connection.getJarFile()) {
                            jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(top + "/"))
                                    .forEach(e -> found.putIfAbsent(e.getName(),
                                            () -> URI.create("jar:" + jarUri + "!/" + e.getName()).toURL().openStream()));
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot list " + top + " on the class path", e);
            }
            return found;
        }
    }
}
