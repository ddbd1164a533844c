// Stand-in start: loads this jar's mods as NeoForge would (mod buses, @EventBusSubscriber classes, registration events).
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoading {
    public static final Set<String> MOD_IDS = Set.of("vco_hunter_patrols", "vco_hunter_raids");
    /** The start runs as the integrated client. */
    public static final Dist DIST = Dist.CLIENT;
    private static final String MOD_PACKAGE = "co/ralsaren";

    /** The game's and the other mods' content, registered before this jar's mods load, as the host does. */
    private static final List<String> HOST_CONTENT = List.of(
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
            "de.teamlapen.vampirism.api.VReference", "de.teamlapen.vampirism.core.ModBlocks", "de.teamlapen.vampirism.core.ModItems",
            "de.teamlapen.vampirism.core.ModEffects", "de.teamlapen.vampirism.core.ModEntities",
            "de.teamlapen.werewolves.api.WReference", "de.teamlapen.werewolves.core.ModEffects", "de.teamlapen.werewolves.core.ModEntities",
            "de.teamlapen.werewolves.core.ModItems");

    /** The other mods' client content (their entity renderers), registered before this jar's, as the client does. */
    private static final List<String> HOST_CLIENT_CONTENT = List.of("de.teamlapen.werewolves.client.core.ModEntitiesRender");

    private static ModLoading loaded;

    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final List<Class<?>> subscribers = new ArrayList<>();

    private ModLoading() {
    }

    /** Loads the mods once per JVM, as the host does, and prints what it did. */
    public static synchronized ModLoading load(PrintStream out) {
        if (loaded == null) {
            loaded = new ModLoading();
            loaded.run(out);
        }
        return loaded;
    }

    public Map<String, IEventBus> modBuses() {
        return modBuses;
    }

    public List<Class<?>> subscribers() {
        return subscribers;
    }

    private void run(PrintStream out) {
        for (String name : HOST_CONTENT) {
            try {
                Class.forName(name, true, ModLoading.class.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException("Missing host content " + name, exception);
            }
        }
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                construct(type, mod.value(), out);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // NeoForge ties an @EventBusSubscriber that names no modid to the mod whose file holds
            // the class, but here the modid must be one of MOD_IDS, so such a class is skipped.
            if (subscriber == null || !MOD_IDS.contains(subscriber.modid()) || !List.of(subscriber.value()).contains(DIST)) {
                continue;
            }
            IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBuses.get(subscriber.modid()) : NeoForge.EVENT_BUS;
            bus.register(type);
            subscribers.add(type);
        }
        out.println("Registered " + subscribers.size() + " @EventBusSubscriber classes");
        for (Registry<?> registry : BuiltInRegistries.all()) {
            postOnModBuses(new RegisterEvent(registry.key(), registry));
        }
        postOnModBuses(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        postOnModBuses(new RegisterSpawnPlacementsEvent());
        postOnModBuses(new RegisterPayloadHandlersEvent());
        for (Registry<?> registry : BuiltInRegistries.all()) {
            Set<String> ours = registry.keySet().stream().filter(id -> MOD_IDS.contains(id.getNamespace()))
                    .map(Object::toString).collect(Collectors.toCollection(TreeSet::new));
            if (!ours.isEmpty()) {
                out.println("Registry " + registry.key().location() + ": " + String.join(", ", ours));
            }
        }
        out.println("Entity attributes: " + names(DefaultAttributes.SUPPLIERS.keySet()));
        List<EntityType<?>> placed = new ArrayList<>();
        BuiltInRegistries.ENTITY_TYPE.forEach(type -> {
            if (SpawnPlacements.get(type) != null) {
                placed.add(type);
            }
        });
        out.println("Spawn placements: " + names(placed));
        out.println("Payloads to the client: " + names(PayloadRegistrar.TO_CLIENT.keySet()));
        loadClient(out);
    }

    /**
     * The client side, as the integrated client starts: the renderers registered, made (each layer
     * added to them after) and handed to the client's dispatcher, then the menu screens.
     */
    private void loadClient(PrintStream out) {
        for (String name : HOST_CLIENT_CONTENT) {
            try {
                Class.forName(name, true, ModLoading.class.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException("Missing host client content " + name, exception);
            }
        }
        postOnModBuses(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(dispatcher.getItemInHandRenderer());
        dispatcher.renderers = EntityRenderers.createEntityRenderers(context);
        postOnModBuses(new EntityRenderersEvent.AddLayers(dispatcher.renderers, context));
        postOnModBuses(new RegisterMenuScreensEvent());
        List<String> renderers = new ArrayList<>();
        dispatcher.renderers.forEach((type, renderer) -> renderers.add(BuiltInRegistries.ENTITY_TYPE.getKey(type) + ": " + renderer));
        renderers.sort(null);
        out.println("Entity renderers (client): " + String.join(", ", renderers));
        out.println("Menu screens (client): " + names(MenuScreens.registered().stream().map(BuiltInRegistries.MENU::getKey).toList()));
    }

    private void construct(Class<?> type, String modId, PrintStream out) {
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        modBuses.put(modId, bus);
        try {
            // NeoForge's mod container also accepts other constructor shapes (no arguments, or a
            // Dist among the parameters), but here only a public (IEventBus, ModContainer)
            // constructor is looked up, and any other shape ends in the IllegalStateException
            // below.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, new ModContainer(modId));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct mod " + modId, exception);
        }
        out.println("Constructed mod " + modId + " (" + type.getName() + ")");
    }

    private void postOnModBuses(Event event) {
        for (IEventBus bus : modBuses.values()) {
            bus.post(event);
        }
    }

    private static String names(Iterable<?> types) {
        List<String> names = new ArrayList<>();
        types.forEach(type -> names.add(String.valueOf(type)));
        names.sort(null);
        return String.join(", ", names);
    }

    /**
     * The classes of the mods' package that carry @Mod or @EventBusSubscriber, found by reading
     * their class files as the loader's scan does, so no other class (a mixin above all) is loaded.
     */
    private static List<Class<?>> modClasses() {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = ModLoading.class.getClassLoader().getResources(MOD_PACKAGE);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only folders on the class path are scanned: mod classes packed in a jar are
                // never found, unlike the loader's scan of mod jars.
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(Paths.get(url.toURI()))) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                        String annotated = annotatedClassName(Files.readAllBytes(file));
                        if (annotated != null) {
                            names.add(annotated);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Cannot list the mod classes", exception);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, ModLoading.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError exception) {
                throw new IllegalStateException("Cannot load mod class " + name, exception);
            }
        }
        return classes;
    }

    /** The class's name when it is annotated with @Mod or @EventBusSubscriber, else null. */
    private static String annotatedClassName(byte[] classFile) {
        ClassReader reader = new ClassReader(classFile);
        boolean[] annotated = {false};
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                annotated[0] |= descriptor.equals(Type.getDescriptor(Mod.class)) || descriptor.equals(Type.getDescriptor(EventBusSubscriber.class));
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return annotated[0] ? reader.getClassName().replace('/', '.') : null;
    }
}
