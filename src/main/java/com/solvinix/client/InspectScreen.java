/*
 * Shows one player's moderation sheet built from a server snapshot packet, and turns button clicks
 * into action packets sent back to the server. The state lives in fields (snapshot, current tab,
 * per-tab scroll, sanction form, journal page and query), and each change that alters what is
 * visible rebuilds every widget from that state through rebuildButtons. Each frame, render paints
 * the header, tabs and clipped tab content, records clickable rectangles in hits, and measures
 * totalContentHeight. mouseClicked and mouseScrolled then use those values from the previous
 * frame. Server replies come back in through updateSnapshot and onJournalPage, which replace state
 * and rebuild.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.data.Civisme;
import com.solvinix.data.EventBadges;
import com.solvinix.data.Sanction;
import com.solvinix.data.StaffRank;
import com.solvinix.data.StatType;
import com.solvinix.data.VipTier;
import com.solvinix.moderation.ModerationService;
import com.solvinix.network.InspectActionPacket;
import com.solvinix.network.InspectResponsePacket;
import com.solvinix.network.JournalResponsePacket;
import com.solvinix.network.RequestDeathDetailPacket;
import com.solvinix.network.RequestInspectPacket;
import com.solvinix.network.RequestJournalPacket;
import com.solvinix.network.StaffActionPacket;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The profile sheet: one tabbed, scrollable player sheet covering the whole
 * review workflow — profile, moderation with durations, the full sanction
 * history (pardon), a paginated and searchable journal (chat, DMs, command
 * trace, staff notes, audit, deaths), homes, and the inventory/enderchest
 * entry points.
 *
 * Layout model: a fixed chrome (title, tab bar) at the top, a scrollable
 * content area in the middle, and a fixed action bar at the bottom — the
 * sanction/home/note actions never get pushed off screen no matter how long
 * the history grows. Widget lifecycle follows the rebuild-on-state model:
 * every interaction that changes visible content calls rebuildButtons().
 */
public class InspectScreen extends Screen {
    /**
     * Colours are ARGB ints with an opaque alpha byte, the form that fill and drawString take
     * here.
     */
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_GRAY = 0xFFAAAAAA;
    private static final int TEXT_DARK = 0xFF666666;
    private static final int GREEN = 0xFF55FF55;
    private static final int RED = 0xFFFF5555;
    private static final int GOLD = 0xFFFFD700;
    private static final int AQUA = 0xFF55FFFF;
    private static final int PURPLE = 0xFFD58CFF;
    private static final int YELLOW = 0xFFFFFF55;

    /**
     * Vertical layout in GUI pixels: the tab bar sits at 66 and the content viewport starts at 86.
     * Row heights below are shared by the renderers and the widget builders, so changing one
     * without the other moves pardon and home buttons off their rows.
     */
    private static final int TABS_Y = 66;
    private static final int SCROLLABLE_TOP = 86;
    private static final int STAT_ROW = 11;
    private static final int SECTION_HEADER = 14;
    /**
     * Each sanction takes two text lines, the head at y and the reason at y+11, so 24 leaves a
     * small gap between entries.
     */
    private static final int SANCTION_ROW = 24;
    private static final int HOME_ROW = 22;

    /**
     * Indices into this array are the TAB_ constants, and scroll[] is sized from its length, so
     * both must stay in step.
     */
    private static final String[] TABS = {"Profil", "Sanctions", "Historique", "Homes", "Objets"};
    private static final int TAB_PROFILE = 0;
    private static final int TAB_SANCTIONS = 1;
    private static final int TAB_HISTORY = 2;
    private static final int TAB_HOMES = 3;
    private static final int TAB_ITEMS = 4;

    /**
     * Paired by index with MUTE_LABELS, and the cycle button wraps with modulo over this length,
     * so both arrays must be the same size. The -1 entry is sent as the duration for the "perm"
     * label.
     */
    private static final long[] MUTE_DURATIONS = {600_000L, 3_600_000L, 86_400_000L, -1L};
    private static final String[] MUTE_LABELS = {"10 min", "1h", "1j", "perm"};
    /**
     * Paired by index with BAN_LABELS: 3_600_000 ms is one hour, and 86_400_000, 604_800_000 and
     * 2_592_000_000 are 1, 7 and 30 days.
     */
    private static final long[] BAN_DURATIONS = {3_600_000L, 86_400_000L, 604_800_000L, 2_592_000_000L};
    private static final String[] BAN_LABELS = {"1h", "1j", "7j", "30j"};

    // Journal kinds: 0 chat, 1 DMs, 2 commands, 3 notes, 4 audit, 5 deaths.
    private static final int[] JOURNAL_KINDS = {0, 1, 2, 3, 4, 5};
    /**
     * Read in parallel with JOURNAL_KINDS, so label i belongs to kind JOURNAL_KINDS[i].
     */
    private static final String[] JOURNAL_LABELS = {"Chat", "MP", "Commandes", "Notes", "Audit", "☠ Morts"};

    private final Screen parent; // where "back" returns (the staff panel), or null
    /**
     * Not final: updateSnapshot swaps in a newer snapshot, and every builder and renderer reads
     * whichever one is current.
     */
    private InspectResponsePacket data;
    private int tab = TAB_PROFILE;
    private final int[] scroll = new int[TABS.length]; // kept per tab
    /**
     * Unscrolled height of the current tab's content, measured during render. It stays 0 until the
     * first frame, so mouseScrolled clamps scrolling to 0 before anything has been drawn.
     */
    private int totalContentHeight = 0;

    // Sanction form state, kept across rebuilds.
    private int muteDurationIndex = 1;
    /**
     * Index 1 selects "1j" for tempbans, and the mute index default of 1 selects "1h".
     */
    private int banDurationIndex = 1;
    /**
     * The reason box is recreated on every rebuild, so the typed text is kept here and put back
     * with setValue.
     */
    private String reasonText = "";
    /**
     * These references are null whenever the sanctions tab is not shown or the matching capability
     * is missing, which is why updateSanctionButtons checks each one.
     */
    private EditBox reasonBox;
    private Button warnButton;
    private Button kickButton;
    private Button tempbanButton;
    private Button banButton;

    // Journal state.
    private int journalKind = -1;
    /**
     * -1 until init picks the first permitted kind. It stays -1 when no kind is permitted, and
     * then requestJournal sends nothing.
     */
    private int journalPage = 0;
    private String journalQuery = "";
    /**
     * Query text of the last request sent. tick compares against it so that typing and then
     * restoring the same text does not trigger another request.
     */
    private String journalSentQuery = "";
    /**
     * Tick countdown for the search debounce: -1 when idle, re-armed to a positive value on every
     * keystroke.
     */
    private int journalDebounce = -1;
    /**
     * Last page received. It is set to null when the kind changes, which makes the history tab
     * show its loading placeholder.
     */
    private JournalResponsePacket journal;
    /**
     * Set by requestJournal and cleared only when a matching page arrives in onJournalPage.
     */
    private boolean journalLoading = false;
    private EditBox journalSearchBox;
    private EditBox noteBox;
    private String noteText = "";
    private Button prevPageButton;
    private Button nextPageButton;

    // Click targets for tabs and section interactions (recomputed each frame).
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Click rectangle whose edges count as inside, both here and in mouseClicked; the action runs
     * on a left click.
     */
    private record Hit(int x1, int y1, int x2, int y2, Runnable action) {}

    /**
     * Without a parent, the back button is not shown and Escape falls through to the default
     * close.
     */
    public InspectScreen(InspectResponsePacket data) {
        this(data, null);
    }

    public InspectScreen(InspectResponsePacket data, Screen parent) {
        // The title is fixed when the screen is constructed; a later snapshot with a different
        // name does not change it.
        super(Component.literal("Fiche - " + data.name()));
        this.data = data;
        this.parent = parent;
    }

    /**
     * Read from the current snapshot, so it follows any replacement made by updateSnapshot.
     */
    public UUID targetUuid() {
        return data.uuid();
    }

    /** The screen "back" returns to, or null. */
    public Screen parentScreen() {
        return parent;
    }

    /**
     * Live refresh (RequestInspectPacket): replace the data in place and
     * rebuild the widgets — scroll position is preserved, so an action's
     * effect shows up under the user's eyes without reopening the sheet.
     */
    public void updateSnapshot(InspectResponsePacket fresh) {
        // The scroll[] offsets are fields that rebuildButtons leaves alone, so the sheet stays
        // where it was while widgets are re-placed from the new data.
        this.data = fresh;
        rebuildButtons();
    }

