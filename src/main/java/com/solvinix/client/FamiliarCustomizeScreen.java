/*
 * Screen for customizing one familiar. Each render call clears the hits list and redraws
 * everything: a fixed header with a back link, the name box and a confirm button, then a clipped
 * scrolling area with two block grids, tint swatches, size buttons and effect buttons. Current
 * choices come from ClientRankData and the player's VIP tier. Each drawn control records a Hit
 * rectangle, and mouseClicked walks that list, swallows locked entries and sends a
 * CustomizeFamiliarPacket carrying the field and value. Render also measures totalContentHeight,
 * which mouseScrolled uses to clamp scrollOffset, so scroll limits follow the last drawn frame.
 */
package com.solvinix.client;

import com.solvinix.data.FamiliarStyle;
import com.solvinix.data.Familiars;
import com.solvinix.data.VipPerks;
import com.solvinix.data.VipTier;
import com.solvinix.network.CustomizeFamiliarPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Personnalisation d'un familier : nom, blocs, teinte, taille, effet. Les choix reserves VIP sont
 * verrouilles (voile sombre + "★") si le VIP requis n'est pas atteint. Liste scrollable.
 */
public class FamiliarCustomizeScreen extends Screen {

    private final String familiarId;
    private final Familiars.Familiar def;

    private int left, right, panelW;
    private EditBox nameBox;

    /**
     * scrollOffset counts pixels scrolled down from the top of the content. totalContentHeight
     * stays zero until the first frame, so scrolling before any render clamps the offset to 0.
     */
    private int scrollOffset = 0, totalContentHeight = 0;
    private static final int SCROLL_TOP = 80;

    /**
     * Static cache shared by every instance and keyed by the raw id string. Ids that fail to
     * resolve are cached as EMPTY, so they are looked up only once.
     */
    private static final Map<String, ItemStack> ICONS = new HashMap<>();

    /**
     * Hit is a screen rectangle, inclusive on all edges. Field and value become the packet
     * contents. A locked hit absorbs the click without sending anything.
     */
    private record Hit(int x1, int y1, int x2, int y2, String field, String value, boolean locked) {}
    private final List<Hit> hits = new ArrayList<>();

    public FamiliarCustomizeScreen(String familiarId) {
        super(Component.literal("Customiser"));
        this.familiarId = familiarId;
        this.def = Familiars.byId(familiarId);
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        // The panel is at most 360 wide with a 20-pixel margin on each side. For example, a width
        // of 300 gives panelW 260 and left 20.
        this.panelW = Math.min(360, this.width - 40);
        this.left = centerX - panelW / 2;
        this.right = left + panelW;

        FamiliarStyle style = ClientRankData.getFamiliarStyle(familiarId);
        this.nameBox = new EditBox(this.font, left + 4, 58, panelW - 70, 16, Component.literal("Nom"));
        nameBox.setMaxLength(16);
        nameBox.setValue(style.name);
        nameBox.setHint(Component.literal("Nom du familier..."));
        addRenderableWidget(nameBox);
    }

    private static ItemStack icon(String blockId) {
        return ICONS.computeIfAbsent(blockId, id -> {
            // Ids without a namespace get "minecraft:" prepended, so "oak_planks" becomes
            // "minecraft:oak_planks". tryParse returns null on a malformed id, which is handled on
            // the next line.
            ResourceLocation rl = ResourceLocation.tryParse(id.contains(":") ? id : "minecraft:" + id);
            Block b = rl == null ? null : BuiltInRegistries.BLOCK.get(rl);
            return b == null ? ItemStack.EMPTY : new ItemStack(b);
        });
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Hits are rebuilt every frame, so click areas always match the positions drawn most
        // recently.
        hits.clear();
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);
        VipTier vip = ClientRankData.getOwnVipTier();
        FamiliarStyle style = ClientRankData.getFamiliarStyle(familiarId);
        int centerX = this.width / 2;

        String title = "CUSTOMISER : " + def.displayName().toUpperCase();
        g.drawString(this.font, title, centerX - font.width(title) / 2, 16, 0xFFC9A227, true);

        // Bouton retour
        String back = "‹ Retour";
        boolean backHov = mouseX >= left && mouseX <= left + font.width(back) + 4 && mouseY >= 28 && mouseY <= 38;
        g.drawString(this.font, back, left, 29, backHov ? 0xFFEDE6D8 : 0xFFB6AC9A, false);
        hits.add(new Hit(left, 28, left + font.width(back) + 4, 38, "back", "", false));

