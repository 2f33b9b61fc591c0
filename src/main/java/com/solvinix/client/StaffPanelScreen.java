/*
 * Shows a full-screen staff panel that splits the player summaries from a StaffPanelResponsePacket
 * into an online column and an offline column, each scrolled on its own. The category filter runs
 * locally in split(), while the typed search text goes to the server as a RequestStaffPanelPacket
 * after an 8-tick debounce. A periodic tick refresh sends the same request, and replies arrive
 * through updateList(). Widgets are rebuilt on init, on resize and whenever the vanish state
 * changes. Clicking a row sends a RequestInspectPacket with that player's UUID.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.data.Civisme;
import com.solvinix.data.Sanction;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipTier;
import com.solvinix.network.RequestInspectPacket;
import com.solvinix.network.RequestStaffPanelPacket;
import com.solvinix.network.StaffPanelResponsePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Panneau staff plein écran : liste des profils connus, en deux colonnes
 * connectés / déconnectés. Un clic sur une entrée envoie un
 * RequestInspectPacket pour obtenir la fiche complète du joueur.
 */

public class StaffPanelScreen extends Screen {

    /**
     * Each row holds two text lines, drawn at y+3 and y+14, so 24 pixels fit both with a little
     * padding.
     */
    private static final int ROW_H     = 24;
    private static final int LIST_TOP  = 78;   // sous les onglets, le titre et la barre de recherche
    private static final int TOOLBAR_Y = 46;   // barre recherche + filtres + boutons
    private static final int TITLE_Y   = 27;
    /**
     * Space kept under the columns; the footer hint is drawn 10 pixels into this margin.
     */
    private static final int LIST_BOTTOM_MARGIN = 26;
    /* Intervalle de rafraîchissement automatique de la liste, en ticks. */
    private static final int REFRESH_TICKS = 100;
    private static final int RED    = 0xFFFF5555;
    private static final int AQUA   = 0xFF55FFFF;
    private static final int GREEN  = 0xFF6FE36F;
    private static final int PURPLE = 0xFFD58CFF;

    /**
     * The button order follows values(), and refreshFilterButtons() depends on that order to match
     * a button to its filter by index.
     */
    private enum Filter { ALL("Tous"), SANCTIONED("Sanctionnes"), STAFF("Staff"), VIP("VIP");
        final String label;
        Filter(String l) { label = l; }
    }

    private final Screen parent;
    /**
     * Replaced whole by updateList(); online and offline are always rebuilt from it by split().
     */
    private StaffPanelResponsePacket data;

    /* Liste filtrée, dans l'ordre reçu. Deux colonnes partagent le même filtre. */
    private final List<StaffPanelResponsePacket.PlayerSummary> online  = new ArrayList<>();
    private final List<StaffPanelResponsePacket.PlayerSummary> offline = new ArrayList<>();
    /**
     * Index of the first visible row in each column, kept between 0 and size minus visibleRows()
     * by clampScroll().
     */
    private int scrollOnline = 0;
    private int scrollOffline = 0;
    private Filter filter = Filter.ALL;

    private String query = "";        // texte tapé
    private String sentQuery = "";    // dernière requête envoyée au serveur
    private EditBox searchBox;
    /**
     * Counts up to REFRESH_TICKS for the automatic refresh; the vanish button also sets it
     * directly to shorten the wait.
     */
    private int ticks = 0;
    /**
     * -1 means no search is pending; any positive value counts down once per tick in tick().
     */
    private int queryDebounce = -1;   // re-requête 8 ticks après la frappe
    private final List<Button> filterButtons = new ArrayList<>();

    public StaffPanelScreen(StaffPanelResponsePacket data, Screen parent) {
        super(Component.literal("Panneau staff"));
        this.parent = parent;
        this.data = data;
        // Starting sentQuery at the query the server already answered keeps the debounce from
        // sending that same query again.
        this.sentQuery = data.query();
        this.query = data.query();
        split();
    }

