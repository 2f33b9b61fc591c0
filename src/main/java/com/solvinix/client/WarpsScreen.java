/*
 * Client screen that lists the warps sent by the server and turns clicks into warp packets.
 * Construction asks the server for the list once. Each render reads the latest cached list from
 * ClientRankData and draws a header, a sort bar, a create button and a clipped, scrollable column
 * of cards, rebuilding `hits` as it goes. mouseClicked then tests the rectangles recorded by the
 * previous frame, so input handling always matches what was last drawn. Render and input share
 * sortMode, scrollOffset, the scroll band bounds, totalContentHeight, pendingDelete and the
 * like-animation fields.
 */
package com.solvinix.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.solvinix.network.DeleteWarpPacket;
import com.solvinix.network.LikeWarpPacket;
import com.solvinix.network.PinWarpPacket;
import com.solvinix.network.RequestWarpsPacket;
import com.solvinix.network.VisitWarpPacket;
import com.solvinix.network.WarpsListResponsePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Annuaire des warps : navigation + emplacements de warps.
 * Tri : Recents / Plus visites / Plus aimes / Mes warps. Les warps epingles
 * remontent toujours en tete. Actions par carte : Visiter, Like (+1 anime),
 * Modifier, Epingler / Desepingler (Rep 750+), Supprimer (double-clic de
 * confirmation). Creation via le bouton du bandeau si un emplacement est libre.
 * Tooltips sur les icones de gestion.
 */
public class WarpsScreen extends Screen {

    /**
     * ARGB colours; HEART's RGB part is the same as the literal used for the fading "+1" in
     * renderLikeAnim.
     */
    private static final int HEART = 0xFFE36FA5; // rose
    private static final int RED = 0xFFE36F6F;

    // Tri
    private static final int SORT_RECENT = 0, SORT_VISITS = 1, SORT_LIKES = 2, SORT_MINE = 3;
    /**
     * Array index must equal the SORT_ constant, because a sort button's action is "sort" plus its
     * index and mouseClicked parses that index back into sortMode.
     */
    private static final String[] SORT_LABELS = {"Recents", "Plus visites", "Plus aimes", "Mes warps"};
    private int sortMode = SORT_RECENT;
    /** Warp en attente de confirmation de suppression (1er clic sur 🗑). */
    private java.util.UUID pendingDelete = null;
    /** Animation "+1 ♥" au clic sur le coeur like. */
    private long likeAnimStart = 0;
    /**
     * Screen coordinates captured at click time; the animation does not follow later scrolling.
     */
    private int likeAnimX, likeAnimY;
    /** Tooltip (texte) a afficher pres du curseur en fin de frame. */
    private String hoverTip = null;

    /**
     * Recomputed on every render and read by renderCard and the scrollbar.
     */
    private int panelLeft;
    private int panelRight;
    // Scroll
    private int scrollOffset = 0;
    /**
     * Written by render and read by mouseScrolled to clamp the offset; while it is 0 the maximum
     * scroll is 0.
     */
    private int totalContentHeight = 0;
    /**
     * Starting value only; render overwrites both band bounds every frame.
     */
    private int scrollableTop = 74;
    private int scrollableBottom = 0;

    /**
     * Clickable rectangle with inclusive bounds. The warp is null for sort and create buttons,
     * which mouseClicked uses to tell card hits from bar hits.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action, java.util.UUID warp) {}
    /**
     * Cleared and refilled each frame, so it only holds buttons drawn in the last render.
     */
    private final List<Hit> hits = new ArrayList<>();

    public WarpsScreen() {
        super(Component.literal("Warps"));
        // Sent once; until a reply is cached, getWarps may return null or an earlier list.
        PacketDistributor.sendToServer(new RequestWarpsPacket());
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Overridden empty so no default background is drawn under the opaque fill.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { /* pas de flou */ }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Per-frame state reset before anything registers hits or a tooltip.
        hits.clear();
        hoverTip = null;

        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);
        Hud.renderTabs(this, g, font, mouseX, mouseY, 4);

        // Panel is at most 400 wide and keeps a 20 px margin on each side in narrow windows.
        int panelW = Math.min(400, width - 40);
        int cx = width / 2, px = cx - panelW / 2;
        panelLeft = px; panelRight = px + panelW;