        g.drawString(this.font, "NOM", left + 4, 48, 0xFFC9A227, false);
        // Bouton valider (nom)
        int okX = right - 56, okY = 58, okW = 52;
        boolean okHov = mouseX >= okX && mouseX <= okX + okW && mouseY >= okY && mouseY <= okY + 16;
        Hud.bevel(g, okX, okY, okX + okW, okY + 16, okHov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        g.drawString(this.font, "Valider", okX + okW / 2 - font.width("Valider") / 2, okY + 4, 0xFFEDE6D8, false);
        // The "name" hit carries an empty value; mouseClicked substitutes the EditBox text when
        // sending.
        hits.add(new Hit(okX, okY, okX + okW, okY + 16, "name", "", false));

        // ── zone scrollable ──
        int bottom = this.height - 30;
        int visible = bottom - SCROLL_TOP;
        // The scissor box reaches right+12 so the scrollbar column at right+6..right+10 is not
        // clipped.
        g.enableScissor(left - 4, SCROLL_TOP, right + 12, bottom);
        // Content starts 4 pixels below SCROLL_TOP and moves up as scrollOffset grows.
        int y = SCROLL_TOP + 4 - scrollOffset;
        int gap = 4;

        // 1) BLOCS — deux zones indépendantes : corps (block) et secondaire (block2).
        y = blockGrid(g, y, "BLOC PRINCIPAL (corps)", "block", style.block, def.block(), vip, mouseX, mouseY);
        y = blockGrid(g, y, "BLOC SECONDAIRE (tete, cargo, ailes, moyeux)", "block2", style.block2, def.block2(), vip, mouseX, mouseY);

        // 2) COULEURS
        g.drawString(this.font, "TEINTE", left + 4, y, 0xFFC9A227, false);
        y += 12;
        int sw = 20;
        // With panelW 360, each swatch takes 24 pixels, giving 15 per row.
        int perRow = panelW / (sw + gap);
        int col = 0, rowY = y;
        for (Familiars.Tint t : Familiars.tints()) {
            boolean locked = !VipPerks.meetsVipRequirement(vip, t.requiresVipTier());
            int sx = left + 4 + col * (sw + gap);
            boolean sel = style.tint == t.color();
            // A negative color means no tint; it gets a dark fill and the ∅ mark. Otherwise the
            // alpha is forced opaque.
            int fill = t.color() < 0 ? 0xFF1E1813 : (0xFF000000 | t.color());
            boolean hov = mouseX >= sx && mouseX <= sx + sw && mouseY >= rowY && mouseY <= rowY + sw;
            Hud.bevel(g, sx, rowY, sx + sw, rowY + sw, fill, Hud.lighten(fill, 0.25f), Hud.darken(fill, 0.3f));
            if (t.color() < 0) g.drawString(this.font, "∅", sx + sw / 2 - 2, rowY + sw / 2 - 4, 0xFFB6AC9A, false);
            if (sel) Hud.frame(g, sx, rowY, sx + sw, rowY + sw, 0xFFC9A227);
            else if (hov && !locked) Hud.frame(g, sx, rowY, sx + sw, rowY + sw, 0xFFEDE6D8);
            if (locked) { g.fill(sx, rowY, sx + sw, rowY + sw, 0xA0101010); g.drawString(this.font, "★", sx + sw / 2 - 2, rowY + sw / 2 - 4, 0xFFFFD700, false); }
            addHit(sx, rowY, sx + sw, rowY + sw, "tint", String.valueOf(t.color()), locked, bottom);
            col++;
            if (col >= perRow) { col = 0; rowY += sw + gap; }
        }
        // When the last row was exactly full, col is 0 and rowY already points past it; otherwise
        // one more row height is added. For example, 17 tints at 15 per row leave col 2, so y ends
        // at rowY + 24 + 6.
        y = (col == 0 ? rowY : rowY + sw + gap) + 6;

        // 3) TAILLE
        g.drawString(this.font, "TAILLE", left + 4, y, 0xFFC9A227, false);
        y += 12;
        List<Familiars.Size> sizes = Familiars.sizes();
        // Buttons split the panel width evenly. For example, 4 sizes in 360 pixels give (360 - 12)
        // / 4 = 87 each.
        int bw = (panelW - (sizes.size() - 1) * gap) / sizes.size();
        for (int i = 0; i < sizes.size(); i++) {
            Familiars.Size sz = sizes.get(i);
            boolean locked = !VipPerks.meetsVipRequirement(vip, sz.requiresVipTier());
            // Scales are floats, so the selected size is matched within a 0.001 tolerance rather
            // than by equality.
            boolean sel = Math.abs(style.scale - sz.mult()) < 0.001f;
            int bx = left + 4 + i * (bw + gap);
            drawButton(g, bx, y, bw, sz.label() + (sz.requiresVipTier() > 0 ? " ★" : ""), sel, locked, mouseX, mouseY);
            addHit(bx, y, bx + bw, y + 16, "scale", sz.id(), locked, bottom);
        }
        y += 24;

        // 4) EFFET
        g.drawString(this.font, "EFFET", left + 4, y, 0xFFC9A227, false);
        y += 12;
        List<Familiars.Effect> effects = Familiars.effects();
        int ePerRow = 4;
        int ebw = (panelW - (ePerRow - 1) * gap) / ePerRow;
        // Ceiling division at 4 per row: 6 effects give 2 rows.
        int rows = (effects.size() + ePerRow - 1) / ePerRow;
        for (int i = 0; i < effects.size(); i++) {
            Familiars.Effect ef = effects.get(i);
            boolean locked = !VipPerks.meetsVipRequirement(vip, ef.requiresVipTier());
            boolean sel = style.effect.equals(ef.id());
            int ec = i % ePerRow, er = i / ePerRow;
            int bx = left + 4 + ec * (ebw + gap);
            int by = y + er * (16 + gap);
            drawButton(g, bx, by, ebw, ef.label() + (ef.requiresVipTier() > 0 ? " ★" : ""), sel, locked, mouseX, mouseY);
            addHit(bx, by, bx + ebw, by + 16, "effect", ef.id(), locked, bottom);
        }
        y += rows * (16 + gap) + 6;
        // y is shifted by -scrollOffset, so adding the offset back and subtracting SCROLL_TOP
        // gives a content height that does not depend on scrolling.
        totalContentHeight = (y + scrollOffset) - SCROLL_TOP;
        g.disableScissor();

        // barre de défilement
        if (totalContentHeight > visible) {
            // The thumb is proportional but at least 20 tall. With visible 200 and content 400, bh
            // is 100 and maxS is 200; an offset of 100 puts sbY at 80 + 0.5 × 100 = 130.
            int bh = Math.max(20, visible * visible / totalContentHeight);
            int maxS = totalContentHeight - visible;
            int sbY = SCROLL_TOP + (int) ((float) scrollOffset / maxS * (visible - bh));
            Hud.bevel(g, right + 6, sbY, right + 10, sbY + bh, 0xFFB87333, Hud.lighten(0xFFB87333, 0.3f), Hud.darken(0xFFB87333, 0.3f));
        }
        g.drawString(this.font, "★ = reserve aux membres VIP  •  molette pour defiler", left + 4, this.height - 22, 0xFF766B5B, false);

        Hud.renderHint(this, g, font);
        // super.render comes last, so the name EditBox is painted over the custom drawing.
        super.render(g, mouseX, mouseY, pt);
    }

