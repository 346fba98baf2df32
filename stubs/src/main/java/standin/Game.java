// Host side of the stand-in game: plays NeoForge's loader (FML) and the game's server and client.
// It reads the mod's neoforge.mods.toml, scans its classes for @Mod and @EventBusSubscriber,
// constructs and registers them for the running side, fires the mod-bus events, loads configs,
// and then runs ticks, logins, key presses and frames on request. One game per JVM.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Game {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static Game instance;

    public final Dist dist;
    public final Path gameDir;
    public final String modId;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer container;
    /** The constructed @Mod instances, the registered subscriber methods ("Class.method" to "MOD"/"GAME"). */
    public final List<Object> mods = new ArrayList<>();
    public final Map<String, String> subscribers = new HashMap<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** Config files that did not exist and were written with defaults. */
    public final List<Path> writtenConfigs = new ArrayList<>();
    public MinecraftServer server;
    public Minecraft minecraft;
    private final Map<ResourceLocation, Holder<Enchantment>> enchantments = new HashMap<>();

    private Game(Dist dist, Path gameDir, Config modsToml) {
        this.dist = dist;
        this.gameDir = gameDir;
        // Only the first [[mods]] entry is read, so a second mod declared in the same
        // neoforge.mods.toml is never scanned for or constructed, whereas FML loads every entry.
        this.modId = modsToml.<List<Config>>get("mods").get(0).get("modId");
        this.container = new ModContainer(modId) {
            @Override public IEventBus getEventBus() { return modBus; }
        };
    }

    public static Game get() {
        if (instance == null) throw new IllegalStateException("The game is not started");
        return instance;
    }

    /** Starts the game on one side, in a game folder, with these mod ids installed besides this mod. */
    public static Game start(Dist dist, Path gameDir, String... otherMods) {
        if (instance != null) throw new IllegalStateException("The game loads once per JVM");
        URL toml = Game.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        try (InputStream in = toml.openStream()) {
            instance = new Game(dist, gameDir, new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)));
            Set<String> installed = new HashSet<>(List.of(otherMods));
            installed.add(instance.modId);
            new ModList(installed);
            instance.load(Paths.get(toml.toURI()).getParent().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return instance;
    }

    private void load(Path classRoot) throws IOException, ReflectiveOperationException {
        List<String> modClasses = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classRoot)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                scan(Files.readAllBytes(file), modClasses, subscriberClasses);
            }
        }
        for (String name : modClasses) construct(Class.forName(name));
        for (String name : subscriberClasses) registerSubscriber(Class.forName(name));
        for (Map.Entry<ModConfig.Type, ModConfigSpec> config : container.getConfigs().entrySet()) {
            if (config.getKey() == ModConfig.Type.COMMON || config.getKey() == ModConfig.Type.CLIENT && dist == Dist.CLIENT) {
                loadConfig(config.getKey(), config.getValue());
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            modBus.post(new RegisterKeyMappingsEvent(keyMappings));
            modBus.post(new FMLClientSetupEvent());
            minecraft = new Minecraft();
        }
        startServer();
    }

    /** Reads the class's @Mod or @EventBusSubscriber from its bytes, as FML's scan data does, without loading it. */
    private void scan(byte[] bytes, List<String> modClasses, List<String> subscriberClasses) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) return null;
                Map<String, Object> values = new HashMap<>();
                List<String> dists = new ArrayList<>();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String key, Object value) { values.put(key, value); }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visitEnum(String k, String desc, String value) { dists.add(value); }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        boolean isMod = descriptor.equals(MOD);
                        boolean sideOk = dists.isEmpty() || dists.contains(dist.name());
                        // An @EventBusSubscriber without modid is skipped here, because values
                        // then holds no "modid"; FML instead gives such a class to the mod whose
                        // file contains it.
                        if (sideOk && modId.equals(values.get(isMod ? "value" : "modid"))) {
                            (isMod ? modClasses : subscriberClasses).add(name);
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    /** The constructor is handed what it asks for by type: the mod bus, the container, the side. */
    private void construct(Class<?> modClass) throws ReflectiveOperationException {
        // Only the first public constructor is used, and a parameter of any type other than the
        // three below gets null, where FML refuses to construct a mod with an unsupported argument
        // type.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container : type == Dist.class ? dist : null;
        }
        mods.add(constructor.newInstance(args));
    }

    /** Method by method: mod-bus events to the mod bus, the rest to the game bus. */
    private void registerSubscriber(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            // Non-static @SubscribeEvent methods are passed over silently here, whereas NeoForge's
            // bus rejects them when a subscriber class is registered.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            boolean modBusEvent = IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]);
            (modBusEvent ? modBus : NeoForge.EVENT_BUS).register(method);
            subscribers.put(subscriber.getSimpleName() + "." + method.getName(), modBusEvent ? "MOD" : "GAME");
        }
    }

    private void loadConfig(ModConfig.Type type, ModConfigSpec spec) {
        // SERVER configs are read from config/ under the game folder too, while the game keeps
        // them in the world's serverconfig folder.
        Path file = gameDir.resolve("config").resolve(type.fileName(modId));
        if (!Files.exists(file)) writtenConfigs.add(file);
        spec.load(file);
    }

    /** A fresh server (as when the world is opened again): no players, SERVER configs read anew. */
    public void startServer() {
        server = new MinecraftServer();
        Network.local = null;
        ModConfigSpec spec = container.getConfigs().get(ModConfig.Type.SERVER);
        if (spec != null) loadConfig(ModConfig.Type.SERVER, spec);
        if (minecraft != null) {
            minecraft.player = null;
            minecraft.level = new ClientLevel(server::getTickCount, this::clientPlayers);
        }
    }

    private List<Player> clientPlayers() {
        return server.getPlayerList().getPlayers().stream()
                .map(p -> p == Network.local ? (Player) minecraft.player : p).toList();
    }

    public ServerLevel overworld() { return server.overworld(); }

    /** A player on the server whose client runs elsewhere. */
    public ServerPlayer joinRemote() {
        ServerPlayer player = new ServerPlayer(overworld(), UUID.randomUUID());
        // No PlayerLoggedInEvent is posted on joining, although logout posts PlayerLoggedOutEvent;
        // the game fires the login event when a player is placed in the world.
        server.getPlayerList().getPlayers().add(player);
        overworld().addFreshEntity(player);
        return player;
    }

    /** A new player for this JVM's client; the previous local player logs out. */
    public ServerPlayer joinLocal() {
        if (minecraft == null) throw new IllegalStateException("A dedicated server has no local client");
        if (Network.local != null) logout(Network.local);
        ServerPlayer player = joinRemote();
        Network.local = player;
        minecraft.player = new LocalPlayer(minecraft.level, player);
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.discard();
        if (player == Network.local) {
            Network.local = null;
            minecraft.player = null;
        }
    }

    /** The player dies and comes back as a new ServerPlayer with the same UUID. */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerPlayer reborn = new ServerPlayer(overworld(), player.getUUID());
        reborn.setPos(player.getX(), player.getY(), player.getZ());
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.set(players.indexOf(player), reborn);
        player.discard();
        overworld().addFreshEntity(reborn);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(reborn, player));
        if (player == Network.local) {
            Network.local = reborn;
            minecraft.player = new LocalPlayer(minecraft.level, reborn);
        }
        return reborn;
    }

    public <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        overworld().addFreshEntity(entity);
        return entity;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.sync();
            minecraft.player.tickCount++;
            // Only the Post phase of the client tick is posted; the game posts ClientTickEvent.Pre
            // before its client tick as well.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** One rendered frame of the client. */
    public void renderFrame() {
        minecraft.gameRenderer.render(minecraft.getTimer(), true);
    }

    /** An enchantment by id; a mod's own must have its data file, as data packs define them. */
    public Holder<Enchantment> enchantment(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        return enchantments.computeIfAbsent(location, l -> {
            // Any id in the minecraft namespace resolves, built from an empty definition: a
            // misspelled vanilla id does not fail, and vanilla enchantments carry none of their
            // data-pack values.
            JsonObject definition = l.getNamespace().equals("minecraft") ? new JsonObject()
                    : Assets.json("data/" + l.getNamespace() + "/enchantment/" + l.getPath() + ".json");
            if (definition == null) throw new IllegalArgumentException("Unknown enchantment " + id);
            return new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, l), new Enchantment(definition));
        });
    }
}