    public Screen parentScreen() { return parent; }

    /** Liste rafraîchie reçue du serveur. */
    public void updateList(StaffPanelResponsePacket fresh) {
        // Compared before data is replaced, because the vanish button's label, tooltip and colour
        // are fixed when it is built and only a rebuild updates them.
        boolean vanishChanged = fresh.selfVanished() != data.selfVanished()
                || fresh.canVanish() != data.canVanish();
        this.data = fresh;
        split();
        // The new list may be shorter than the old one, so the scroll offsets must be pulled back
        // inside range.
        clampScroll();
        if (vanishChanged) rebuildPanelWidgets();   // bouton vanish ON/OFF à mettre à jour
    }

    /**
     * Only the category filter applies here; text search narrows the list only through the
     * server's reply. Rows keep the order in which they were received.
     */
    private void split() {
        online.clear();
        offline.clear();
        for (StaffPanelResponsePacket.PlayerSummary p : data.players()) {
            if (!passesFilter(p)) continue;
            (p.online() ? online : offline).add(p);
        }
    }

    private boolean passesFilter(StaffPanelResponsePacket.PlayerSummary p) {
        return switch (filter) {
            case ALL        -> true;
            // A negative activeSanction means no sanction; 0 or more is an index into
            // Sanction.Type.
            case SANCTIONED -> p.activeSanction() >= 0;
            case STAFF      -> p.staffOrdinal() > 0;
            case VIP        -> p.vipOrdinal() > 0;
        };
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // fond géré dans render()
    }

    @Override
    protected void init() {
        super.init();
        rebuildPanelWidgets();
    }

    /** Barre recherche + filtres + fermer, et (si autorisé) le bouton vanish.
     *  Reconstruit aussi quand l'état vanish change, pour que le bouton
     *  (ON/OFF) suive. */
    private void rebuildPanelWidgets() {
        // Removes every widget, so the filter buttons are recreated below and filterButtons is
        // cleared to keep its indices in step.
        clearWidgets();
        // The search box is max(220, width/2 - 20) wide only when the screen is small: at width
        // 300 it is 130 pixels, at width 600 it stops at 220.
        int left = 10;
        // --- barre de recherche ---
        searchBox = new EditBox(font, left, TOOLBAR_Y, Math.min(220, width / 2 - 20), 18,
                Component.literal("Recherche"));
        searchBox.setMaxLength(32);
        searchBox.setHint(Component.literal("Rechercher un joueur...")
                .withStyle(s -> s.withColor(0x666666)));
        // Restores the typed text across rebuilds, since a new EditBox starts empty.
        searchBox.setValue(query);
        searchBox.setResponder(s -> {
            query = s;
            queryDebounce = 8;        // ré-interroge le serveur 8 ticks après la dernière frappe
            split();                  // filtre instantanément sur les données déjà reçues
        });
        addRenderableWidget(searchBox);

        // --- filtres ---
        int fx = searchBox.getX() + searchBox.getWidth() + 8;
        filterButtons.clear();
        // Buttons are laid out left to right after the search box. Each is as wide as its label
        // plus 12, with a 4-pixel gap between buttons.
        for (Filter f : Filter.values()) {
            int w = font.width(f.label) + 12;
            Button b = Button.builder(Component.literal(f.label), btn -> {
                filter = f;
                split();
                clampScroll();
                refreshFilterButtons();
            }).bounds(fx, TOOLBAR_Y, w, 18).build();
            filterButtons.add(b);
            addRenderableWidget(b);
            fx += w + 4;
        }
        refreshFilterButtons();

        // --- fermer + rafraîchir tout à droite ---
        int rx = width - 10;
        // Right-hand buttons are placed from the right edge toward the left: close at width-34,
        // refresh 26 to its left, and the 90-wide vanish button a further 94 to the left.
        rx -= 24;
        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
                .bounds(rx, TOOLBAR_Y, 22, 18)
                .tooltip(Tooltip.create(Component.literal("Fermer")))
                .build());
        rx -= 26;
        addRenderableWidget(Button.builder(Component.literal("⟳"),
                        b -> requestList())
                .bounds(rx, TOOLBAR_Y, 22, 18)
                .tooltip(Tooltip.create(Component.literal("Rafraichir la liste")))
                .build());