    /**
     * Une grille de blocs pour un champ ({@code field} = "block" ou "block2"). {@code current} est la
     * valeur stockée du champ ([current vide] = defaut) ; {@code defaultId} le défaut de l'espèce.
     */
    private int blockGrid(GuiGraphics g, int y, String title, String field, String current, String defaultId, VipTier vip, int mouseX, int mouseY) {
        int bottom = this.height - 30;
        g.drawString(this.font, title, left + 4, y, 0xFFC9A227, false);
        // An empty stored value means the species default is in use, so that default's label is
        // shown instead.
        String cur = current.isEmpty() ? "defaut : " + labelOf(defaultId) : labelOf(current);
        g.drawString(this.font, cur, right - 4 - font.width(cur), y, 0xFFB6AC9A, false);
        y += 12;
        int cell = 22, gap = 3;
        // At least one cell per row, so a narrow panel still advances rows. A 360-wide panel gives
        // 14 cells.
        int perRow = Math.max(1, panelW / (cell + gap));
        int col = 0, rowY = y;
        // case "defaut" de l'espece
        drawBlockCell(g, left + 4, rowY, cell, defaultId, current.isEmpty(), false, mouseX, mouseY, true);
        addHit(left + 4, rowY, left + 4 + cell, rowY + cell, field, "", false, bottom);
        col = 1;
        for (Familiars.BlockChoice b : Familiars.blocks()) {
            int sx = left + 4 + col * (cell + gap);
            boolean locked = !VipPerks.meetsVipRequirement(vip, b.requiresVipTier());
            // The stored value may be bare or namespaced, so both spellings count as selected.
            boolean sel = b.id().equals(current) || ("minecraft:" + b.id()).equals(current);
            drawBlockCell(g, sx, rowY, cell, b.id(), sel, locked, mouseX, mouseY, false);
            addHit(sx, rowY, sx + cell, rowY + cell, field, b.id(), locked, bottom);
            col++;
            if (col >= perRow) { col = 0; rowY += cell + gap; }
        }
        return (col == 0 ? rowY : rowY + cell + gap) + 6;
    }