        WarpsListResponsePacket data = ClientRankData.getWarps();
        int y = 26;
        String title = "ANNUAIRE DES WARPS";
        g.drawString(font, title, cx - font.width(title) / 2, y, 0xFFC9A227, true);
        y += 13;
        if (data != null) {
            // The unlock threshold is appended only when the viewer has zero slots.
            String sub = "Reputation " + data.viewerReputation() + "  •  emplacements "
                    + data.ownWarpCount() + "/" + data.warpSlots()
                    + (data.warpSlots() == 0 ? " (debloque a " + data.warpUnlock() + " rep)" : "");
            g.drawString(font, sub, cx - font.width(sub) / 2, y, 0xFFB6AC9A, false);
        }
        y += 14;

        // ---- Barre : boutons de tri + bouton creation a droite ----
        int btnY = y, btnH = 16;
        int createW = 120;
        int sortAreaW = panelW - createW - 6;
        int n = SORT_LABELS.length;
        // Four equal segments with 4 px gaps; e.g. panelW 400 gives sortAreaW 274 and segW
        // (274-12)/4 = 65, so buttons start at px, px+69, px+138, px+207.
        int segW = (sortAreaW - (n - 1) * 4) / n;
        for (int i = 0; i < n; i++) {
            int bx = px + i * (segW + 4);
            boolean sel = i == sortMode;
            boolean hov = mouseX >= bx && mouseX <= bx + segW && mouseY >= btnY && mouseY <= btnY + btnH;
            Hud.bevel(g, bx, btnY, bx + segW, btnY + btnH, sel ? 0xFF2A241C : 0xFF1E1813, sel ? 0xFF3D3428 : 0xFF3A352D, 0xFF0E0A06);
            if (sel) Hud.frame(g, bx, btnY, bx + segW, btnY + btnH, 0xFFC9A227);
            else if (hov) Hud.frame(g, bx, btnY, bx + segW, btnY + btnH, 0xFFB87333);
            int tc = sel ? 0xFFC9A227 : hov ? 0xFFEDE6D8 : 0xFFB6AC9A;
            String lbl = SORT_LABELS[i];
            g.drawString(font, lbl, bx + segW / 2 - font.width(lbl) / 2, btnY + 4, tc, false);
            hits.add(new Hit(bx, btnY, bx + segW, btnY + btnH, "sort" + i, null));
        }
        // Bouton creation (a droite)
        int crx = px + panelW - createW, crw = createW;
        // canCreate needs unlocked slots with one free; locked covers no data or zero slots; when
        // both are false the slots are full.
        boolean canCreate = data != null && data.warpSlots() > 0 && data.ownWarpCount() < data.warpSlots();
        boolean locked = data == null || data.warpSlots() <= 0;
        boolean crHov = canCreate && mouseX >= crx && mouseX <= crx + crw && mouseY >= btnY && mouseY <= btnY + btnH;
        int crFill = canCreate ? 0xFF2E6E2E : 0xFF1E1813;
        Hud.bevel(g, crx, btnY, crx + crw, btnY + btnH, crHov ? Hud.lighten(crFill, 0.15f) : crFill, Hud.lighten(crFill, 0.25f), 0xFF0E0A06);
        // With no data the lock label shows 250 as a fixed fallback.
        String clbl = locked ? "\uD83D\uDD12 a " + (data != null ? data.warpUnlock() : 250) + " rep"
                : canCreate ? "+ Creer un warp" : "Emplacements pleins";
        g.drawString(font, clbl, crx + crw / 2 - font.width(clbl) / 2, btnY + 4,
                canCreate ? 0xFFEFFFE0 : 0xFF766B5B, false);
        // Only a creatable button gets a hit, so clicks on a locked or full button fall through to
        // later hits and super.
        if (canCreate) hits.add(new Hit(crx, btnY, crx + crw, btnY + btnH, "create", null));
        y += btnH + 6;