    /** Re-fetch the live snapshot (and the visible journal page, if any). */
    public void requestRefresh() {
        // Off the history tab the journal is not refreshed here; selectTab only fetches it again
        // when none has been received yet.
        PacketDistributor.sendToServer(new RequestInspectPacket(data.uuid()));
        if (tab == TAB_HISTORY) {
            requestJournal();
        }
    }

    /** Journal page response from the server. */
    public void onJournalPage(JournalResponsePacket page) {
        // Drops replies meant for another target or for a kind the user has since left; for
        // example, a late Chat page (kind 0) that arrives after switching to Notes (kind 3) is
        // ignored. The page number is not checked, so journalPage is copied from the reply and the
        // pager shows the page that actually arrived.
        if (!page.target().equals(data.uuid()) || page.kind() != this.journalKind) {
            return;
        }
        this.journal = page;
        this.journalLoading = false;
        this.journalPage = page.page();
        // New lines replace the old ones, so the history view jumps back to the top.
        scroll[TAB_HISTORY] = 0;
        rebuildButtons();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the sheet is open.
        return false;
    }

    /**
     * render calls super.render last, and that draws the screen background before the widgets, so
     * an empty override keeps the default background from covering the painted sheet.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No default background: render() paints its own backdrop.
    }

    @Override
    protected void init() {
        // init runs on opening and again on every resize, and all widget bounds depend on width
        // and height. The journal kind is therefore chosen only while it is still unset.
        super.init();
        if (journalKind < 0) {
            journalKind = firstJournalKind();
        }
        rebuildButtons();
    }

    @Override
    public void tick() {
        // Each keystroke re-arms the counter to 8. Once eight ticks pass with no new keystroke it
        // reaches 0, goes back to -1 and fires one request from page 0, because the filtered total
        // can have a different page count.
        super.tick();
        // Debounced journal search: re-query shortly after the user stops typing.
        if (journalDebounce > 0 && --journalDebounce == 0) {
            journalDebounce = -1;
            if (!journalQuery.equals(journalSentQuery)) {
                journalPage = 0;
                requestJournal();
            }
        }
    }

    // ---- Layout ------------------------------------------------------------

    private int panelWidth() {
        // Capped at 520 px, otherwise the window width minus a 40 px margin. For example, width
        // 427 gives 387, panelLeft 213 - 193 = 20 and panelRight 407.
        return Math.min(520, width - 40);
    }

    private int panelLeft() {
        return width / 2 - panelWidth() / 2;
    }

    private int panelRight() {
        return panelLeft() + panelWidth();
    }

    private int contentTop() {
        // The history tab needs two extra rows of chrome (kind tabs + search).
        return tab == TAB_HISTORY ? SCROLLABLE_TOP + 44 : SCROLLABLE_TOP;
    }

    /** Whether the sanction form is shown at all (gated widgets included). */
    private boolean hasSanctionBar() {
        // A protected target or a viewer with no sanction capability hides the reason box and all
        // sanction buttons; the pardon buttons are gated separately by canPardon.
        return !data.targetProtected() && data.caps().anySanction();
    }

    /** Height of the fixed action bar at the bottom of the overlay. */
    private int bottomBarHeight() {
        // Heights match what each builder places under actionsTop. Profile is 4 + 22 for the
        // quick-action row, plus 22 for the civisme/reputation row. Sanctions uses 68: reason box
        // at +0, buttons at +22, the pardon-all row at height-22 (that is +46), with 18 px heights
        // and a 4 px margin. Without the bar it uses 26, so the pardon-all row sits at +4. Notes
        // uses 26 for the note box at +4.
        return switch (tab) {
            case TAB_PROFILE -> 4 + 22 + ((data.caps().civisme() || data.caps().reputation())
                ? (data.targetProtected() ? 0 : 22) : 0);
            case TAB_SANCTIONS -> hasSanctionBar() ? 68 : 26; // bar + pardon-all row
            case TAB_HISTORY -> (journalKind == 3 && data.caps().notes())
                ? 26 : 4;
            case TAB_HOMES -> 4;
            case TAB_ITEMS -> 4;
            default -> 4;
        };
    }

    /** Top edge of the fixed action bar. */
    private int actionsTop() {
        return height - bottomBarHeight();
    }

    /** Bottom edge of the scrollable content viewport. */
    private int scrollableBottom() {
        // The 4 px gap leaves room for the rule that render draws at scrollableBottom+1.
        return actionsTop() - 4;
    }

    private int contentStartY() {
        // First content row, shifted up by this tab's scroll offset. It can lie above contentTop,
        // and the scissor in render hides that part.
        return contentTop() + 4 - scroll[tab];
    }

    private int activeStatCount() {
        int n = 0;
        for (StatType t : StatType.values()) {
            if (ClientRankData.isStatActive(t)) {
                n++;
            }
        }
        return n;
    }

    private void rebuildButtons() {
        // Every widget is dropped and each reference is nulled, so updateSanctionButtons and the
        // Escape/Enter focus checks never touch a widget that is no longer on screen. Text
        // survives only through the String fields.
        clearWidgets();
        banButton = null;
        tempbanButton = null;
        kickButton = null;
        warnButton = null;
        nextPageButton = null;
        prevPageButton = null;
        reasonBox = null;
        journalSearchBox = null;
        noteBox = null;

        int panelLeft = panelLeft();
        int panelRight = panelRight();
        int panelWidth = panelWidth();

        // Window chrome: close, refresh, and a back button into the staff panel.
        int hx = panelRight - 22;
        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
            .bounds(hx, 4, 20, 16)
            .tooltip(Tooltip.create(Component.literal("Fermer")))
            .build());
        hx -= 24;
        addRenderableWidget(Button.builder(Component.literal("⟳"), b -> requestRefresh())
            .bounds(hx, 4, 20, 16)
            .tooltip(Tooltip.create(Component.literal("Rafraichir")))
            .build());
        if (parent != null) {
            hx -= 66;
            addRenderableWidget(Button.builder(Component.literal("◀ Retour"), b -> goBack())
                .bounds(hx, 4, 62, 16)
                .build());
        }

