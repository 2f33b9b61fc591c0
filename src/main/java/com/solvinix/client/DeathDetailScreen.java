/*
 * Shows one recorded death on the client as a fixed header over a scrollable grid of the slots
 * carried by a DeathDetailPacket, bucketed by each slot's group name. Each frame, render redraws
 * everything, measures the content height and records which slot is under the mouse. mouseClicked
 * reads that hovered slot to send a single-item RefundDeathPacket, and mouseScrolled uses the
 * measured height to clamp the scroll offset. The refund-all button takes two clicks: the first
 * arms a countdown advanced in tick, the second sends the request. update() swaps in fresh packet
 * data and rebuilds the widgets, so labels and counts follow it.
 */
package com.solvinix.client;

import com.solvinix.data.DeathRecord;
import com.solvinix.network.DeathDetailPacket;
import com.solvinix.network.RefundDeathPacket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Détail d'une mort : les objets portés par le joueur au moment où il est mort, groupés par emplacement.
 *
 * - Si le remboursement est autorisé, un clic droit sur un objet le rembourse seul, et un bouton (avec
 *   confirmation) rembourse tous les objets portés directement.
 * - Un objet dans un conteneur est signalé dans son tooltip : le conteneur le rend aussi.
 * - Shift au survol d'un sac liste son contenu et ses upgrades capturés à la mort.
 */
public class DeathDetailScreen extends Screen {
    /**
     * Side of one item cell in pixels; the grid lays out COLS cells per row.
     */
    private static final int CELL = 18;
    private static final int COLS = 9;

    private final Screen parent;
    /**
     * Not final because update() replaces it with the refreshed packet.
     */
    private DeathDetailPacket death;

    /**
     * Insertion order keeps groups in the order their first slot appears in the packet. Backpack
     * tooltips also look up their contents and upgrades groups here by name.
     */
    private final Map<String, List<DeathDetailPacket.Slot>> groups = new LinkedHashMap<>();
    /**
     * Pixel offset of the scrolled area. contentHeight is only known after a render, so before the
     * first frame it stays 0 and scrolling is clamped to 0.
     */
    private int scroll = 0;
    private int contentHeight = 0;

    /**
     * Reset at the start of every render, so these always describe the last drawn frame;
     * mouseClicked depends on that.
     */
    private ItemStack hovered = ItemStack.EMPTY;
    private DeathDetailPacket.Slot hoveredSlot = null;

    private Button refundAllButton;
    /**
     * Remaining ticks during which a second click on the refund-all button confirms; 0 means not
     * armed.
     */
    private int confirmTicks = 0;

    private static final int TOP = 62;         // haut de la zone scrollable
    private static final int HEADER_H = 14;    // hauteur d'un en-tête de groupe

    public DeathDetailScreen(DeathDetailPacket death, Screen parent) {
        super(Component.literal("Mort de " + death.name()));
        this.parent = parent;
        setDeath(death);
    }

    public long deathAt() { return death.at(); }
    public Screen parentScreen() { return parent; }

    /**
     * Clearing first matters: without it, a later update() would append every slot a second time
     * to its existing group.
     */
    private void setDeath(DeathDetailPacket d) {
        this.death = d;
        groups.clear();
        for (DeathDetailPacket.Slot s : d.slots()) {
            groups.computeIfAbsent(s.group(), k -> new ArrayList<>()).add(s);
        }
    }

    /** Mise à jour en temps réel après un remboursement (même modale, contenu rafraîchi). */
    public void update(DeathDetailPacket d) {
        // rebuildWidgets re-runs init, so the refund-all label and active state are recomputed
        // from the new slots and the confirmation is dropped.
        setDeath(d);
        confirmTicks = 0;
        rebuildWidgets();
    }

    /**
     * Panel is capped at 520 px and keeps 20 px margins on narrow windows, e.g. width 400 gives
     * 360 wide starting at x = 20.
     */
    private int panelWidth() { return Math.min(520, width - 40); }
    private int panelLeft() { return width / 2 - panelWidth() / 2; }
    private int panelRight() { return panelLeft() + panelWidth(); }
    private int bottom() { return height - 30; }