        // --- bouton vanish du staff : envoie la commande /vanish ---
        if (data.canVanish()) {
            rx -= 94;
            String label = data.selfVanished() ? "👁 Vanish : ON" : "👁 Vanish : OFF";
            Button v = Button.builder(Component.literal(label), b -> {
                if (minecraft != null && minecraft.player != null) {
                    // Sends the command by its name only; the vanish state is not changed here,
                    // and the button follows the state the server next reports.
                    minecraft.player.connection.sendCommand("vanish");
                    // Rafraîchit la liste 10 ticks plus tard pour mettre à
                    // jour la puce et l'état du bouton.
                    ticks = 90;
                }
            }).bounds(rx, TOOLBAR_Y, 90, 18)
              .tooltip(Tooltip.create(Component.literal(data.selfVanished()
                      ? "Tu es invisible (TAB + entite) pour les joueurs. Clic pour reapparaitre."
                      : "Devenir invisible : retire du TAB, entite masquee, pas de message de connexion, mobs passifs.")))
              .build();
            v.setFGColor(data.selfVanished() ? 0xD58CFF : 0xFFFFFF);
            addRenderableWidget(v);
        }
    }

    private void refreshFilterButtons() {
        for (int i = 0; i < filterButtons.size(); i++) {
            // Disables the button of the active filter, so it shows as selected and cannot be
            // picked twice.
            filterButtons.get(i).active = Filter.values()[i] != filter;
        }
    }

    private void requestList() {
        // Recorded before sending, so tick() can skip a debounced request whose text matches the
        // last one sent.
        sentQuery = query;
        PacketDistributor.sendToServer(new RequestStaffPanelPacket(query));
    }

    @Override public void tick() {
        super.tick();
        // Recherche tapée : envoyée au serveur une fois la frappe terminée.
        if (queryDebounce > 0 && --queryDebounce == 0) {
            queryDebounce = -1;
            if (!query.equals(sentQuery)) requestList();
        }
        // ticks is reset even when the refresh is skipped; while a search is pending, the
        // debounced request takes its place.
        if (++ticks >= REFRESH_TICKS) {
            ticks = 0;
            if (queryDebounce < 0) requestList();
        }
    }

    /* ====================================================================
       Géométrie des deux colonnes.
       ==================================================================== */

    private int columnWidth() { return (width - 30) / 2; }
    /**
     * Columns take a 10-pixel margin on each side and 10 between them: at width 430 each column is
     * 200 wide and the right one starts at x=220.
     */
    private int leftX()  { return 10; }
    private int rightX() { return 10 + columnWidth() + 10; }
    private int listBottom() { return height - LIST_BOTTOM_MARGIN; }
    /**
     * Leaves out the 14-pixel header strip. At height 240, listBottom is 214 and (214 - 78 - 14) /
     * 24 gives 5 rows; the result is never below 1.
     */
    private int visibleRows() { return Math.max(1, (listBottom() - LIST_TOP - 14) / ROW_H); }

    private void clampScroll() {
        // The inner max handles lists shorter than the view: 3 rows with 5 visible gives a maximum
        // scroll of 0 rather than -2.
        scrollOnline = Math.max(0, Math.min(scrollOnline, Math.max(0, online.size() - visibleRows())));
        scrollOffline = Math.max(0, Math.min(scrollOffline, Math.max(0, offline.size() - visibleRows())));
    }

    /* ====================================================================
       Rendu.
       ==================================================================== */

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Fond opaque + cadre.
        g.fill(0, 0, width, height, 0xFF17130E);
        // Drawn before super.render, so the widgets are painted on top of the background, tabs and
        // columns.
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);
        Hud.renderTabs(this, g, font, mouseX, mouseY, 7);

        // Titre + compteur
        g.drawString(font, "🛡 Panneau staff — gestion des joueurs", 10, TITLE_Y, 0xFFC9A227, true);
        String sub = data.totalKnown() + " joueur(s) connu(s)"
                + (data.truncated() ? " · liste tronquee, affine la recherche" : "");
        g.drawString(font, sub, width - 10 - font.width(sub), TITLE_Y, 0xFF766B5B, false);

        // Colonnes
        renderColumn(g, leftX(),  "Connectes (" + online.size() + ")",  online,  scrollOnline,  mouseX, mouseY, true);
        renderColumn(g, rightX(), "Deconnectes (" + offline.size() + ")", offline, scrollOffline, mouseX, mouseY, false);

        // Pied : aide
        String hint = "Clic sur un joueur = fiche complete · molette = defiler · [Esc] fermer";
        g.drawString(font, hint, width / 2 - font.width(hint) / 2, height - LIST_BOTTOM_MARGIN + 10, 0xFF766B5B, false);

        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderColumn(GuiGraphics g, int x, String title,
            List<StaffPanelResponsePacket.PlayerSummary> rows, int scroll, int mouseX, int mouseY, boolean isOnline) {
        int w = columnWidth();
        int top = LIST_TOP, bottom = listBottom();
        // Fond en relief + bordure, accentuée pour la colonne des connectés
        Hud.bevel(g, x, top, x + w, bottom, 0xFF0E0A06, 0xFF3A352D, 0xFF0E0A06);
        Hud.frame(g, x, top, x + w, bottom, isOnline ? 0xFFC9A227 : 0xFF3A352D);
        g.fill(x + 1, top + 1, x + w - 1, top + 13, 0xFF1E1813);
        g.drawString(font, title, x + 6, top + 3, isOnline ? GREEN : 0xFFB6AC9A, false);

        int y = top + 15;
        int visible = visibleRows();
        // Clips to the area under the header, so the extra partial row drawn at the bottom and the
        // hover fill cannot overflow the frame.
        g.enableScissor(x + 1, top + 14, x + w - 1, bottom - 1);
        if (rows.isEmpty()) {
            g.drawString(font, isOnline ? "Personne en ligne." : "Aucun profil.", x + 6, y + 4, 0xFF766B5B, false);
        }
        // Draws visible+1 rows, so a partly visible last row still shows through the clip.
        for (int i = scroll; i < rows.size() && i < scroll + visible + 1; i++) {
            StaffPanelResponsePacket.PlayerSummary p = rows.get(i);
            boolean hovered = mouseX >= x + 1 && mouseX < x + w - 1
                    && mouseY >= y && mouseY < y + ROW_H
                    && mouseY >= top + 14 && mouseY < bottom - 1;
            if (hovered) {
                g.fill(x + 1, y, x + w - 1, y + ROW_H, 0xFF3D3428);
            } else if ((i & 1) == 0) {
                g.fill(x + 1, y, x + w - 1, y + ROW_H, 0xFF1E1813);
            }
            renderRow(g, x + 6, y + 3, w - 12, p);
            y += ROW_H;
        }
        g.disableScissor();

        // Barre de scroll fine si débordement
        if (rows.size() > visible) {
            int trackTop = top + 14, trackH = bottom - 1 - trackTop;
            // The bar size matches the visible share of the list, with a 12-pixel minimum. With a
            // 120-pixel track, 5 visible and 20 rows, it is 30 pixels tall; at scroll 15 (the
            // maximum) it sits 90 pixels down. maxScroll is positive here because rows.size() >
            // visible.
            int barH = Math.max(12, trackH * visible / rows.size());
            int maxScroll = rows.size() - visible;
            int barY = trackTop + (int) ((float) scroll / maxScroll * (trackH - barH));
            g.fill(x + w - 4, barY, x + w - 2, barY + barH, 0xFFB87333);
        }
    }

    private void renderRow(GuiGraphics g, int x, int y, int w, StaffPanelResponsePacket.PlayerSummary p) {
        // Ligne 1 : nom (couleur staff / VIP) + badges AFK / vanish / sanction, à droite civisme et réputation
        int nameColor = 0xFFEDE6D8;
        StaffRank sr = StaffRank.fromOrdinal(p.staffOrdinal());
        VipTier vip = VipTier.fromOrdinal(p.vipOrdinal());
        String prefix = "";
        // Staff rank wins over VIP; OR-ing in 0xFF000000 gives the stored RGB colour full alpha
        // for drawString.
        if (sr != StaffRank.NONE) { nameColor = 0xFF000000 | sr.getColor(); prefix = sr.getSymbol() + " "; }
        else if (vip != VipTier.NONE) { nameColor = 0xFF000000 | vip.getColor(); prefix = vip.getSymbol() + " "; }
        g.drawString(font, prefix + p.name(), x, y, nameColor, false);
        int tx = x + font.width(prefix + p.name()) + 6;
        if (p.online() && p.afk()) { g.drawString(font, "AFK", tx, y, 0xFF766B5B, false); tx += font.width("AFK") + 6; }
        if (p.vanished()) { g.drawString(font, "👁 vanish", tx, y, PURPLE, false); tx += font.width("👁 vanish") + 6; }
        if (p.activeSanction() >= 0) {
            // Clamped to the last type so an index past the end still shows something. Only MUTE
            // gets the mute tag; every other type shows as banned.
            Sanction.Type t = Sanction.Type.values()[Math.min(p.activeSanction(), Sanction.Type.values().length - 1)];
            String tag = t == Sanction.Type.MUTE ? "🔇 mute" : "⛔ banni";
            g.drawString(font, tag, tx, y, RED, false);
        }
        // Droite : civisme puis réputation
        String civ = "☺" + p.civisme();
        String rep = "✦" + p.reputation();
        g.drawString(font, civ, x + w - font.width(civ), y, Civisme.color(p.civisme()), false);
        // Civisme is right-aligned, and reputation sits just to its left with a 6-pixel gap.
        g.drawString(font, rep, x + w - font.width(civ) - 6 - font.width(rep), y, AQUA, false);

        // Ligne 2 : grade d'aventure + (en ligne : position) / (hors ligne : ancienneté)
        List<GradeDefinition> grades = ClientRankData.getGrades();
        // An index outside the client's grade list, including -1, shows "?" in a neutral colour.
        String grade = (p.gradeIndex() >= 0 && p.gradeIndex() < grades.size())
                ? grades.get(p.gradeIndex()).displayName() : "?";
        int gradeColor = (p.gradeIndex() >= 0 && p.gradeIndex() < grades.size())
                ? 0xFF000000 | grades.get(p.gradeIndex()).color() : 0xFFB6AC9A;
        g.drawString(font, grade, x, y + 11, gradeColor, false);

        String where;
        if (p.online()) {
            where = dimName(p.dim()) + " " + p.x() + " " + p.y() + " " + p.z();
        } else {
            where = "vu " + ago(p.lastLogout() > 0 ? p.lastLogout() : p.lastLogin())
                    + " · " + (p.playMinutes() / 60) + "h de jeu";
        }
        where = trim(where, w - font.width(grade) - 8);
        g.drawString(font, where, x + w - font.width(where), y + 11, 0xFF766B5B, false);
    }

    static String dimName(String dim) {
        if (dim == null || dim.isEmpty()) return "?";
        return switch (dim) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            // Unknown dimensions lose their namespace: "mymod:mining" becomes "mining", and a
            // value without a colon is shown as is.
            default -> dim.contains(":") ? dim.substring(dim.indexOf(':') + 1) : dim;
        };
    }

    static String ago(long epochMs) {
        if (epochMs <= 0) return "jamais";
        long d = System.currentTimeMillis() - epochMs;
        // A timestamp in the future gives a negative difference and also falls into this branch.
        if (d < 60_000L) return "a l'instant";
        long min = d / 60_000L;
        if (min < 60) return "il y a " + min + " min";
        long h = min / 60;
        // Hours are used up to 47; 72 hours gives "il y a 3 j", and 90 days gives "il y a 3 mois",
        // using 30-day months.
        if (h < 48) return "il y a " + h + " h";
        long days = h / 24;
        if (days < 60) return "il y a " + days + " j";
        return "il y a " + (days / 30) + " mois";
    }

    private String trim(String s, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(s) <= maxWidth) return s;
        // Cuts the text so that it fits together with the ellipsis within maxWidth.
        return font.plainSubstrByWidth(s, Math.max(0, maxWidth - font.width("…"))) + "…";
    }

    /* ====================================================================
       Interaction.
       ==================================================================== */

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Bandeau d'onglets : sauter d'une page à l'autre.
        int tab = Hud.tabAt(this, mouseX, mouseY);
        if (tab >= 0) {
            // Tab 7 is the index this screen passes to renderTabs, so clicking it only consumes
            // the click.
            if (tab != 7) ClientRankData.openHudPage(tab);
            return true;
        }
        // Widgets get the click first, so toolbar buttons and the search box are never treated as
        // row clicks.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        StaffPanelResponsePacket.PlayerSummary hit = rowAt(mouseX, mouseY);
        if (hit != null) {
            PacketDistributor.sendToServer(new RequestInspectPacket(hit.uuid()));
            return true;
        }
        return false;
    }

    private StaffPanelResponsePacket.PlayerSummary rowAt(double mx, double my) {
        // Same vertical bounds as the scissor area in renderColumn, so only rows that can be seen
        // can be hit.
        if (my < LIST_TOP + 14 || my >= listBottom() - 1) return null;
        int w = columnWidth();
        List<StaffPanelResponsePacket.PlayerSummary> rows;
        int scroll;
        if (mx >= leftX() && mx < leftX() + w) { rows = online; scroll = scrollOnline; }
        else if (mx >= rightX() && mx < rightX() + w) { rows = offline; scroll = scrollOffline; }
        else return null;
        // Rows start at LIST_TOP+15. The int cast truncates toward zero, so the 1-pixel strip at
        // LIST_TOP+14 still maps to the first visible row.
        int idx = scroll + (int) ((my - (LIST_TOP + 15)) / ROW_H);
        return idx >= 0 && idx < rows.size() ? rows.get(idx) : null;
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int w = columnWidth();
        // Moves one row per notch: scrolling up lowers the offset, and clampScroll() then caps it.
        int step = scrollY > 0 ? -1 : 1;
        if (mouseX >= leftX() && mouseX < leftX() + w) scrollOnline += step;
        else if (mouseX >= rightX() && mouseX < rightX() + w) scrollOffline += step;
        else return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        clampScroll();
        return true;
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // R : revenir à la page d'accueil du HUD. Ignoré si le champ de
        // recherche est actif pour ne pas intercepter la frappe.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_R
                && (searchBox == null || !searchBox.isFocused())) {
            ClientRankData.openHudPage(0);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public void resize(Minecraft mc, int w, int h) {
        // Saved before super.resize re-runs init(), then set again on the new search box.
        String q = query;
        super.resize(mc, w, h);   // ré-init : recrée les widgets
        if (searchBox != null) searchBox.setValue(q);
    }

    /** Requête actuellement tapée, en minuscules. */
    String currentQuery() { return query.toLowerCase(Locale.ROOT); }
}