        // This per-tab choice must match the switch in render, so that buttons sit over the rows
        // drawn for the same tab.
        switch (tab) {
            case TAB_PROFILE -> buildProfileWidgets(panelLeft, panelRight, panelWidth);
            case TAB_SANCTIONS -> buildSanctionWidgets(panelLeft, panelRight, panelWidth);
            case TAB_HISTORY -> buildHistoryWidgets(panelLeft, panelRight, panelWidth);
            case TAB_HOMES -> buildHomeWidgets(panelLeft, panelRight, panelWidth);
            case TAB_ITEMS -> buildItemWidgets(panelLeft, panelRight, panelWidth);
            default -> {}
        }
    }

    /**
     * A parent screen is shown directly rather than closed into, so the staff panel comes back
     * without reopening it.
     */
    private void goBack() {
        if (parent != null) {
            minecraft.setScreen(parent);
        } else {
            onClose();
        }
    }

    /**
     * Builds an 18 px high button with a tooltip, sets whether it is clickable, adds it to the
     * screen and returns it so callers can adjust it further.
     */
    private Button quick(int x, int y, int w, String label, String tooltip, boolean enabled, Runnable action) {
        Button b = Button.builder(Component.literal(label), btn -> action.run())
            .bounds(x, y, w, 18)
            .tooltip(Tooltip.create(Component.literal(tooltip)))
            .build();
        b.active = enabled;
        addRenderableWidget(b);
        return b;
    }

    // ---- PROFILE tab: quick actions + admin nudges -------------------------

    private void buildProfileWidgets(int panelLeft, int panelRight, int panelWidth) {
        // The quick-action row starts 4 px under the bar's top edge. x only advances for
        // capabilities that are present, so missing ones leave no gap.
        int y = actionsTop() + 4;
        int x = panelLeft;
        InspectResponsePacket.Caps c = data.caps();
        boolean self = isSelf();

        if (c.tp()) {
            // Teleporting stays possible for an offline target as long as the snapshot carries a
            // last known position.
            quick(x, y, 70, "⇢ TP vers",
                data.online() ? "Se teleporter au joueur" : "Se teleporter a sa derniere position connue",
                data.online() || data.hasPosition(),
                () -> staffAction(0, "", 0));
            x += 74;
        }
        if (c.tpHere()) {
            // Pulling the target is disabled when the target is the viewer, offline or protected.
            quick(x, y, 70, "⇠ Amener", "Teleporter le joueur a moi",
                data.online() && !self && !data.targetProtected(),
                () -> staffAction(1, "", 0));
            x += 74;
        }
        // The inventory and enderchest buttons open in edit mode only when the matching edit
        // capability is present.
        if (c.invsee()) {
            quick(x, y, 78, "▦ Inventaire", inventoryTooltip(false),
                data.online() || data.hasOfflineData(),
                () -> openInventory(false, c.invseeEdit()));
            x += 82;
        }
        if (c.enderchest()) {
            quick(x, y, 78, "◈ Enderchest", inventoryTooltip(true),
                data.online() || data.hasOfflineData(),
                () -> openInventory(true, c.enderchestEdit()));
            x += 82;
        }
        if (c.audit()) {
            // Runs a chat command through the player's connection instead of a packet, then closes
            // the sheet. It needs the client player, hence the null checks.
            Button audit = quick(x, y, 50, "Audit",
                data.online() ? "Audit de validation (/rank admin audit)" : "Cible hors ligne",
                data.online(),
                () -> {
                    if (minecraft != null && minecraft.player != null) {
                        minecraft.player.connection.sendCommand("rank admin audit " + data.name());
                        onClose();
                    }
                });
            audit.active = data.online();
        }

        // Admin civisme / reputation nudges: civisme sends the new clamped
        // value, reputation sends a delta.
        if ((c.civisme() || c.reputation()) && !data.targetProtected()) {
            // The second row sits 22 px under the quick actions, which is the extra 22 counted in
            // bottomBarHeight.
            int ay = y + 22;
            int ax = panelLeft;
            if (c.civisme()) {
                // The new value is computed from the snapshot and clamped before sending: civisme
                // 95 with +10 gives 105, sent as 100. Reputation deltas are sent as they are, with
                // no client-side limit.
                ax = addAdminButton(ax, ay, "Civ -10", () -> sendAction(3, "", 0,
                    clampCivisme(data.civisme() - 10)));
                ax = addAdminButton(ax, ay, "Civ +10", () -> sendAction(3, "", 0,
                    clampCivisme(data.civisme() + 10)));
                // addAdminButton already leaves 3 px between buttons; 8 more px separates the
                // civisme group from the reputation group.
                ax += 8;
            }
            if (c.reputation()) {
                ax = addAdminButton(ax, ay, "Rep -50", () -> sendAction(4, "", 0, -50));
                ax = addAdminButton(ax, ay, "Rep -10", () -> sendAction(4, "", 0, -10));
                ax = addAdminButton(ax, ay, "Rep +10", () -> sendAction(4, "", 0, 10));
                addAdminButton(ax, ay, "Rep +50", () -> sendAction(4, "", 0, 50));
            }
        }
    }

    /**
     * Chooses one of three texts: live view, offline player-file view, or no data. Only the first
     * two mention whether editing is allowed.
     */
    private String inventoryTooltip(boolean ender) {
        boolean edit = ender ? data.caps().enderchestEdit() : data.caps().invseeEdit();
        String what = ender ? "l'enderchest" : "l'inventaire";
        if (data.online()) {
            return "Ouvrir " + what + " en direct" + (edit ? " (modifiable)" : " (lecture seule)");
        }
        if (data.hasOfflineData()) {
            return "Ouvrir " + what + " hors ligne depuis le fichier joueur"
                + (edit ? " (modifiable)" : " (lecture seule)");
        }
        return "Aucune donnee d'inventaire pour ce joueur";
    }

    /**
     * Ask the server for the inventory/enderchest container; this sheet is
     * remembered so it can reopen once the container is closed.
     */
    private void openInventory(boolean ender, boolean edit) {
        // The sheet is registered before the request goes out, so it is already set when the
        // server's container opens. The edit flag is sent as value 1 or 0.
        ClientRankData.setReturnAfterContainer(this);
        staffAction(ender ? 4 : 3, "", edit ? 1 : 0);
    }

    // ---- SANCTIONS tab -----------------------------------------------------

    private void buildSanctionWidgets(int panelLeft, int panelRight, int panelWidth) {
        int scrollableBottom = scrollableBottom();

        // Pardon buttons next to each sanction row (positions follow scroll).
        if (data.canPardon()) {
            // Mirrors renderSanctions: the CASIER header, then one SANCTION_ROW per entry. y
            // advances for pardoned entries too, even though they get no button, so later buttons
            // stay aligned with their rows.
            int y = contentStartY() + SECTION_HEADER;
            for (InspectResponsePacket.SanctionEntry s : data.sanctions()) {
                if (!s.pardoned()) {
                    int btnY = y + 2;
                    // A button is created when any part of its 16 px overlaps the viewport, but it
                    // is only visible, and so clickable, when fully inside. With contentTop 86, a
                    // button at y 80 is created (96 > 86) and hidden (80 < 86).
                    if (btnY + 16 > contentTop() && btnY < scrollableBottom) {
                        // The id is copied into a local so the lambda sends the id of this row and
                        // not of a later loop pass.
                        long sanctionId = s.id();
                        Button lift = Button.builder(Component.literal("Lever"),
                                b -> sendAction(2, "", 0, sanctionId))
                            .bounds(panelRight - 46, btnY, 42, 16)
                            .build();
                        lift.visible = btnY >= contentTop() && btnY + 16 <= scrollableBottom;
                        addRenderableWidget(lift);
                    }
                }
                y += SANCTION_ROW;
            }
        }

        // Fixed action bar: reason field + action buttons with duration selectors.
        int barY = actionsTop();
        if (hasSanctionBar()) {
            reasonBox = new EditBox(font, panelLeft, barY, panelWidth - 4, 18, Component.literal("Raison"));
            reasonBox.setMaxLength(120);
            reasonBox.setHint(Component.literal("Raison de la sanction...").withStyle(s -> s.withColor(0x666666)));
            reasonBox.setValue(reasonText);
            // Each edit stores the text and re-checks whether Warn may be clicked.
            reasonBox.setResponder(s -> {
                reasonText = s;
                updateSanctionButtons();
            });
            addRenderableWidget(reasonBox);

            InspectResponsePacket.Caps c = data.caps();
            int x = panelLeft;
            int rowY = barY + 22;

            if (c.warn()) {
                // Warn is the only action that needs a non-empty reason (see
                // updateSanctionButtons). The others can go out with an empty, trimmed reason.
                warnButton = Button.builder(Component.literal("Warn"), b -> {
                    sendAction(0, reasonText.trim(), 0, 0);
                    clearReason();
                }).bounds(x, rowY, 48, 18).build();
                addRenderableWidget(warnButton);
                x += 52;
            }

            if (c.mute()) {
                addRenderableWidget(Button.builder(Component.literal("Mute"), b -> {
                    // The duration is read when clicked, so whatever the cycle button last
                    // selected is used without a rebuild.
                    sendAction(1, reasonText.trim(), MUTE_DURATIONS[muteDurationIndex], 0);
                    clearReason();
                }).bounds(x, rowY, 44, 18).build());
                x += 46;
                addRenderableWidget(Button.builder(Component.literal(MUTE_LABELS[muteDurationIndex]), b -> {
                    // Only this button's label and the index change. From "perm" (index 3), one
                    // click wraps to 0, "10 min".
                    muteDurationIndex = (muteDurationIndex + 1) % MUTE_DURATIONS.length;
                    b.setMessage(Component.literal(MUTE_LABELS[muteDurationIndex]));
                }).bounds(x, rowY, 40, 18).tooltip(Tooltip.create(Component.literal("Duree du mute (clic pour changer)"))).build());
                x += 46;
            }

            // The tooltip is chosen at build time; whether Kick can be clicked is set by
            // updateSanctionButtons from the online flag.
            if (c.kick()) {
                kickButton = Button.builder(Component.literal("Kick"), b -> {
                    sendAction(5, reasonText.trim(), 0, 0);
                    clearReason();
                }).bounds(x, rowY, 44, 18)
                    .tooltip(Tooltip.create(Component.literal(
                        data.online() ? "Expulser le joueur" : "Le joueur est hors ligne"))).build();
                addRenderableWidget(kickButton);
                x += 48;
            }

            if (c.tempban()) {
                tempbanButton = Button.builder(Component.literal("Tempban"), b -> {
                    sendAction(6, reasonText.trim(), BAN_DURATIONS[banDurationIndex], 0);
                    clearReason();
                }).bounds(x, rowY, 56, 18).build();
                addRenderableWidget(tempbanButton);
                x += 58;
                addRenderableWidget(Button.builder(Component.literal(BAN_LABELS[banDurationIndex]), b -> {
                    // Cycles 1h, 1j, 7j, 30j and back to 1h.
                    banDurationIndex = (banDurationIndex + 1) % BAN_DURATIONS.length;
                    b.setMessage(Component.literal(BAN_LABELS[banDurationIndex]));
                }).bounds(x, rowY, 34, 18).tooltip(Tooltip.create(Component.literal("Duree du ban temporaire (clic pour changer)"))).build());
                x += 40;
            }

            if (c.ban()) {
                banButton = Button.builder(Component.literal("Ban"), b -> {
                    // A permanent ban is sent with duration -1, the same value used for a
                    // permanent mute.
                    sendAction(7, reasonText.trim(), -1, 0);
                    clearReason();
                }).bounds(x, rowY, 40, 18).tooltip(Tooltip.create(Component.literal("Bannissement permanent"))).build();
                addRenderableWidget(banButton);
            }

            // Called after every button exists so the warn and kick states are set from the start.
            updateSanctionButtons();
        }

        // "Pardon all" row under the bar (inactive when nothing is active).
        int utilY = height - 22;
        if (data.canPardon()) {
            // Only entries that are both unpardoned and currently active count; an expired entry
            // alone leaves the button disabled.
            boolean anyActive = false;
            for (InspectResponsePacket.SanctionEntry s : data.sanctions()) {
                if (!s.pardoned() && s.activeNow()) {
                    anyActive = true;
                }
            }
            // Sends -1 in the slot where a single "Lever" sends a sanction id.
            Button all = Button.builder(Component.literal("Lever tout"),
                    b -> sendAction(2, "", 0, -1))
                .bounds(panelRight - 74, utilY, 70, 18)
                .tooltip(Tooltip.create(Component.literal("Lever toutes les sanctions actives (mute / ban)")))
                .build();
            all.active = anyActive;
            addRenderableWidget(all);
        }
    }

    // ---- HISTORY tab: journal kinds + search + pager -----------------------

    private void buildHistoryWidgets(int panelLeft, int panelRight, int panelWidth) {
        // Kind tabs row.
        int x = panelLeft;
        // The kind tabs sit at the plain SCROLLABLE_TOP, above the content that contentTop has
        // moved down on this tab. Disallowed kinds are skipped so the remaining tabs pack
        // together.
        int y = SCROLLABLE_TOP;
        for (int i = 0; i < JOURNAL_KINDS.length; i++) {
            int kind = JOURNAL_KINDS[i];
            if (!journalAllowed(kind)) {
                continue;
            }
            int w = font.width(JOURNAL_LABELS[i]) + 14;
            Button b = Button.builder(Component.literal(JOURNAL_LABELS[i]), btn -> {
                // Switching kind drops the old page and starts again at page 0, then rebuilds so
                // the tab buttons and the notes widgets reflect the new kind.
                if (journalKind != kind) {
                    journalKind = kind;
                    journalPage = 0;
                    journal = null;
                    requestJournal();
                    rebuildButtons();
                }
            }).bounds(x, y, w, 18).build();
            // The current kind's button is disabled and so marks the selection.
            b.active = journalKind != kind;
            addRenderableWidget(b);
            x += w + 4;
        }

        // Search row + pager.
        int y2 = y + 22;
        // Leaves room on the right for the pager: prev at panelRight-96, next at panelRight-20,
        // and the status text ending at panelRight-100. With panelWidth 520 the box is 180 px
        // wide.
        int searchW = Math.min(180, panelWidth - 130);
        journalSearchBox = new EditBox(font, panelLeft, y2, searchW, 18, Component.literal("Filtre"));
        journalSearchBox.setMaxLength(48);
        journalSearchBox.setHint(Component.literal("Filtrer le texte...").withStyle(s -> s.withColor(0x666666)));
        journalSearchBox.setValue(journalQuery);
        // Typing only arms the debounce; tick sends the request.
        journalSearchBox.setResponder(s -> {
            journalQuery = s;
            journalDebounce = 8; // ~400 ms
        });
        addRenderableWidget(journalSearchBox);

        // Page buttons do not rebuild when clicked; their enabled state is refreshed when
        // onJournalPage rebuilds on the reply.
        int pages = journalPages();
        prevPageButton = Button.builder(Component.literal("◀"), b -> {
            if (journalPage > 0) {
                journalPage--;
                requestJournal();
            }
        }).bounds(panelRight - 96, y2, 20, 18).build();
        nextPageButton = Button.builder(Component.literal("▶"), b -> {
            // The page count is recomputed at click time from the last page received.
            if (journalPage + 1 < journalPages()) {
                journalPage++;
                requestJournal();
            }
        }).bounds(panelRight - 20, y2, 20, 18).build();
        prevPageButton.active = journalPage > 0;
        nextPageButton.active = journalPage + 1 < pages;
        addRenderableWidget(prevPageButton);
        addRenderableWidget(nextPageButton);

        // Staff notes: a delete button next to each line + add-note row.
        if (journalKind == 3 && data.caps().notes()) {
            if (journal != null) {
                // Must follow renderJournal's layout: same start y and same row advance at the same
                // wrap width (panel width minus 40), so each delete button sits beside its note.
                int ly = contentStartY();
                int textW = panelWidth - 40;
                for (JournalResponsePacket.Line l : journal.lines()) {
                    int h = lineHeight(l, textW);
                    int btnY = ly + 1;
                    if (btnY + 14 > contentTop() && btnY < scrollableBottom()) {
                        // The note's timestamp is the only key sent with the delete action, copied
                        // into a local for the lambda.
                        long at = l.at();
                        Button del = Button.builder(Component.literal("✕"),
                                b -> staffAction(7, "", at))
                            .bounds(panelRight - 20, btnY, 16, 14)
                            .tooltip(Tooltip.create(Component.literal("Supprimer la note")))
                            .build();
                        del.visible = btnY >= contentTop() && btnY + 14 <= scrollableBottom();
                        addRenderableWidget(del);
                    }
                    // Example: a note that wraps to two lines has lineHeight 2 + 20 + 2 = 24, but
                    // renderJournal draws 14 + 20 = 34 px for it (the author line adds 10), so
                    // both advance by 34.
                    ly += Math.max(h, 14 + font.split(FormattedText.of(lineText(l)), textW).size() * 10);
                }
            }

            // The note row sits at actionsTop+4, inside the 26 px the notes bar reserves.
            int barY = actionsTop() + 4;
            noteBox = new EditBox(font, panelLeft, barY, panelWidth - 70, 18, Component.literal("Note"));
            noteBox.setMaxLength(200);
            noteBox.setHint(Component.literal("Nouvelle note staff...").withStyle(s -> s.withColor(0x666666)));
            noteBox.setValue(noteText);
            noteBox.setResponder(s -> noteText = s);
            addRenderableWidget(noteBox);
            // Whitespace-only notes are ignored. After sending, both the field and the live box
            // are emptied; Enter in keyPressed does the same.
            addRenderableWidget(Button.builder(Component.literal("Ajouter"), b -> {
                if (!noteText.trim().isEmpty()) {
                    staffAction(6, noteText.trim(), 0);
                    noteText = "";
                    if (noteBox != null) {
                        noteBox.setValue("");
                    }
                }
            }).bounds(panelRight - 64, barY, 64, 18).build());
        }
    }

    // ---- HOMES tab ----------------------------------------------------------

    private void buildHomeWidgets(int panelLeft, int panelRight, int panelWidth) {
        // Returns before laying out rows, matching renderHomes, which draws only a permission
        // message in that case.
        if (!data.caps().homes()) {
            return;
        }
        // Mirrors renderHomes: header, then one HOME_ROW per home, with each button 1 px below the
        // row top.
        int y = contentStartY() + SECTION_HEADER;
        for (InspectResponsePacket.HomeEntry h : data.homes()) {
            int btnY = y + 1;
            if (btnY + 16 > contentTop() && btnY < scrollableBottom()) {
                boolean vis = btnY >= contentTop() && btnY + 16 <= scrollableBottom();
                String name = h.name();
                Button go = Button.builder(Component.literal("⇢ Y aller"),
                        b -> staffAction(2, name, 0))
                    .bounds(panelRight - (data.caps().homesDelete() ? 132 : 70), btnY, 66, 16)
                    .build();
                go.visible = vis;
                addRenderableWidget(go);
                if (data.caps().homesDelete()) {
                    Button del = Button.builder(Component.literal("🗑 Suppr."),
                            b -> staffAction(5, name, 0))
                        .bounds(panelRight - 62, btnY, 58, 16)
                        .tooltip(Tooltip.create(Component.literal("Supprimer ce home")))
                        .build();
                    del.visible = vis;
                    addRenderableWidget(del);
                }
            }
            y += HOME_ROW;
        }
    }

    // ---- ITEMS tab ----------------------------------------------------------

    private void buildItemWidgets(int panelLeft, int panelRight, int panelWidth) {
        InspectResponsePacket.Caps c = data.caps();
        boolean available = data.online() || data.hasOfflineData();
        // The buttons form rows 22 px apart, with edit beside view, inside the 48 px that
        // renderItems leaves below its header.
        int y = contentTop() + SECTION_HEADER + 4;
        int x = panelLeft + 4;
        if (c.invsee()) {
            quick(x, y, 120, "▦ Voir l'inventaire", "Lecture seule", available,
                () -> openInventory(false, false));
            if (c.invseeEdit()) {
                // A protected target can only be edited by that same player; viewing stays
                // available either way.
                quick(x + 124, y, 120, "✎ Modifier l'inventaire", "Deplacer / retirer / ajouter des objets",
                    available && (!data.targetProtected() || isSelf()),
                    () -> openInventory(false, true));
            }
            y += 22;
        }
        if (c.enderchest()) {
            quick(x, y, 120, "◈ Voir l'enderchest", "Lecture seule", available,
                () -> openInventory(true, false));
            if (c.enderchestEdit()) {
                quick(x + 124, y, 120, "✎ Modifier l'enderchest", "Deplacer / retirer / ajouter des objets",
                    available && (!data.targetProtected() || isSelf()),
                    () -> openInventory(true, true));
            }
        }
    }

    private boolean isSelf() {
        // Compares the viewer's UUID with the target's and is false while no client player exists.
        return minecraft != null && minecraft.player != null && minecraft.player.getUUID().equals(data.uuid());
    }

    // ---- Helpers -------------------------------------------------------------

    private int addAdminButton(int x, int y, String label, Runnable action) {
        // Fixed 50 px width; the returned x leaves 3 px before the next button.
        addRenderableWidget(Button.builder(Component.literal(label), b -> action.run())
            .bounds(x, y, 50, 18)
            .build());
        return x + 53;
    }

    /**
     * Warn needs a reason and Kick needs an online target; the other sanction buttons stay
     * enabled.
     */
    private void updateSanctionButtons() {
        if (warnButton != null) {
            warnButton.active = !reasonText.trim().isEmpty();
        }
        if (kickButton != null) {
            kickButton.active = data.online();
        }
    }

    private void clearReason() {
        // Clears both the stored text and the live box so the next sanction starts empty;
        // reasonBox can be null when the bar is hidden.
        reasonText = "";
        if (reasonBox != null) {
            reasonBox.setValue("");
        }
    }

    private void sendAction(int action, String reason, long durationMs, long value) {
        // Sanction-style actions carry a reason, a duration in milliseconds and a value, all keyed
        // to the current target's UUID.
        PacketDistributor.sendToServer(new InspectActionPacket(data.uuid(), action, reason, durationMs, value));
    }

    private void staffAction(int action, String arg, long value) {
        // Staff actions carry one string argument (null becomes "") and a long value, keyed to the
        // current target's UUID.
        PacketDistributor.sendToServer(new StaffActionPacket(data.uuid(), action, arg == null ? "" : arg, value));
    }

    private static long clampCivisme(int v) {
        // Keeps civisme within 0 to 100, the same scale the civisme gauge divides by, and widens
        // it to long for the packet.
        return Math.max(0, Math.min(100, v));
    }

    private boolean journalAllowed(int kind) {
        InspectResponsePacket.Caps c = data.caps();
        return switch (kind) {
            // Chat, commands and deaths share one capability; DMs, notes and the audit log each
            // need their own, and unknown kinds are refused.
            case 0, 2, 5 -> c.journal();
            case 1 -> c.journalPm();
            case 3 -> c.notes();
            case 4 -> c.auditLog();
            default -> false;
        };
    }

    private int firstJournalKind() {
        // Follows JOURNAL_KINDS order: a viewer with only the notes capability gets 3, and one
        // with none gets -1.
        for (int k : JOURNAL_KINDS) {
            if (journalAllowed(k)) {
                return k;
            }
        }
        return -1;
    }

    private void requestJournal() {
        if (journalKind < 0) {
            return;
        }
        this.journalLoading = true;
        // The sent query is recorded together with the request so tick can tell when the box has
        // changed since.
        this.journalSentQuery = journalQuery;
        PacketDistributor.sendToServer(new RequestJournalPacket(data.uuid(), journalKind, journalPage, journalQuery));
    }

    private int journalPages() {
        if (journal == null || journal.pageSize() <= 0) {
            return 1;
        }
        // Ceiling division with a floor of one page: total 45 with pageSize 20 gives (45 + 19) /
        // 20 = 3, and total 0 still gives 1. The pageSize guard avoids dividing by zero.
        return Math.max(1, (journal.total() + journal.pageSize() - 1) / journal.pageSize());
    }

    /** Pixel height of a journal line at the given wrap width. */
    private int lineHeight(JournalResponsePacket.Line l, int textW) {
        // Death lines put their prefix on the same row, so they wrap in a width narrower by the
        // prefix, just as renderJournal draws them.
        if (journalKind == 5) {
            textW -= font.width("☠ ");
        }
        List<FormattedCharSequence> wrapped = font.split(FormattedText.of(lineText(l)), textW);
        // 2 px padding above and below, 10 px per wrapped line, and at least one line: single-line
        // text gives 14.
        return 2 + Math.max(1, wrapped.size()) * 10 + 2;
    }

    private String lineText(JournalResponsePacket.Line l) {
        // Commands get a leading slash. Measuring and drawing both use this text, so wrap counts
        // agree.
        return switch (journalKind) {
            case 2 -> "/" + l.text();
            default -> l.text();
        };
    }

    // ---- Rendering -----------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hit rectangles are rebuilt from scratch each frame; mouseClicked uses the list from the
        // most recent frame.
        hits.clear();
        int panelLeft = panelLeft();
        int panelRight = panelRight();
        int panelWidth = panelWidth();
        int scrollableBottom = scrollableBottom();

        // Opaque backdrop + window frame.
        g.fill(0, 0, width, height, 0xFF17130E);
        Hud.frame(g, 2, 2, width - 2, height - 2, 0xFF3A352D);

        renderHeader(g, panelLeft, panelRight, panelWidth);
        renderTabs(g, panelLeft, mouseX, mouseY);

        // Scrollable content area.
        int top = contentTop();
        g.fill(panelLeft, top - 2, panelRight, top - 1, 0xFF3A352D);
        if (tab == TAB_HISTORY) {
            renderHistoryHeader(g, panelLeft, panelRight);
        }
        // Clips content to the viewport, 2 px wider on each side than the panel.
        g.enableScissor(panelLeft - 2, top, panelRight + 2, scrollableBottom);
        int y = contentStartY();
        switch (tab) {
            case TAB_PROFILE -> {
                y = renderStats(g, panelLeft, panelRight, y);
                y = renderBadgesAndSubmissions(g, panelLeft, panelRight, y);
            }
            case TAB_SANCTIONS -> y = renderSanctions(g, panelLeft, panelRight, y);
            case TAB_HISTORY -> y = renderJournal(g, panelLeft, panelRight, y, mouseX, mouseY);
            case TAB_HOMES -> y = renderHomes(g, panelLeft, panelRight, y);
            case TAB_ITEMS -> y = renderItems(g, panelLeft, panelRight, y);
            default -> {}
        }
        // Measured from the unscrolled start, so the height does not change with the scroll
        // offset.
        totalContentHeight = y - contentStartY();
        g.disableScissor();

        // Scrollbar (content only — the action bar never scrolls).
        int visibleHeight = scrollableBottom - top;
        if (totalContentHeight > visibleHeight) {
            // Example: viewport 200 and content 500 give a thumb of max(20, 80) = 80 px. With
            // maxScroll 300 and scroll 150, the thumb sits at top + 0.5 × 120 = top + 60.
            int barH = Math.max(20, visibleHeight * visibleHeight / totalContentHeight);
            int maxScroll = totalContentHeight - visibleHeight;
            int barY = top + (int) ((float) scroll[tab] / maxScroll * (visibleHeight - barH));
            g.fill(panelRight + 4, barY, panelRight + 6, barY + barH, 0xFFB87333);
        }

        // Fixed action-bar rule.
        g.fill(panelLeft, scrollableBottom + 1, panelRight, scrollableBottom + 2, 0xFF3A352D);

        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Tabs are painted and hit-tested by hand instead of being widgets. Sanction and home counts
     * go into the labels, so tab widths change with the data.
     */
    private void renderTabs(GuiGraphics g, int panelLeft, int mouseX, int mouseY) {
        int x = panelLeft;
        for (int i = 0; i < TABS.length; i++) {
            String label = TABS[i];
            if (i == TAB_SANCTIONS) {
                label = label + " (" + data.sanctions().size() + ")";
            }
            if (i == TAB_HOMES) {
                label = label + " (" + data.homes().size() + ")";
            }
            int w = font.width(label) + 16;
            boolean sel = i == tab;
            Hud.bevel(g, x, TABS_Y, x + w, TABS_Y + 16,
                sel ? 0xFF2A241C : 0xFF1E1813,
                sel ? 0xFF3D3428 : 0xFF3A352D,
                0xFF0E0A06);
            boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= TABS_Y && mouseY <= TABS_Y + 16;
            if (sel) {
                Hud.frame(g, x, TABS_Y, x + w, TABS_Y + 16, 0xFFC9A227);
            } else if (hovered) {
                Hud.frame(g, x, TABS_Y, x + w, TABS_Y + 16, 0xFFB87333);
            }
            g.drawString(font, label, x + 8, TABS_Y + 4, sel ? 0xFFC9A227 : 0xFFB6AC9A, false);
            int idx = i;
            // idx is a fresh local for each tab so each lambda selects its own tab.
            hits.add(new Hit(x, TABS_Y, x + w, TABS_Y + 16, () -> selectTab(idx)));
            x += w + 3;
        }
    }

    private void selectTab(int idx) {
        // Clicking the current tab does nothing. Otherwise the journal is fetched only the first
        // time history is opened, and widgets are rebuilt because each tab has its own set.
        if (idx == tab) {
            return;
        }
        tab = idx;
        if (tab == TAB_HISTORY && journal == null) {
            requestJournal();
        }
        rebuildButtons();
    }

    private void renderHeader(GuiGraphics g, int panelLeft, int panelRight, int panelWidth) {
        // Line 1: identity and presence.
        String title = "Fiche de " + data.name();
        g.drawString(font, title, panelLeft, 8, GOLD, true);
        String status = data.online()
            ? "● en ligne" + (data.afk() ? " (AFK)" : "")
            : "○ hors ligne · " + StaffPanelScreen.ago(data.lastLogout() > 0 ? data.lastLogout() : data.lastLogin());
        g.drawString(font, status, panelLeft + font.width(title) + 10, 8,
            data.online() ? GREEN : TEXT_DARK, false);

        // Line 2: grade (+ staff rank, VIP), and the target-protection badge.
        List<GradeDefinition> grades = ClientRankData.getGrades();
        StringBuilder ident = new StringBuilder();
        int gradeColor = TEXT_GRAY;
        // The grade index is checked against the client's grade list and shown as a 1-based
        // position: index 2 of 5 grades reads "3/5".
        if (data.gradeIndex() >= 0 && data.gradeIndex() < grades.size()) {
            GradeDefinition gd = grades.get(data.gradeIndex());
            ident.append(gd.displayName()).append(" (phase ").append(gd.phase())
                .append(", ").append(data.gradeIndex() + 1).append("/").append(grades.size()).append(")");
            // OR-ing in the top byte makes the colour fully opaque, so a 24-bit RGB value still
            // draws.
            gradeColor = 0xFF000000 | gd.color();
        } else {
            ident.append("Grade inconnu");
        }
        g.drawString(font, ident.toString(), panelLeft, 22, gradeColor, false);
        // Staff rank and VIP tags follow the grade text, each 8 px after the previous one.
        int x = panelLeft + font.width(ident.toString()) + 8;
        StaffRank sr = StaffRank.fromOrdinal(data.staffRankOrdinal());
        if (sr != StaffRank.NONE) {
            String tag = sr.getSymbol() + " " + sr.getDisplayName();
            g.drawString(font, tag, x, 22, 0xFF000000 | sr.getColor(), false);
            x += font.width(tag) + 8;
        }
        VipTier vip = VipTier.fromOrdinal(data.vipOrdinal());
        if (vip != VipTier.NONE) {
            g.drawString(font, vip.getSymbol() + " " + vip.getDisplayName(), x, 22, 0xFF000000 | vip.getColor(), false);
        }
        if (data.targetProtected()) {
            String prot = "[PROTEGE]";
            g.drawString(font, prot, panelRight - font.width(prot), 22, TEXT_DARK, false);
        }

        // Line 3: activity and position, at-a-glance.
        long playMin = data.stats()[StatType.ACTIVE_PLAYTIME_MINUTES.ordinal()];
        long days = data.stats()[StatType.DISTINCT_LOGIN_DAYS.ordinal()];
        String activity = "Jeu " + (playMin / 60) + "h" + String.format("%02d", playMin % 60)
            + " · " + days + " jours · Vu " + fmtDate(data.lastLogin())
            + " · Likes " + data.likes();
        if (data.hasPosition()) {
            activity += " · " + StaffPanelScreen.dimName(data.dim()) + " "
                + data.posX() + " " + data.posY() + " " + data.posZ()
                + (data.online() ? "" : " (derniere pos.)");
        }
        g.drawString(font, trim(activity, panelWidth), panelLeft, 34, TEXT_GRAY, false);

        // Line 4: reputation and civisme gauges.
        int gaugeY = 46;
        // Two gauges side by side with a 12 px gap: panelWidth 520 gives 254 px each.
        int gaugeW = (panelWidth - 12) / 2;
        drawGauge(g, panelLeft, gaugeY, gaugeW, "Reputation " + data.reputation() + "/1000",
            data.reputation() / 1000f, AQUA);
        String civLabel = "Civisme " + data.civisme() + "/100 (" + Civisme.label(data.civisme()) + ")"
            + (data.civismeFrozen() ? " [GELE]" : "");
        drawGauge(g, panelLeft + gaugeW + 12, gaugeY, gaugeW, civLabel,
            data.civisme() / 100f, Civisme.color(data.civisme()));
    }

    private void drawGauge(GuiGraphics g, int x, int y, int w, String label, float progress, int color) {
        // The label sits on top and a 6 px track spans y+10 to y+16, with the coloured fill drawn
        // over it.
        g.fill(x, y + 10, x + w, y + 16, 0xFF0C0905);
        Hud.glossBar(g, x, y + 10, (int) (w * Math.min(1f, Math.max(0f, progress))), 6, color);
        g.drawString(font, label, x, y, TEXT_WHITE, false);
    }

    private int renderStats(GuiGraphics g, int panelLeft, int panelRight, int y) {
        y = sectionHeader(g, panelLeft, panelRight, y, "STATISTIQUES");
        List<GradeDefinition> grades = ClientRankData.getGrades();
        // Thresholds come from the next grade. At the last grade next is null, every threshold is
        // 0, and each stat shows only its value, in green.
        GradeDefinition next = data.gradeIndex() + 1 < grades.size() ? grades.get(data.gradeIndex() + 1) : null;
        StatType[] types = StatType.values();
        for (int i = 0; i < types.length; i++) {
            StatType t = types[i];
            if (!ClientRankData.isStatActive(t)) {
                continue;
            }
            // A stats array shorter than StatType.values() reads missing entries as 0.
            long value = i < data.stats().length ? data.stats()[i] : 0;
            long threshold = next != null ? next.getThreshold(t) : 0;
            // Example: value 40 against threshold 100 shows "40 / 100" in gray and white; at 120
            // the whole row turns green.
            boolean met = threshold <= 0 || value >= threshold;
            g.drawString(font, t.getDisplayName(), panelLeft + 4, y, met ? GREEN : TEXT_GRAY, false);
            String val = threshold > 0 ? String.format("%,d / %,d", value, threshold)
                : String.format("%,d", value);
            g.drawString(font, val, panelRight - font.width(val) - 4, y, met ? GREEN : TEXT_WHITE, false);
            y += STAT_ROW;
        }
        return y;
    }

    private int renderSanctions(GuiGraphics g, int panelLeft, int panelRight, int y) {
        y = sectionHeader(g, panelLeft, panelRight, y, "CASIER (" + data.sanctions().size() + ")");
        if (data.sanctions().isEmpty()) {
            g.drawString(font, "Aucune sanction.", panelLeft + 4, y, GREEN, false);
            return y + STAT_ROW;
        }
        for (InspectResponsePacket.SanctionEntry s : data.sanctions()) {
            Sanction.Type type = typeOf(s.typeOrdinal());
            // States: active (timed & in effect), expired, pardoned, or instant.
            String status = s.pardoned() ? "leve"
                : type.durationBased ? (s.activeNow() ? "ACTIF" : "expire") : "-";
            int statusColor = s.pardoned() ? AQUA : ("ACTIF".equals(status) ? RED : TEXT_DARK);
            String head = "#" + s.id() + " " + type.label
                + (type.durationBased ? " " + ModerationService.durationLabel(s.durationMs()) : "");
            g.drawString(font, head, panelLeft + 4, y, TEXT_WHITE, false);
            int x = panelLeft + 4 + font.width(head) + 6;
            g.drawString(font, "[" + status + "]", x, y, statusColor, false);
            String meta = fmtDate(s.issuedAt()) + " par " + (s.staffName().isEmpty() ? "Console" : s.staffName())
                + (s.civismeCost() > 0 ? "  (civisme -" + s.civismeCost() + ")" : "");
            // With pardon rights the date/staff text ends 52 px from the right, clear of the 42 px
            // "Lever" button at panelRight-46.
            g.drawString(font, meta, panelRight - font.width(meta) - (data.canPardon() ? 52 : 4), y, TEXT_DARK, false);
            String reason = s.reason().isEmpty() ? "(sans raison)" : s.reason();
            g.drawString(font, trim(reason, panelRight - panelLeft - 60), panelLeft + 12, y + 11, TEXT_GRAY, false);
            y += SANCTION_ROW;
        }
        return y;
    }

    private int renderBadgesAndSubmissions(GuiGraphics g, int panelLeft, int panelRight, int y) {
        y = sectionHeader(g, panelLeft, panelRight, y, "BADGES (" + data.badges().size() + ")");
        if (data.badges().isEmpty()) {
            g.drawString(font, "Aucun badge.", panelLeft + 4, y, TEXT_DARK, false);
            y += STAT_ROW;
        } else {
            for (InspectResponsePacket.BadgeEntry b : data.badges()) {
                String label = "★ " + EventBadges.get(b.id()).label();
                // The ×count suffix appears only for badges earned more than once.
                g.drawString(font, label + (b.count() > 1 ? "  ×" + b.count() : ""), panelLeft + 4, y, GOLD, false);
                y += STAT_ROW;
            }
        }

        y = sectionHeader(g, panelLeft, panelRight, y, "SOUMISSIONS EN COURS (" + data.submissions().size() + ")");
        if (data.submissions().isEmpty()) {
            g.drawString(font, "Aucune soumission en attente.", panelLeft + 4, y, TEXT_DARK, false);
            y += STAT_ROW;
        } else {
            for (InspectResponsePacket.SubmissionEntry s : data.submissions()) {
                String name = s.objectiveId();
                // A linear search over the client's objectives replaces the raw id with a display
                // name; with no match the id itself is shown.
                for (ObjectiveDefinition o : ClientRankData.getObjectives()) {
                    if (o.id().equals(s.objectiveId())) {
                        name = o.displayName();
                        break;
                    }
                }
                g.drawString(font, name, panelLeft + 4, y, TEXT_WHITE, false);
                String votes = s.approvals() + " pour / " + s.rejections() + " contre · " + fmtDate(s.createdAt());
                g.drawString(font, votes, panelRight - font.width(votes) - 4, y, TEXT_GRAY, false);
                y += STAT_ROW;
            }
        }
        return y + 4;
    }

    private void renderHistoryHeader(GuiGraphics g, int panelLeft, int panelRight) {
        // Right-align the pager status under the search box row; the kind-tab
        // labels are drawn by the clickable widgets themselves.
        int y2 = SCROLLABLE_TOP + 22;
        String pager;
        // Before any page arrives the pager shows either the loading text or nothing.
        if (journal == null) {
            pager = journalLoading ? "chargement..." : "";
        } else {
            pager = "page " + (journalPage + 1) + "/" + journalPages() + " · " + journal.total() + " ligne(s)";
        }
        // Right-aligned to end 100 px from the panel edge, just left of the prev button at
        // panelRight-96.
        g.drawString(font, pager, panelRight - 100 - font.width(pager), y2 + 5, TEXT_GRAY, false);
    }

    private int renderJournal(GuiGraphics g, int panelLeft, int panelRight, int y, int mouseX, int mouseY) {
        int textW = panelRight - panelLeft - 40;
        // Each placeholder advances by STAT_ROW+4 so the content height is never zero. Cases are
        // checked in order: no permitted kind, no page yet, empty page.
        if (journalKind < 0) {
            g.drawString(font, "Aucun historique accessible avec tes permissions.", panelLeft + 4, y + 4, TEXT_DARK, false);
            return y + STAT_ROW + 4;
        }
        if (journal == null) {
            g.drawString(font, journalLoading ? "Chargement..." : "", panelLeft + 4, y + 4, TEXT_DARK, false);
            return y + STAT_ROW + 4;
        }
        if (journal.lines().isEmpty()) {
            g.drawString(font, journalQuery.isEmpty() ? "Rien a afficher." : "Aucune ligne ne correspond au filtre.",
                panelLeft + 4, y + 4, TEXT_DARK, false);
            return y + STAT_ROW + 4;
        }
        // Death entries: each line opens its death detail on click.
        if (journalKind == 5) {
            // This hint row exists only for deaths; buildHistoryWidgets lays out delete buttons
            // only for notes, so it does not need the offset.
            g.drawString(font, "Clique sur une mort pour voir tout le stuff porte a ce moment-la.", panelLeft + 4, y + 2, TEXT_DARK, false);
            y += STAT_ROW;
        }
        int i = 0;
        for (JournalResponsePacket.Line l : journal.lines()) {
            int h = lineHeight(l, textW);
            if (journalKind == 5) {
                // Hover is limited to the visible part of the row, so a row scrolled under the
                // chrome or the bar does not highlight.
                boolean hov = mouseX >= panelLeft && mouseX <= panelRight
                    && mouseY >= Math.max(y, contentTop()) && mouseY < Math.min(y + h, scrollableBottom());
                g.fill(panelLeft, y, panelRight, y + h, hov ? 0xFF3A3328 : (i & 1) == 0 ? 0xFF1E1813 : 0);
                // Click target clipped to the viewport.
                int y1 = Math.max(y, contentTop());
                int y2 = Math.min(y + h, scrollableBottom());
                // Rows entirely outside the viewport produce an empty span and get no hit. A click
                // sends the line's timestamp to ask for that death's details.
                if (y2 > y1) {
                    long at = l.at();
                    hits.add(new Hit(panelLeft, y1, panelRight, y2,
                        () -> PacketDistributor.sendToServer(new RequestDeathDetailPacket(data.uuid(), at))));
                }
                i++;
            } else if ((i++ & 1) == 0) {
                g.fill(panelLeft, y, panelRight, y + h, 0xFF1E1813);
            }
            String date = fmtDate(l.at());
            g.drawString(font, date, panelLeft + 2, y + 2, TEXT_DARK, false);
            // The text column starts after the width of a sample in the same "dd/MM HH:mm" shape
            // fmtDate produces, so lines align whatever the digits.
            int tx = panelLeft + 2 + font.width("00/00 00:00") + 6;
            int color = TEXT_WHITE;
            String prefix = "";
            int prefixColor = TEXT_GRAY;
            switch (journalKind) {
                case 1 -> {
                    // DMs show the other party with an arrow for direction; notes show the author;
                    // audit lines say "sur" or "par" depending on the outgoing flag.
                    prefix = (l.outgoing() ? "→ " : "← ") + l.other() + " : ";
                    prefixColor = l.outgoing() ? AQUA : GREEN;
                }
                case 2 -> color = TEXT_GRAY;
                case 3 -> {
                    prefix = l.other() + " : ";
                    prefixColor = YELLOW;
                }
                case 4 -> {
                    prefix = (l.outgoing() ? "sur " : "par ") + l.other() + " : ";
                    prefixColor = PURPLE;
                }
                case 5 -> {
                    prefix = "☠ ";
                    prefixColor = RED;
                }
                default -> {}
            }
            int ty = y + 2;
            // Only deaths keep the prefix on the text row. Other prefixes take a row of their own,
            // and the text below is indented 8 px.
            boolean inlinePrefix = journalKind == 5;
            if (!prefix.isEmpty()) {
                g.drawString(font, prefix, tx, ty, prefixColor, false);
                if (!inlinePrefix) {
                    ty += 10;
                }
            }
            // Deaths wrap in the width left after the inline prefix, the same reduction lineHeight
            // applies.
            int wrapW = inlinePrefix ? textW - font.width(prefix) : textW;
            List<FormattedCharSequence> wrapped = font.split(FormattedText.of(lineText(l)), wrapW);
            for (FormattedCharSequence seq : wrapped) {
                g.drawString(font, seq, prefix.isEmpty() ? tx : (inlinePrefix ? tx + font.width(prefix) : tx + 8),
                    ty, color, false);
                ty += 10;
            }
            // The row advances by whichever is larger, the precomputed height or what was actually
            // drawn, because a separate prefix line adds 10 that lineHeight does not count; the
            // widget layout in buildHistoryWidgets advances by the same amount.
            y += Math.max(h, ty - y + 2);
        }
        return y + 4;
    }

    private int renderHomes(GuiGraphics g, int panelLeft, int panelRight, int y) {
        // The header count is drawn even when the viewer may not see the homes.
        y = sectionHeader(g, panelLeft, panelRight, y, "HOMES (" + data.homes().size() + ")");
        if (!data.caps().homes()) {
            g.drawString(font, "Tu n'as pas la permission de voir les homes (ranks.mod.homes).",
                panelLeft + 4, y, TEXT_DARK, false);
            return y + STAT_ROW;
        }
        if (data.homes().isEmpty()) {
            g.drawString(font, "Aucun home.", panelLeft + 4, y, TEXT_DARK, false);
            return y + STAT_ROW;
        }
        int i = 0;
        for (InspectResponsePacket.HomeEntry h : data.homes()) {
            if ((i++ & 1) == 0) {
                // Stripes start 1 px above the row so they line up with the buttons placed at y+1.
                g.fill(panelLeft, y - 1, panelRight, y + HOME_ROW - 1, 0xFF1E1813);
            }
            g.drawString(font, "⌂ " + h.name(), panelLeft + 4, y + 2, AQUA, false);
            String where = StaffPanelScreen.dimName(h.dim()) + "  " + h.x() + " " + h.y() + " " + h.z();
            g.drawString(font, where, panelLeft + 4, y + 12, TEXT_GRAY, false);
            y += HOME_ROW;
        }
        return y;
    }

    private int renderItems(GuiGraphics g, int panelLeft, int panelRight, int y) {
        y = sectionHeader(g, panelLeft, panelRight, y, "INVENTAIRE ET ENDERCHEST");
        // Reserves room for the two button rows that buildItemWidgets places from
        // contentTop+SECTION_HEADER+4.
        y += 48; // space for the quick-action buttons drawn by widgets
        String mode;
        if (data.online()) {
            mode = "Joueur en ligne : vue en direct, les changements sont immediats.";
        } else if (data.hasOfflineData()) {
            mode = "Joueur hors ligne : lecture du fichier joueur ; "
                + "les modifications sont ecrites a la fermeture du coffre.";
        } else {
            mode = "Aucune donnee d'inventaire (jamais connecte sur ce serveur).";
        }
        // The mode text wraps to the panel width minus 8, 10 px per line.
        for (FormattedCharSequence seq : font.split(FormattedText.of(mode), panelRight - panelLeft - 8)) {
            g.drawString(font, seq, panelLeft + 4, y, TEXT_GRAY, false);
            y += 10;
        }
        y += 6;
        InspectResponsePacket.Caps c = data.caps();
        String rights = "Tes droits : inventaire "
            + (c.invsee() ? (c.invseeEdit() ? "modification" : "lecture") : "aucun")
            + " · enderchest " + (c.enderchest() ? (c.enderchestEdit() ? "modification" : "lecture") : "aucun");
        g.drawString(font, rights, panelLeft + 4, y, TEXT_DARK, false);
        y += 12;
        // The protection warning is skipped when the viewer is the target, matching the edit rule
        // in buildItemWidgets.
        if (data.targetProtected() && !isSelf()) {
            g.drawString(font, "Cible protegee : lecture seule (staff de rang egal ou superieur).",
                panelLeft + 4, y, RED, false);
            y += 12;
        }
        g.drawString(font, "A la fermeture du coffre, cette fiche se rouvre automatiquement.", panelLeft + 4, y, TEXT_DARK, false);
        return y + 14;
    }

    /** Draws a section title bar; returns the y right after it. */
    private int sectionHeader(GuiGraphics g, int panelLeft, int panelRight, int y, String label) {
        // A 14 px title band: fill from y+1 to y+11, label at y+3.
        g.fill(panelLeft, y + 1, panelRight, y + SECTION_HEADER - 3, 0xFF2A241C);
        g.drawString(font, label, panelLeft + 4, y + 3, GOLD, false);
        return y + SECTION_HEADER;
    }

    private static Sanction.Type typeOf(int ordinal) {
        Sanction.Type[] values = Sanction.Type.values();
        // Out-of-range ordinals fall back to WARN so an unknown type still draws.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : Sanction.Type.WARN;
    }

    private String trim(String s, int maxWidth) {
        if (font.width(s) <= maxWidth) {
            return s;
        }
        // Cuts to the width left after "..." and then appends it, so the result fits maxWidth;
        // Math.max keeps very small widths at zero.
        return font.plainSubstrByWidth(s, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    private static String fmtDate(long epochMs) {
        // Non-positive timestamps show "-". Others use the system time zone and no year.
        if (epochMs <= 0) {
            return "-";
        }
        return Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("dd/MM HH:mm"));
    }

    // ---- Input ---------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Hand-drawn targets are tried before widgets, and the first match consumes the click.
        // Death-row targets exist only on the deaths kind and note delete buttons only on notes,
        // so they never overlap.
        if (button == 0) {
            for (Hit h : hits) {
                if (mouseX >= h.x1() && mouseX <= h.x2() && mouseY >= h.y1() && mouseY <= h.y2()) {
                    h.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls only over the viewport; anywhere else it goes to the default handling.
        if (mouseY >= actionsTop() || mouseY < contentTop()) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        int visibleHeight = scrollableBottom() - contentTop();
        int maxScroll = Math.max(0, totalContentHeight - visibleHeight);
        // 12 px per notch, with wheel-up lowering the offset, clamped to 0..maxScroll: scroll 30
        // with scrollY -1 becomes 42. Widgets are rebuilt because their positions follow the
        // offset.
        scroll[tab] = Math.max(0, Math.min(maxScroll, scroll[tab] + (int) (-scrollY * 12)));
        rebuildButtons();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes back to the staff panel instead of closing, unless a
        // text box is focused.
        if (keyCode == 256 && parent != null) {
            // A focused text box keeps Escape for itself, so Escape while typing does not leave
            // the sheet.
            boolean typing = (reasonBox != null && reasonBox.isFocused())
                || (journalSearchBox != null && journalSearchBox.isFocused())
                || (noteBox != null && noteBox.isFocused());
            if (!typing) {
                goBack();
                return true;
            }
        }
        // Enter in the note box submits like "Ajouter"; with only whitespace the key falls through
        // to the default handling.
        if (keyCode == 257 && noteBox != null && noteBox.isFocused() && !noteText.trim().isEmpty()) { // enter
            staffAction(6, noteText.trim(), 0);
            noteText = "";
            noteBox.setValue("");
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