    private void drawBlockCell(GuiGraphics g, int x, int y, int cell, String blockId,
                               boolean sel, boolean locked, int mouseX, int mouseY, boolean isDefault) {
        // Hover also requires mouseY >= SCROLL_TOP, so cells scrolled under the header neither
        // highlight nor show a label.
        boolean hov = mouseX >= x && mouseX <= x + cell && mouseY >= y && mouseY <= y + cell && mouseY >= SCROLL_TOP;
        Hud.bevel(g, x, y, x + cell, y + cell, sel ? 0xFF2A241C : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.25f), 0xFF0E0A06);
        ItemStack icon = icon(blockId);
        if (!icon.isEmpty()) g.renderItem(icon, x + 3, y + 3);
        if (isDefault) g.drawString(this.font, "D", x + cell - 7, y + cell - 9, 0xFFC9A227, true);
        if (sel) Hud.frame(g, x, y, x + cell, y + cell, 0xFFC9A227);
        else if (hov && !locked) Hud.frame(g, x, y, x + cell, y + cell, 0xFFEDE6D8);
        if (locked) { g.fill(x, y, x + cell, y + cell, 0xA0101010); g.drawString(this.font, "★", x + cell / 2 - 2, y + cell / 2 - 4, 0xFFFFD700, false); }
        if (hov && !locked) {
            String label = labelOf(blockId);
            // The label x is clamped so the text ends at least 4 pixels before the screen's right
            // edge.
            g.drawString(this.font, label, Math.min(mouseX + 8, this.width - font.width(label) - 4), mouseY - 10, 0xFFEDE6D8, true);
        }
    }

    private static String labelOf(String blockId) {
        Familiars.BlockChoice b = Familiars.blockById(blockId);
        // Ids absent from Familiars.blocks() are shown as the raw id.
        return b != null ? b.label() : blockId;
    }

    private void addHit(int x1, int y1, int x2, int y2, String field, String value, boolean locked, int bottom) {
        // ne detecte que si la case est dans la zone visible
        if (y2 <= SCROLL_TOP || y1 >= bottom) return;
        hits.add(new Hit(x1, Math.max(y1, SCROLL_TOP), x2, Math.min(y2, bottom), field, value, locked));
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, String label, boolean sel, boolean locked, int mouseX, int mouseY) {
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 16;
        int fill = sel ? 0xFF2A241C : 0xFF1E1813;
        Hud.bevel(g, x, y, x + w, y + 16, hov && !locked ? Hud.lighten(fill, 0.15f) : fill, Hud.lighten(fill, 0.25f), 0xFF0E0A06);
        if (sel) Hud.frame(g, x, y, x + w, y + 16, 0xFFC9A227);
        // Text color priority is locked, then selected, then hovered, then idle.
        int tc = locked ? 0xFF766B5B : (sel ? 0xFFC9A227 : (hov ? 0xFFEDE6D8 : 0xFFB6AC9A));
        g.drawString(this.font, label, x + w / 2 - font.width(label) / 2, y + 4, tc, false);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A positive sy (wheel up) lowers the offset, at 14 pixels per notch.
        int amt = (int) (-sy * 14);
        int visible = this.height - 30 - SCROLL_TOP;
        int maxS = Math.max(0, totalContentHeight - visible);
        scrollOffset = Math.max(0, Math.min(maxS, scrollOffset + amt));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Hit h : hits) {
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()
                    && !(my >= SCROLL_TOP && my > this.height - 30)) {
                // Returning true stops a locked click from reaching the widgets underneath.
                if (h.locked()) return true; // reserve VIP : on ignore le clic
                switch (h.field()) {
                    case "back" -> { close(); return true; }
                    // Only the packet is sent; the displayed state changes once ClientRankData
                    // reports the new style.
                    case "name" -> PacketDistributor.sendToServer(new CustomizeFamiliarPacket(familiarId, "name", nameBox.getValue()));
                    default -> PacketDistributor.sendToServer(new CustomizeFamiliarPacket(familiarId, h.field(), h.value()));
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    private void close() {
        // Returns to the familiar list instead of closing to the game.
        if (this.minecraft != null) this.minecraft.setScreen(new FamiliarsScreen());
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // Key code 256 is the GLFW escape key, which leads back to the list like the back link.
        if (k == 256) { close(); return true; }
        return super.keyPressed(k, sc, mod);
    }
}