    /**
     * Counts only directly carried items not yet refunded; items inside a container are left out
     * because refunding the container returns them.
     */
    private int pendingTopLevel() {
        int n = 0;
        for (DeathDetailPacket.Slot s : death.slots()) if (s.topLevel() && !s.refunded()) n++;
        return n;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("◀ Retour"), b -> goBack())
                .bounds(panelLeft(), height - 24, 80, 18).build());

        if (death.canRefund()) {
            int pending = pendingTopLevel();
            // pending is captured when the widget is built, so the confirmation text shows the
            // count from this init call.
            String label = pending > 0 ? "↩ Rembourser tout (" + pending + ")" : "✔ Tout rembourse";
            refundAllButton = Button.builder(Component.literal(label), b -> {
                if (confirmTicks > 0) {
                    // The slot index -1 asks for the whole death, unlike a right-click, which
                    // sends one slot's index.
                    PacketDistributor.sendToServer(new RefundDeathPacket(death.target(), death.at(), -1));
                    // Disabling prevents a double send; a new, active button appears only when
                    // update() rebuilds the widgets.
                    confirmTicks = 0; b.active = false; b.setMessage(Component.literal("envoi..."));
                } else {
                    // First click only arms confirmation for 80 ticks and changes the label.
                    confirmTicks = 80; b.setMessage(Component.literal("Confirmer ? (" + pending + " objets)"));
                }
            }).bounds(panelRight() - 170, height - 24, 170, 18)
                    .tooltip(Tooltip.create(Component.literal("Rend au joueur tous les objets qu'il portait DIRECTEMENT (les sacs reviennent avec leur contenu, UUID neuf). Clic droit sur un objet = rembourser uniquement celui-la.")))
                    .build();
            // With nothing pending, the button stays visible with its done label but cannot be
            // clicked.
            refundAllButton.active = pending > 0;
            addRenderableWidget(refundAllButton);
        }
    }

    @Override
    public void tick() {
        // Decrements only while armed; on reaching zero the label goes back to the count,
        // recomputed from the current slots.
        if (confirmTicks > 0 && --confirmTicks == 0 && refundAllButton != null) {
            refundAllButton.setMessage(Component.literal("↩ Rembourser tout (" + pendingTopLevel() + ")"));
        }
    }

    private void goBack() { Minecraft.getInstance().setScreen(parent); }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Left empty because render paints its own full-screen opaque fill first.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {} // fond opaque dessiné dans render

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);

        int left = panelLeft(), right = panelRight(), w = panelWidth();

        // ---- En-tête fixe ----
        g.drawString(font, "☠ Mort de " + death.name() + " — " + fmtDate(death.at()), left, 8, 0xFFC9A227, true);
        if (death.refundedAt() > 0) {
            String r = "✔ rembourse le " + fmtDate(death.refundedAt()) + " par " + death.refundedBy();
            g.drawString(font, r, right - font.width(r), 8, 0xFF55FF55, false);
        }
        // The cause is wrapped to the panel width and at most two lines are drawn, so the location
        // line lands at y = 22, 32 or 42, above TOP.
        List<net.minecraft.util.FormattedCharSequence> causeLines = font.split(FormattedText.of(death.cause()), w);
        int y = 22;
        for (int i = 0; i < Math.min(2, causeLines.size()); i++) {
            g.drawString(font, causeLines.get(i), left, y, 0xFFFF5555, false);
            y += 10;
        }
        String where = DeathRecord.shortDim(death.dim()) + " " + death.x() + " " + death.y() + " " + death.z()
                + " · niveau " + death.xpLevel() + " · " + death.slots().size() + " objet(s)";
        g.drawString(font, where, left, y, 0xFFB6AC9A, false);
        g.fill(left, TOP - 4, right, TOP - 3, 0xFF3A352D);

        // ---- Zone scrollable (inventaire à la mort) ----
        hovered = ItemStack.EMPTY;
        // Cleared before drawing so that moving off a cell, or scrolling it away, leaves no stale
        // hover.
        hoveredSlot = null;
        int bottom = bottom();
        // Clips every grid draw to the band between TOP and bottom(), including cells that are
        // only partly visible.
        g.enableScissor(left - 2, TOP, right + 2, bottom);

        // Content is laid out in absolute coordinates shifted up by the scroll offset.
        int cy = TOP + 2 - scroll;
        if (groups.isEmpty()) {
            g.drawString(font, "Aucun objet sur le joueur au moment de sa mort.", left + 4, cy + 4, 0xFF666666, false);
            cy += 20;
        }
        for (Map.Entry<String, List<DeathDetailPacket.Slot>> en : groups.entrySet()) {
            List<DeathDetailPacket.Slot> slots = en.getValue();
            g.fill(left, cy + 1, right, cy + HEADER_H - 3, 0xFF2A241C);
            g.drawString(font, en.getKey() + " (" + slots.size() + ")", left + 4, cy + 3, 0xFFC9A227, false);
            cy += HEADER_H;

            // Ceiling division, e.g. 10 slots give (10 + 8) / 9 = 2 rows.
            int rows = (slots.size() + COLS - 1) / COLS;
            for (int i = 0; i < slots.size(); i++) {
                int cx = left + 2 + (i % COLS) * CELL;
                int ry = cy + (i / COLS) * CELL;
                // Cells entirely above or below the visible band are skipped, without drawing or
                // hit-testing.
                if (ry + CELL < TOP || ry > bottom) continue; // hors zone visible
                // The extra TOP/bottom test stops a partly clipped cell from being hovered through
                // its hidden part.
                boolean hov = mouseX >= cx && mouseX < cx + CELL && mouseY >= ry && mouseY < ry + CELL
                        && mouseY >= TOP && mouseY < bottom;
                DeathDetailPacket.Slot s = slots.get(i);
                g.fill(cx, ry, cx + CELL, ry + CELL, hov ? 0xFF4A4438 : 0xFF1E1813);
                Hud.frame(g, cx, ry, cx + CELL, ry + CELL, s.refunded() ? 0xFF2E6B2E : hov ? 0xFFB87333 : 0xFF3A352D);
                if (!s.stack().isEmpty()) {
                    g.renderItem(s.stack(), cx + 1, ry + 1);
                    g.renderItemDecorations(font, s.stack(), cx + 1, ry + 1);
                }
                if (s.refunded()) {
                    g.fill(cx + 1, ry + 1, cx + CELL - 1, ry + CELL - 1, 0x8817130E);
                    g.drawString(font, "✔", cx + CELL - 8, ry + CELL - 9, 0xFF55FF55, true);
                } else if (s.backpack()) {
                    // Petit « § » = marque un sac
                    g.drawString(font, "§", cx + 1, ry + 1, 0xFFFFD700, true);
                }
                if (hov) { hovered = s.stack(); hoveredSlot = s; }
            }
            // Groupe d'une seule ligne (hors barre/inventaire) : libellés d'emplacement à droite de la ligne
            if (slots.size() <= COLS && !en.getKey().equals("Barre d'action") && !en.getKey().equals("Inventaire")) {
                int lx = left + 2 + COLS * CELL + 8;
                StringBuilder sb = new StringBuilder();
                for (DeathDetailPacket.Slot s : slots) {
                    if (sb.length() > 0) sb.append(" · ");
                    sb.append(s.label());
                }
                g.drawString(font, trim(sb.toString(), right - lx), lx, cy + 5, 0xFFB6AC9A, false);
            }
            // Advances past this group's rows plus a 6 px gap before the next header.
            cy += rows * CELL + 6;
        }
        // Adding scroll back makes the height independent of the scroll position; one 10-slot
        // group gives 2 + 14 + 36 + 6 = 58.
        contentHeight = cy + scroll - TOP;
        g.disableScissor();

        // Barre de scroll
        int visible = bottom - TOP;
        if (contentHeight > visible) {
            // Thumb size is proportional to the visible fraction, e.g. 200 visible of 400 gives
            // 100 px, never below 20. Its position maps scroll / maxScroll onto the remaining
            // track.
            int barH = Math.max(20, visible * visible / contentHeight);
            int maxScroll = contentHeight - visible;
            int barY = TOP + (int) ((visible - barH) * ((float) scroll / maxScroll));
            g.fill(right + 4, TOP, right + 7, bottom, 0xFF1E1813);
            g.fill(right + 4, barY, right + 7, barY + barH, 0xFF3A352D);
        }

        // The hint fits between the back button (left + 86) and either the refund-all button or
        // the panel's right edge, and is trimmed to that width.
        g.drawString(font, trim(death.canRefund()
                        ? "Survol = detail · clic droit = rembourser cet objet"
                        : "Survole un objet pour son detail complet (id, enchantements, composants).",
                (death.canRefund() ? panelRight() - 176 : right) - (left + 86)), left + 86, height - 19, 0xFF666666, false);

        // Widgets are drawn after the grid so they sit on top, and the tooltip is drawn afterwards
        // so it covers both.
        super.render(g, mouseX, mouseY, partialTick); // widgets au premier plan

        if (!hovered.isEmpty() && hoveredSlot != null) {
            // Copied into an ArrayList so extra lines can be appended.
            List<Component> tip = new ArrayList<>(getTooltipFromItem(Minecraft.getInstance(), hovered));
            tip.add(Component.literal(hoveredSlot.label() + " · " + hoveredSlot.id()).withStyle(ChatFormatting.DARK_GRAY));
            if (hoveredSlot.backpack()) {
                tip.add(Component.literal("Sac : contenu + upgrades + reglages captures (rendu avec un UUID neuf)")
                        .withStyle(ChatFormatting.GOLD));
            }
            // A non-empty contentsGroup names other entries in groups holding what this container
            // held. A missing group counts as 0 stacks.
            if (!hoveredSlot.contentsGroup().isEmpty()) {
                // Shift maintenu : liste du contenu et des upgrades capturés ; sinon une ligne d'invite.
                List<DeathDetailPacket.Slot> inside = groups.get(hoveredSlot.contentsGroup());
                List<DeathDetailPacket.Slot> ups = groups.get(hoveredSlot.upgradesGroup());
                int nIn = inside == null ? 0 : inside.size();
                int nUp = ups == null ? 0 : ups.size();
                if (hasShiftDown()) {
                    tip.add(Component.literal("Contenu a la mort (" + nIn + " pile(s)) :").withStyle(ChatFormatting.AQUA));
                    // Shift shows at most 24 content stacks and 8 upgrades; appendStacks
                    // summarises the rest.
                    appendStacks(tip, inside, 24);
                    if (nUp > 0) {
                        tip.add(Component.literal("Upgrades (" + nUp + ") :").withStyle(ChatFormatting.AQUA));
                        appendStacks(tip, ups, 8);
                    }
                } else {
                    tip.add(Component.literal("Maintiens Shift : contenu capture a la mort (" + nIn + " pile(s)"
                                    + (nUp > 0 ? ", " + nUp + " upgrade(s)" : "") + ")")
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
            }
            if (hoveredSlot.refunded()) {
                tip.add(Component.literal("✔ Rembourse le " + fmtDate(hoveredSlot.refundedAt()) + " par " + hoveredSlot.refundedBy())
                        .withStyle(ChatFormatting.GREEN));
            } else if (death.canRefund()) {
                tip.add(Component.literal(hoveredSlot.topLevel()
                        ? "Clic droit : rembourser cet objet"
                        : "Clic droit : rembourser cet objet seul (il est DANS un conteneur : le conteneur le rend aussi)")
                        .withStyle(ChatFormatting.YELLOW));
            }
            // Un sac ne montre pas d'aperçu en image : son contenu est listé en texte avec Shift.
            Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> image =
                    hoveredSlot.backpack() ? Optional.empty() : hovered.getTooltipImage();
            g.renderTooltip(font, tip, image, mouseX, mouseY);
        }
    }

    /**
     * Null or empty prints "(vide)". Over the limit it prints max lines plus a count, e.g. 30
     * slots with max 24 give 24 lines then "... +6 autre(s)".
     */
    private static void appendStacks(List<Component> tip, List<DeathDetailPacket.Slot> slots, int max) {
        if (slots == null || slots.isEmpty()) { tip.add(Component.literal("  (vide)").withStyle(ChatFormatting.DARK_GRAY)); return; }
        int n = 0;
        for (DeathDetailPacket.Slot s : slots) {
            if (n++ >= max) { tip.add(Component.literal("  ... +" + (slots.size() - max) + " autre(s)").withStyle(ChatFormatting.DARK_GRAY)); break; }
            ItemStack st = s.stack();
            tip.add(Component.literal("  " + (st.getCount() > 1 ? st.getCount() + "× " : "")).withStyle(ChatFormatting.GRAY)
                    .append(st.getHoverName().copy().withStyle(st.getRarity().color()))
                    .append(Component.literal(s.refunded() ? " ✔" : "").withStyle(ChatFormatting.GREEN)));
        }
    }

    private String trim(String s, int maxWidth) {
        if (font.width(s) <= maxWidth) return s;
        // Leaves room for the appended "...", never asking for a negative width.
        return font.plainSubstrByWidth(s, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    private static String fmtDate(long epochMs) {
        // Non-positive timestamps print "-"; the header uses the same 0 test to decide whether to
        // show refund info.
        if (epochMs <= 0) return "-";
        return Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 1 is the right button. It acts on the slot hovered in the last frame, and the
        // grid changes only when update() later supplies new data.
        if (button == 1 && hoveredSlot != null && death.canRefund() && !hoveredSlot.refunded()) {
            PacketDistributor.sendToServer(new RefundDeathPacket(death.target(), death.at(), hoveredSlot.index()));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int visible = bottom() - TOP;
        int maxScroll = Math.max(0, contentHeight - visible);
        // One wheel step moves one cell height (18 px), and scrolling up lowers the offset; the
        // result is clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll + (int) (-scrollY * CELL)));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Returning true stops the default Escape handling, so the parent screen is reopened
        // instead of the screen just closing.
        if (keyCode == 256) { goBack(); return true; } // échap : retour à l'écran parent
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