        // ---- Zone scrollable des cartes ----
        scrollableTop = y;
        // The card band stops 16 px above the bottom edge.
        scrollableBottom = height - 16;
        int viewH = scrollableBottom - scrollableTop;
        // Returning early skips the scissor and scrollbar; totalContentHeight keeps its previous
        // value.
        if (data == null) {
            g.drawString(font, "(chargement...)", panelLeft, y + 4, 0xFF766B5B, false);
            Hud.renderHint(this, g, font);
            super.render(g, mouseX, mouseY, pt);
            return;
        }
        List<WarpsListResponsePacket.WarpView> warps = sortedFiltered(data);
        int cardH = 52;
        g.enableScissor(panelLeft - 4, scrollableTop, panelRight + 4, scrollableBottom);
        // Cards start above the band by scrollOffset, so scrolling shifts every card up.
        int py = scrollableTop - scrollOffset;
        if (warps.isEmpty()) {
            String empty = sortMode == SORT_MINE ? "Tu n'as pas encore de warp. Cree-en un !" : "Aucun warp pour l'instant.";
            g.drawString(font, empty, panelLeft + 2, py + 4, 0xFF766B5B, false);
        }
        for (WarpsListResponsePacket.WarpView wv : warps) {
            // Cards outside the band are neither drawn nor given hits, but py still advances so
            // the total height counts every card.
            boolean visible = (py + cardH > scrollableTop && py < scrollableBottom);
            if (visible) renderCard(g, wv, py, cardH, mouseX, mouseY, data);
            py += cardH + 3;
        }
        // Adding scrollOffset back makes the height independent of scrolling; three cards give 3 ×
        // 55 = 165, including the trailing 3 px gap.
        int contentEnd = py + scrollOffset;
        totalContentHeight = contentEnd - scrollableTop;
        g.disableScissor();
        // Example: viewH 200 and content 400 give maxScroll 200 and a bar of max(20, 100) = 100;
        // at offset 100 the bar sits 50 px below the band top.
        if (totalContentHeight > viewH) {
            int maxScroll = totalContentHeight - viewH;
            int barH2 = Math.max(20, viewH * viewH / totalContentHeight);
            int barY = scrollableTop + (int) ((float) scrollOffset / maxScroll * (viewH - barH2));
            Hud.bevel(g, panelRight + 6, barY, panelRight + 10, barY + barH2, 0xFFB87333,
                Hud.lighten(0xFFB87333, 0.3f), Hud.darken(0xFFB87333, 0.3f));
        }

        // Animation coeur (montee + fade) et tooltip (au-dessus des cartes)
        renderLikeAnim(g);
        renderHoverTip(g, mouseX, mouseY);

