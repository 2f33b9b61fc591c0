// Stand-in for net.minecraft.client.Minecraft, the part the mod calls (see README: stubs/).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The local client, in the same process as the server (as in single player). It holds the local
 * player, its level, the font and the current screen. Work handed to execute() runs at the end of
 * the next client tick. Screens are drawn on demand (describeScreen), never on their own.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();

    private final Window window = new Window(1280, 720, 2.0);
    private final RenderTarget mainRenderTarget = new RenderTarget(1280, 720, 1);
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Camera camera = new Camera();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(camera);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private MinecraftServer server;

    private Minecraft() {}

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    // ---- what the mod calls

    /** Shows the screen (or none): posts ScreenEvent.Closing for the old one, then runs the new one's init. */
    public void setScreen(Screen next) {
        Screen old = screen;
        // Cancelling ScreenEvent.Opening, or giving it a new screen, changes nothing here. In the
        // game it stops or swaps the screen.
        if (next != null) NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, next));
        // The old screen's removed() is not called here, unlike in the game.
        if (old != null && old != next) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues the work; it runs at the end of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Paused while a screen that pauses the game is shown. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public ClientPacketListener getConnection() { return connection; }

    /** host: the server the local client is connected to (null before). */
    public MinecraftServer getSingleplayerServer() { return server; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public TextureManager getTextureManager() { return textureManager; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    // ---- host

    /**
     * host: connects the local client as sp: makes the connection, the ClientLevel and a LocalPlayer
     * with sp's UUID and name. (The start class posts ClientPlayerNetworkEvent.LoggingIn/LoggingOut.)
     */
    public void connectLocal(MinecraftServer server, ServerPlayer sp) {
        if (connection != null) disconnectLocal();
        this.server = server;
        GameProfile profile = new GameProfile(sp.getUUID(), sp.getName().getString());
        connection = new ClientPacketListener(server, profile);
        level = new ClientLevel(sp.level().dimension());
        player = new LocalPlayer(level, profile, connection);
        level.addFreshEntity(player);
        mirror(sp);
    }

    /** host: the local client leaves: closes the screen, drops player, level, connection and server. */
    public void disconnectLocal() {
        if (connection == null) return;
        setScreen(null);
        player = null;
        level = null;
        connection = null;
        server = null;
    }

    /**
     * host: one client tick: the local player and the other players' copies follow their server players, ClientTickEvent.Pre is
     * posted, the screen ticks, ClientTickEvent.Post is posted, the queued work runs, then one frame
     * is drawn (renderFrame).
     */
    public void clientTick() {
        if (player != null && server != null) {
            ServerPlayer sp = server.getPlayerList().getPlayer(player.getUUID());
            if (sp != null) mirror(sp);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        renderFrame();
    }

    /**
     * One frame in a level: the camera angles, the world after its particles, then the in-game
     * overlay, each posted on the game bus; the drawing calls are dropped.
     */
    private void renderFrame() {
        if (level == null || player == null) return;
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(player.getYRot(), player.getXRot(), 0f));
        // The partial tick is always 0 here. In the game it is the fraction of the tick at that
        // frame.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(),
                new DeltaTracker(0f), camera, new Frustum()));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight())));
    }

    /** Draws the current screen, with the mouse at x, y, into a recording GuiGraphics. */
    private GuiGraphics drawScreen(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        screen.render(g, mouseX, mouseY, 0f);
        return g;
    }

    /** host: draws the current screen and returns the text it drew, then one line "[button] label" per shown button. */
    public List<String> describeScreen() {
        List<String> out = new ArrayList<>();
        if (screen == null) return out;
        GuiGraphics g = drawScreen(-1, -1);
        out.addAll(g.drawnText());
        for (GuiEventListener child : screen.children()) {
            if (child instanceof Button b && b.visible) out.add("[button] " + b.getMessage().getString());
        }
        return out;
    }

    /**
     * host: presses the shown button whose label is the text (else the first whose label contains
     * it). False when there is none or it is not active. With no such button, clicks the middle of
     * the text the screen draws itself with that label (else containing it), as a mouse click there.
     */
    public boolean clickButton(String text) {
        if (screen == null) return false;
        Button found = null;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof Button b && b.visible && b.getMessage().getString().equals(text)) {
                found = b;
                break;
            }
        }
        if (found == null) {
            for (GuiEventListener child : screen.children()) {
                if (child instanceof Button b && b.visible && b.getMessage().getString().contains(text)) {
                    found = b;
                    break;
                }
            }
        }
        if (found == null) return clickDrawn(text);
        if (!found.active) return false;
        found.onPress();
        return true;
    }

    /** host: draws the screen, then clicks the middle of the drawn text that is (else contains) the label. */
    private boolean clickDrawn(String text) {
        GuiGraphics g = drawScreen(-1, -1);
        List<String> drawn = g.drawnText();
        int i = drawn.indexOf(text);
        for (int j = 0; i < 0 && j < drawn.size(); j++) if (drawn.get(j).contains(text)) i = j;
        if (i < 0) return false;
        int[] at = g.drawnAt(i);
        screen.mouseClicked(at[0] + at[2] / 2.0, at[1] + 4, 0);
        return true;
    }

    /**
     * host: draws the name tag of the entity as the local client would (posts RenderNameTagEvent with
     * a renderer on the client's font) and returns the distinct texts drawn, in order.
     */
    public List<String> drawNameTag(Entity entity) {
        EntityRenderer<Entity> renderer = new EntityRenderer<>(new EntityRendererProvider.Context(entityRenderDispatcher, font)) {
            @Override
            public ResourceLocation getTextureLocation(Entity e) { return null; }
        };
        font.takeWorldText();
        NeoForge.EVENT_BUS.post(new RenderNameTagEvent(entity, renderer, new PoseStack(), renderBuffers.bufferSource(), 0xF000F0, 0f));
        return font.takeWorldText().stream().distinct().toList();
    }

    /** host: draws the screen, then moves the mouse over the first item drawn whose id contains the text and right-clicks it. */
    public boolean rightClickItem(String id) {
        if (screen == null) return false;
        int[] at = drawScreen(-1, -1).itemAt(id);
        if (at == null) return false;
        drawScreen(at[0] + 8, at[1] + 8);
        screen.mouseClicked(at[0] + 8, at[1] + 8, 1);
        return true;
    }

    /** host: turns the mouse wheel over the middle of the screen, notches > 0 down. */
    public void scrollScreen(int notches) {
        if (screen != null) screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, -notches);
    }

    /** host: types the text into the focused EditBox, else into the first shown one (which gets the focus). */
    public boolean typeText(String text) {
        if (screen == null) return false;
        EditBox box = screen.getFocused() instanceof EditBox e && e.visible ? e : null;
        if (box == null) {
            for (GuiEventListener child : screen.children()) {
                if (child instanceof EditBox e && e.visible) {
                    box = e;
                    break;
                }
            }
        }
        if (box == null || !box.active) return false;
        screen.setFocused(box);
        box.insertText(text);
        return true;
    }

    /**
     * host: presses the key of the KeyMapping with that name. With a screen shown the screen gets
     * the key (keyPressed); otherwise the mapping counts a click for consumeClick().
     */
    public boolean pressKey(String name) {
        KeyMapping key = KeyMapping.byName(name);
        if (key == null) return false;
        if (screen != null) screen.keyPressed(key.keyCode(), 0, 0);
        else key.click();
        return true;
    }

    /** The local player takes sp's place and the camera its eyes; the other players' copies follow theirs. */
    private void mirror(ServerPlayer sp) {
        if (!sp.level().dimension().equals(level.dimension())) {
            level = new ClientLevel(sp.level().dimension());
            player.setLevel(level);
            level.addFreshEntity(player);
        }
        follow(player, sp);
        camera.setup(new Vec3(player.getX(), player.getEyeY(), player.getZ()), player.getYRot(), player.getXRot());
        trackPlayers();
    }

    /**
     * host: the level holds a RemotePlayer for each other player in its dimension, where its server
     * player stands; the copy of one that left or went to another dimension is removed.
     */
    public void trackPlayers() {
        if (level == null || server == null) return;
        for (Player p : level.players()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(p.getUUID());
            if (p != player && (sp == null || !sp.level().dimension().equals(level.dimension()))) p.discard();
        }
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.getUUID().equals(player.getUUID()) || !sp.level().dimension().equals(level.dimension())) continue;
            Player copy = level.getPlayerByUUID(sp.getUUID());
            if (copy == null) level.addFreshEntity(copy = new RemotePlayer(level, sp.getGameProfile()));
            follow(copy, sp);
        }
    }

    private static void follow(Player copy, ServerPlayer sp) {
        copy.moveTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), sp.getXRot());
        copy.setOnGround(sp.onGround());
    }
}
