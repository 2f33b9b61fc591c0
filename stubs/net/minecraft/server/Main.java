// Stand-in for net.minecraft.server.Main, the dedicated server's start: the host's part of the start (see README: stubs/).
package net.minecraft.server;

import com.hudcreator.economy.EconomyBridge;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.uberswe.votifier.VoteEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class Main {

    /**
     * Minecraft's dedicated server reads named options such as --world and its settings files;
     * this stub takes the world folder as its first plain argument, run/world when there is none,
     * and reads console lines from standard input.
     */
    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world");
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), world);
    }

    /** Loads the mod, starts the server on {@code world}, then runs console lines until {@code stop} or end of input. */
    public static void run(BufferedReader in, Path world) throws Exception {
        IEventBus modBus = new EventBus();
        IEventBus game = NeoForge.EVENT_BUS;
        // This stub finds the mod by scanning class folders for the com.solvinix package and
        // constructs each @Mod class directly, rather than loading mods from their metadata as
        // NeoForge does.
        for (Class<?> c : modClasses()) {
            if (c.isAnnotationPresent(Mod.class)) {
                c.getConstructor(IEventBus.class, ModContainer.class)
                        .newInstance(modBus, new ModContainer(c.getAnnotation(Mod.class).value(), modBus));
            }
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null) (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : game).register(c);
        }
        // The stand-ins of the two other mods the code talks to are loaded beside it.
        new ModContainer("votifier", new EventBus());
        new ModContainer("hudcreator", new EventBus());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(net.minecraft.world.entity.EntityType::setAttributes);
        // Client setup, key mapping and renderer events are posted too, and a client runs in the
        // same process, which never happens on a real dedicated server.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());

        Files.createDirectories(world);
        MinecraftServer server = new MinecraftServer(world);
        Minecraft mc = Minecraft.getInstance();
        game.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
        game.post(new RegisterClientCommandsEvent(clientCommands));
        PermissionAPI.initialize();
        game.post(new ServerStartingEvent(server));
        game.post(new ServerStartedEvent(server));
        System.out.println("Server started on " + world + "; type 'stop' to stop.");

        String line;
        // Each line is a scripted action, not a server command: only lines starting with / go to
        // the dispatcher as the console, and the first word of any other line picks a player,
        // client or tick action, whereas a real console sends every line to the dispatcher.
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                continue;
            }
            String[] w = line.split(" ", 3);
            ServerPlayer p = w.length > 1 ? server.getPlayerList().getPlayerByName(w[1]) : null;
            switch (w[0]) {
                case "as" -> {
                    if (p == null || w.length < 3) { System.out.println("No such player: " + line); continue; }
                    boolean local = mc.player != null && mc.player.getUUID().equals(p.getUUID());
                    if (!local || !runClientCommand(clientCommands, p.createCommandSourceStack(), w[2])) {
                        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), w[2]);
                    }
                }
                case "join" -> {
                    if (w.length < 2 || p != null) { System.out.println("Cannot join: " + line); continue; }
                    String rest = w.length > 2 ? w[2] : "";
                    boolean client = rest.equals("client") || rest.endsWith(" client");
                    if (client) rest = rest.substring(0, rest.length() - "client".length()).strip();
                    ServerPlayer joined = server.getPlayerList().join(w[1], rest.equals("op"));
                    if (joined == null) continue;
                    if (client && mc.player != null) logOutClient(mc);
                    if (mc.player == null) {
                        mc.connectLocal(server, joined);
                        game.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
                    }
                    game.post(new PlayerEvent.PlayerLoggedInEvent(joined));
                }
                case "leave" -> {
                    if (p == null) System.out.println("No such player: " + line);
                    else leave(server, p);
                }
                case "chat" -> {
                    if (p == null || w.length < 3) { System.out.println("No such player: " + line); continue; }
                    ServerChatEvent chat = game.post(new ServerChatEvent(p, w[2]));
                    if (!chat.isCanceled()) server.getPlayerList().broadcastSystemMessage(
                            Component.literal("<" + w[1] + "> " + w[2]), false);
                }
                case "tick" -> {
                    // The server advances only on a tick line, n ticks at a time, instead of
                    // running its own loop of 20 ticks a second.
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) {
                        game.post(new ServerTickEvent.Pre(server));
                        server.tick();
                        for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) game.post(new PlayerTickEvent.Post(sp));
                        game.post(new ServerTickEvent.Post(server));
                        mc.clientTick();
                    }
                }
                case "die" -> {
                    if (p == null) { System.out.println("No such player: " + line); continue; }
                    // The first word of the rest of the line is the death cause, for example "die
                    // Steve lava" gives cause lava; with no cause it is generic.
                    DamageSource cause = new DamageSource(w.length > 2 ? w[2] : "generic", null, null);
                    if (!game.post(new LivingDeathEvent(p, cause)).isCanceled()) {
                        p.getInventory().clearContent();
                        game.post(new PlayerEvent.PlayerRespawnEvent(p));
                    }
                }
                case "kill" -> {
                    EntityType<?> type = w.length > 2 ? entityType(w[2]) : null;
                    Entity mob = type != null ? type.create(p != null ? p.level() : server.overworld()) : null;
                    if (!(mob instanceof LivingEntity victim)) { System.out.println("Cannot kill: " + line); continue; }
                    if (p != null) victim.moveTo(p.getX(), p.getY(), p.getZ());
                    victim.level().addFreshEntity(victim);
                    killedBy(victim, p);
                }
                case "break" -> {
                    if (p == null) { System.out.println("No such player: " + line); continue; }
                    BlockPos pos = p.blockPosition();
                    p.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                    if (!game.post(new BlockEvent.BreakEvent(p.level(), pos, p.level().getBlockState(pos), p)).isCanceled()) {
                        p.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
                case "vote" -> { if (w.length < 2) System.out.println("Cannot vote: " + line); else game.post(new VoteEvent(w[1])); }
                case "balance" -> {
                    if (p == null || w.length < 3) { System.out.println("No such player: " + line); continue; }
                    EconomyBridge.setBalance(p.getUUID(), Double.parseDouble(w[2]));
                }
                case "hit" -> {
                    Entity victim = p != null ? nearest(p, 64, en -> en instanceof LivingEntity) : null;
                    if (victim == null) { System.out.println("Nothing to hit: " + line); continue; }
                    killedBy((LivingEntity) victim, p);
                }
                case "move" -> {
                    String[] xyz = w.length > 2 ? w[2].split(" ") : new String[0];
                    if (p == null || xyz.length < 3 || xyz.length > 4) { System.out.println("Cannot move: " + line); continue; }
                    p.moveTo(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
                    p.setOnGround(xyz.length == 4 && xyz[3].equals("ground"));
                }
                case "use" -> {
                    Entity target = p != null ? nearest(p, 6, en -> true) : null;
                    if (target == null) { System.out.println("Nothing to use: " + line); continue; }
                    game.post(new PlayerInteractEvent.EntityInteract(p, target));
                }
                case "key" -> { if (w.length < 2 || !mc.pressKey(w[1])) System.out.println("No such key: " + line); else mc.clientTick(); }
                case "tab" -> {
                    if (mc.getConnection() == null) continue;
                    mc.getConnection().getOnlinePlayers().forEach(i -> System.out.println("[tab] " + i.getProfile().getName()));
                }
                case "screen" -> mc.describeScreen().forEach(System.out::println);
                // The button label is everything after "click ", so line.substring(6) drops those
                // six characters.
                case "click" -> { if (!mc.clickButton(line.substring(6))) System.out.println("No such button: " + line); }
                case "nametag" -> {
                    Entity shown = p != null && mc.level != null ? mc.level.getPlayerByUUID(p.getUUID()) : null;
                    if (shown == null) System.out.println("Not seen by the client: " + line);
                    else mc.drawNameTag(shown).forEach(System.out::println);
                }
                case "rclick" -> { if (w.length < 2 || !mc.rightClickItem(w[1])) System.out.println("No such item: " + line); }
                case "scroll" -> mc.scrollScreen(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                // The text is everything after "type ", so line.substring(5) drops those five
                // characters.
                case "type" -> { if (!mc.typeText(line.substring(5))) System.out.println("No text box"); }
                case "close" -> { if (mc.screen != null) mc.screen.onClose(); }
                default -> System.out.println("Unknown console line: " + line);
            }
        }
        game.post(new ServerStoppingEvent(server));
        for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) leave(server, sp);
        game.post(new ServerStoppedEvent(server));
        System.out.println("Server stopped.");
    }

    /**
     * The local client runs a command its client dispatcher knows (its first word is one of its roots)
     * itself, as the real client does; anything else goes to the server (false).
     */
    private static boolean runClientCommand(CommandDispatcher<CommandSourceStack> client, CommandSourceStack source,
                                            String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (client.getRoot().getChild(line.split(" ", 2)[0]) == null) return false;
        try {
            client.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return true;
    }

    private static void leave(MinecraftServer server, ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) logOutClient(mc);
        server.getPlayerList().leave(p);
    }

    /** The local client logs out (ClientPlayerNetworkEvent.LoggingOut) and disconnects. */
    private static void logOutClient(Minecraft mc) {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        mc.disconnectLocal();
    }

    /** The living entity other than a player nearest to p within radius that passes the filter, or null. */
    private static Entity nearest(ServerPlayer p, double radius, Predicate<Entity> filter) {
        Entity best = null;
        for (Entity en : p.level().getEntities(p, p.getBoundingBox().inflate(radius),
                en -> en.isAlive() && !(en instanceof ServerPlayer) && filter.test(en))) {
            if (best == null || en.distanceToSqr(p) < best.distanceToSqr(p)) best = en;
        }
        return best;
    }

    /** The victim dies, killed by the player (null: by nothing), and is removed unless the death is cancelled. */
    private static void killedBy(LivingEntity victim, ServerPlayer killer) {
        DamageSource source = new DamageSource(killer != null ? "player" : "generic", killer, killer);
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, source)).isCanceled()) victim.discard();
    }

    /** A vanilla entity type by its name, as in {@code minecraft:zombie} or {@code zombie}; null if the host has none. */
    private static EntityType<?> entityType(String name) throws Exception {
        String id = name.contains(":") ? name : "minecraft:" + name;
        for (java.lang.reflect.Field f : EntityType.class.getFields()) {
            if (f.get(null) instanceof EntityType<?> t && t.toString().equals(id)) return t;
        }
        return null;
    }

    /** The mod's classes, found in every class folder that holds the {@code com.solvinix} package. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        for (java.net.URL url : java.util.Collections.list(loader.getResources("com/solvinix"))) {
            Path root = Path.of(url.toURI());
            Path base = root.getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = base.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                    out.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        return out;
    }
}