        Hud.renderHint(this, g, font);
        super.render(g, mouseX, mouseY, pt);
    }

    /** Bulle d'aide dessinee au pointe du curseur (passe en dernier => au-dessus). */
    private void renderHoverTip(GuiGraphics g, int mouseX, int mouseY) {
        // Only set when an icon button is hovered this frame.
        if (hoverTip == null) return;
        int tw = font.width(hoverTip);
        // Placed left of the cursor, flipped to the right if it would leave the left edge, and
        // clamped 4 px from the top.
        int tx = mouseX - tw - 10, ty = mouseY - 4;
        if (tx < 4) tx = mouseX + 10;
        if (ty < 4) ty = 4;
        Hud.bevel(g, tx - 4, ty - 3, tx + tw + 4, ty + 11, 0xFF1E1813, 0xFF3D3428, 0xFF0E0A06);
        Hud.frame(g, tx - 4, ty - 3, tx + tw + 4, ty + 11, 0xFFB87333);
        g.drawString(font, hoverTip, tx, ty, 0xFFEDE6D8, false);
    }

    /** Petit "+1 ♥" qui monte et disparait au clic sur le like. */
    private void renderLikeAnim(GuiGraphics g) {
        // A start time of 0 means no animation is running.
        if (likeAnimStart <= 0) return;
        long dt = System.currentTimeMillis() - likeAnimStart;
        // After 700 ms the animation resets itself to idle.
        if (dt >= 700) { likeAnimStart = 0; return; }
        float t = dt / 700f;
        // Alpha falls linearly; at dt 350, t = 0.5 gives alpha 127 and a rise of 8 px. Frames with
        // alpha under 8 draw nothing.
        int alpha = (int) ((1f - t) * 255) & 0xFF;
        if (alpha < 8) return;
        int dy = (int) (-16 * t);
        g.drawString(font, "+1 \u2665", likeAnimX - 8, likeAnimY + dy, (alpha << 24) | 0xE36FA5, true);
    }

    /**
     * Draws one card at vertical position py and records its buttons in hits; every hover test
     * also requires the cursor inside the scroll band.
     */
    private void renderCard(GuiGraphics g, WarpsListResponsePacket.WarpView wv, int py, int cardH, int mouseX, int mouseY, WarpsListResponsePacket data) {
        Hud.bevel(g, panelLeft, py, panelRight, py + cardH, 0xFF2A241C, 0xFF3D3428, 0xFF0E0A06);
        if (wv.pinned()) Hud.frame(g, panelLeft, py, panelRight, py + cardH, 0xFFC9A227); // liseré epingle

        // Vignette
        int tx = panelLeft + 4, ty = py + 4, tw = 84, th = 44;
        Hud.bevel(g, tx, ty, tx + tw, ty + th, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        // A photo is used only when the warp reports one and WarpImages returns a texture;
        // otherwise the item icon is drawn.
        net.minecraft.resources.ResourceLocation tex = wv.hasPhoto() ? WarpImages.get(wv.id()) : null;
        if (tex != null) {
            // The whole 768×432 texture is scaled into the 82×42 inside of the thumbnail frame.
            g.blit(tex, tx + 1, ty + 1, tw - 2, th - 2, 0f, 0f, 768, 432, 768, 432);
        } else {
            ItemStack icon = iconStack(wv.icon());
            g.pose().pushPose();
            // The 16 px item is doubled to 32 px, so shifting by 16 from the frame centre centres
            // it.
            g.pose().translate(tx + tw / 2.0 - 16, ty + th / 2.0 - 16, 0);
            g.pose().scale(2f, 2f, 1f);
            g.renderItem(icon, 0, 0);
            g.pose().popPose();
        }

        // Texte central : titre + meta, description sur une seule ligne
        // tronquee avant la colonne des boutons.
        int tcx = panelLeft + 94;
        // Right-hand button column; all button rows below are 62 px wide to fit it.
        int bx = panelRight - 66;   // colonne des boutons (~62 de large)
        int textRight = bx - 6;     // le texte s'arrete avant les boutons
        String name = wv.name();
        if (wv.pinned()) name = "\u2605 " + name;
        g.drawString(font, name, tcx, py + 4, 0xFFEDE6D8, false);
        String meta = "par " + wv.ownerName() + "   \uD83D\uDC41 " + wv.visits() + "   \u2665 " + wv.likes();
        g.drawString(font, meta, tcx, py + 15, 0xFFB6AC9A, false);
        if (!wv.description().isEmpty()) {
            // If the text is cut, it is cut again with room for the ellipsis so the appended
            // character still ends before the buttons.
            String desc = font.plainSubstrByWidth(wv.description(), textRight - tcx);
            if (!desc.equals(wv.description())) {
                desc = font.plainSubstrByWidth(wv.description(), (textRight - tcx) - font.width("\u2026")) + "\u2026";
            }
            g.drawString(font, desc, tcx, py + 27, 0xFF766B5B, false);
        }

        // Action principale + (si pas le notre) like
        boolean visitHov = mouseX >= bx && mouseX <= bx + 62 && mouseY >= py + 4 && mouseY <= py + 18
                && mouseY >= scrollableTop && mouseY <= scrollableBottom;
        // Visit is shown on every card, including the viewer's own.
        drawBtn(g, bx, py + 4, 62, "Visiter", 0xFFB87333, visitHov);
        hits.add(new Hit(bx, py + 4, bx + 62, py + 18, "visit", wv.id()));

        // Owners get management icons instead of the like button.
        if (wv.ownedByViewer()) {
            boolean canPin = data.viewerReputation() >= com.solvinix.data.Reputation.WARP_PIN_REP;
            // True only for the card waiting for delete confirmation, which changes its icon to
            // "OK?".
            boolean del = wv.id().equals(pendingDelete);
            // Icones edit / (pin) / delete, avec tooltips
            int by = py + 24;
            // Both layouts total 62 px: three 20 px icons with 1 px gaps, or two 30 px icons with
            // a 2 px gap.
            if (canPin) {
                int bw2 = 20;
                iconBtn(g, bx, by, bw2, "\u270E", 0xFFC9A227, "Modifier", "edit", wv.id(), mouseX, mouseY);
                iconBtn(g, bx + bw2 + 1, by, bw2, wv.pinned() ? "\u2605" : "\u2606", 0xFFC9A227,
                    wv.pinned() ? "Desepingler" : "Epingler", wv.pinned() ? "unpin" : "pin", wv.id(), mouseX, mouseY);
                iconBtn(g, bx + 2 * (bw2 + 1), by, bw2, del ? "OK?" : "\uD83D\uDDD1", RED,
                    del ? "Confirmer la suppression" : "Supprimer", "delete", wv.id(), mouseX, mouseY);
            } else {
                int bw2 = 30;
                iconBtn(g, bx, by, bw2, "\u270E", 0xFFC9A227, "Modifier", "edit", wv.id(), mouseX, mouseY);
                iconBtn(g, bx + bw2 + 2, by, bw2, del ? "OK?" : "\uD83D\uDDD1", RED,
                    del ? "Confirmer la suppression" : "Supprimer", "delete", wv.id(), mouseX, mouseY);
            }
        } else {
            boolean likeHov = mouseX >= bx && mouseX <= bx + 62 && mouseY >= py + 24 && mouseY <= py + 38
                    && mouseY >= scrollableTop && mouseY <= scrollableBottom;
            // Filled heart when the viewer has already liked the warp, outline otherwise.
            String likeLbl = (wv.likedByViewer() ? "\u2665 " : "\u2661 ") + wv.likes();
            drawBtn(g, bx, py + 24, 62, likeLbl, HEART, likeHov);
            hits.add(new Hit(bx, py + 24, bx + 62, py + 38, "like", wv.id()));
        }
    }

    /**
     * Fixed 14 px height; the label uses the accent colour unless hovered, when the frame takes
     * the accent instead.
     */
    private void drawBtn(GuiGraphics g, int x, int y, int w, String label, int accent, boolean hov) {
        Hud.bevel(g, x, y, x + w, y + 14, hov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        if (hov) Hud.frame(g, x, y, x + w, y + 14, accent);
        g.drawString(font, label, x + w / 2 - font.width(label) / 2, y + 3, hov ? 0xFFEDE6D8 : accent, false);
    }

    /** Bouton-icone carre avec tooltip au survol. */
    private void iconBtn(GuiGraphics g, int x, int y, int w, String icon, int accent, String tip,
                         String action, java.util.UUID warp, int mouseX, int mouseY) {
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 14
                && mouseY >= scrollableTop && mouseY <= scrollableBottom;
        drawBtn(g, x, y, w, icon, accent, hov);
        // If several icons matched, the last one drawn in the frame would set the tooltip.
        if (hov) hoverTip = tip;
        hits.add(new Hit(x, y, x + w, y + 14, action, warp));
    }

    /** Liste affichee : filtree (mine) + tri, epingles toujours en tete. */
    private List<WarpsListResponsePacket.WarpView> sortedFiltered(WarpsListResponsePacket data) {
        // Works on a copy so filtering and sorting leave the packet's list untouched.
        List<WarpsListResponsePacket.WarpView> out = new ArrayList<>(data.warps());
        if (sortMode == SORT_MINE) out.removeIf(w -> !w.ownedByViewer());
        // Each secondary order is descending; List.sort is stable, so ties keep the order the
        // server sent.
        Comparator<WarpsListResponsePacket.WarpView> secondary = switch (sortMode) {
            case SORT_VISITS -> Comparator.comparingInt(WarpsListResponsePacket.WarpView::visits).reversed();
            case SORT_LIKES -> Comparator.comparingInt(WarpsListResponsePacket.WarpView::likes).reversed();
            default -> Comparator.comparingLong(WarpsListResponsePacket.WarpView::createdAt).reversed(); // recents
        };
        // Epingles d'abord (true > false en reversed), puis le tri secondaire
        out.sort(Comparator.comparing(WarpsListResponsePacket.WarpView::pinned).reversed().thenComparing(secondary));
        return out;
    }

    /** Cherche un warp (vue liste) par id pour preremplir l'editeur. */
    private WarpsListResponsePacket.WarpView findWarp(java.util.UUID id) {
        // Reads the cached list at click time; returns null if no list is cached or the warp is no
        // longer in it, and the edit click then does nothing.
        WarpsListResponsePacket data = ClientRankData.getWarps();
        if (data == null) return null;
        for (WarpsListResponsePacket.WarpView wv : data.warps())
            if (wv.id().equals(id)) return wv;
        return null;
    }

    /**
     * Falls back to a compass when the id cannot be parsed or names no registered item.
     */
    private static ItemStack iconStack(String id) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
        if (rl == null) return new ItemStack(Items.COMPASS);
        Item it = BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.COMPASS);
        return new ItemStack(it);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Wheel up (positive dy) lowers the offset, 16 px per notch; dy 1 gives -16.
        int scrollAmount = (int) (-dy * 16);
        int viewH = scrollableBottom - scrollableTop;
        int maxScroll = Math.max(0, totalContentHeight - viewH);
        // Clamped to [0, maxScroll], so content shorter than the view never scrolls.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + scrollAmount));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tab 4 is the index passed to renderTabs for this screen, so clicking it only consumes
        // the click.
        int tab = Hud.tabAt(this, mouseX, mouseY);
        if (tab >= 0) { if (tab != 4) ClientRankData.openHudPage(tab); return true; }
        // Uses last frame's rectangles in the order they were added; the first match handles the
        // click.
        for (Hit h : hits) {
            // Card hits are recorded even when they are scrolled under the scissor edge, so like
            // the hover checks this loop skips them outside the scrollable band.
            if (h.warp() != null && (mouseY < scrollableTop || mouseY > scrollableBottom)) continue;
            if (mouseX >= h.x1() && mouseX <= h.x2() && mouseY >= h.y1() && mouseY <= h.y2()) {
                String act = h.action();
                if (act.startsWith("sort")) {
                    // Parses the index from the action name, e.g. "sort2" selects SORT_LIKES.
                    sortMode = Integer.parseInt(act.substring(4));
                    // A new order puts cards in new places, so scrolling and any pending deletion
                    // are reset.
                    scrollOffset = 0;
                    pendingDelete = null;
                } else if (act.equals("create")) {
                    if (minecraft != null) minecraft.setScreen(new WarpCreateScreen());
                } else if (act.equals("visit")) {
                    PacketDistributor.sendToServer(new VisitWarpPacket(h.warp()));
                    // Closes this screen right after the visit request is sent.
                    onClose();
                } else if (act.equals("edit")) {
                    WarpsListResponsePacket.WarpView wv = findWarp(h.warp());
                    if (wv != null && minecraft != null) minecraft.setScreen(new WarpEditScreen(wv));
                } else if (act.equals("like")) {
                    // Petite animation +1 ♥ au-dessus du bouton
                    likeAnimStart = System.currentTimeMillis();
                    // Animation anchored above the centre of the clicked like button.
                    likeAnimX = (h.x1() + h.x2()) / 2;
                    likeAnimY = h.y1();
                    PacketDistributor.sendToServer(new LikeWarpPacket(h.warp()));
                } else if (act.equals("delete")) {
                    // A second click on the same warp's delete icon sends the packet; a click on
                    // another warp's icon moves the pending confirmation to it instead.
                    if (h.warp().equals(pendingDelete)) {
                        PacketDistributor.sendToServer(new DeleteWarpPacket(h.warp()));
                        pendingDelete = null;
                    } else {
                        // Sert de confirmation : double-clic requis
                        pendingDelete = h.warp();
                    }
                } else if (act.equals("pin")) {
                    // No local state changes here; the card shows the new pin state only once
                    // ClientRankData holds an updated list.
                    PacketDistributor.sendToServer(new PinWarpPacket(h.warp(), true));
                } else if (act.equals("unpin")) {
                    PacketDistributor.sendToServer(new PinWarpPacket(h.warp(), false));
                }
                // Any matching rectangle consumes the click, even if its action matched no branch.
                return true;
            }
        }
        // Clicks on no recorded rectangle go to the default Screen handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // R switches to HUD page 5 and Escape closes the screen; other keys go to the default
        // handling.
        if (keyCode == InputConstants.KEY_R) { ClientRankData.openHudPage(5); return true; }
        if (keyCode == InputConstants.KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
