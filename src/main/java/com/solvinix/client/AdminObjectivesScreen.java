/*
 * Shows an admin the objectives of one target player, sorted by grade order, under a fixed header
 * with a scrollable list of rows, each with a toggle button. Clicking a button sends a
 * ToggleObjectivePacket to the server, updates the local validated set at once, then rebuilds the
 * buttons. render and rebuildButtons share the same row geometry, starting at SCROLLABLE_TOP + 2 -
 * scrollOffset and stepping ROW_HEIGHT, so the buttons line up with the drawn rows. Scrolling
 * clamps scrollOffset against totalContentHeight, which only render computes, then rebuilds the
 * buttons so they follow the rows.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.network.ToggleObjectivePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class AdminObjectivesScreen extends Screen {
    private static final int BG_COLOR = 0xFF0A0A0A;
    private static final int PANEL_COLOR = 0xFF1A1A1A;
    private static final int PANEL_BORDER = 0xFF333333;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_GRAY = 0xFFAAAAAA;
    private static final int TEXT_DARK = 0xFF666666;

    /**
     * Each row takes 32 pixels: 30 are filled and 2 are left as a gap between rows.
     */
    private static final int ROW_HEIGHT = 32;
    /**
     * Top edge of the clipped list area; the header text above it spans y 8 to about 46.
     */
    private static final int SCROLLABLE_TOP = 58;

    private final UUID targetUuid;
    private final String targetName;
    private final int targetGradeIndex;
    private Set<String> validatedObjectives;
    private final List<ObjectiveDefinition> allObjectives;
    private int scrollOffset = 0;
    /**
     * Set only in render, so before the first frame it is 0 and mouseScrolled clamps the maximum
     * scroll to 0.
     */
    private int totalContentHeight = 0;

    public AdminObjectivesScreen(UUID targetUuid, String targetName, int targetGradeIndex, Set<String> validatedObjectives) {
        super(Component.literal("Admin - Objectifs"));
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.targetGradeIndex = targetGradeIndex;
        // Copied so that toggling changes only this screen's set, not the caller's.
        this.validatedObjectives = new java.util.HashSet<>(validatedObjectives);
        this.allObjectives = sortObjectivesByGrade(ClientRankData.getObjectives());
    }

    /**
     * Maps each grade id to its index in ClientRankData's grade list and sorts by that index; an
     * objective whose grade id is not listed gets Integer.MAX_VALUE and goes last, and List.sort
     * is stable, so objectives of the same grade keep their incoming order.
     */
    private static List<ObjectiveDefinition> sortObjectivesByGrade(List<ObjectiveDefinition> objectives) {
        List<GradeDefinition> grades = ClientRankData.getGrades();
        Map<String, Integer> gradeOrder = new HashMap<>();
        for (int i = 0; i < grades.size(); i++) {
            gradeOrder.put(grades.get(i).id(), i);
        }
        List<ObjectiveDefinition> sorted = new ArrayList<>(objectives);
        sorted.sort(Comparator.comparingInt(obj -> gradeOrder.getOrDefault(obj.gradeId(), Integer.MAX_VALUE)));
        return sorted;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty because render fills the whole screen with BG_COLOR itself.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void init() {
        super.init();
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Removes the previous buttons so repeated rebuilds do not stack duplicates.
        clearWidgets();

        int centerX = this.width / 2;
        int panelWidth = Math.min(450, this.width - 40);
        int panelRight = centerX + panelWidth / 2;

        int scrollableBottom = this.height - 10;
        int y = SCROLLABLE_TOP + 2 - scrollOffset;

        for (ObjectiveDefinition obj : allObjectives) {
            int btnY = y + 4;
            // The second test reduces to btnY <= scrollableBottom, so a widget is built for each
            // row whose button top lies between 40 and the list bottom; rows further out get no
            // widget at all.
            if (btnY >= 40 && btnY + 18 <= scrollableBottom + 18) {
                boolean validated = validatedObjectives.contains(obj.id());
                String btnText = validated ? "Retirer" : "Valider";
                Button btn = Button.builder(Component.literal(btnText), button -> {
                    // Reads the set at click time instead of the captured flag, so a click stays
                    // correct after updateValidatedObjectives has replaced the set.
                    boolean newState = !validatedObjectives.contains(obj.id());
                    PacketDistributor.sendToServer(new ToggleObjectivePacket(targetUuid, obj.id(), newState));
                    if (newState) {
                        validatedObjectives.add(obj.id());
                    } else {
                        validatedObjectives.remove(obj.id());
                    }
                    // Rebuilding flips the label between "Retirer" and "Valider" to match the new
                    // state.
                    rebuildButtons();
                }).bounds(panelRight - 64, btnY, 58, 18).build();
                // Only buttons lying wholly inside the list area are shown; for example, a button
                // at btnY 50 is built but stays hidden because 50 is above 58.
                btn.visible = btnY >= SCROLLABLE_TOP && btnY + 18 <= scrollableBottom;
                addRenderableWidget(btn);
            }
            y += ROW_HEIGHT;
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, BG_COLOR);

        int centerX = this.width / 2;
        int startY = 8;
        int panelWidth = Math.min(450, this.width - 40);
        int panelLeft = centerX - panelWidth / 2;
        int panelRight = panelLeft + panelWidth;

        // Header (fixed, non-scrolling)
        String title = "Objectifs de " + targetName;
        int titleWidth = this.font.width(title);
        guiGraphics.drawString(this.font, title, centerX - titleWidth / 2, startY, 0xFFFFD700, true);

        // Grade info
        List<GradeDefinition> grades = ClientRankData.getGrades();
        if (targetGradeIndex >= 0 && targetGradeIndex < grades.size()) {
            GradeDefinition grade = grades.get(targetGradeIndex);
            // Shows the position as 1-based, for example index 0 of 5 grades prints "(1/5)".
            String gradeText = "Grade actuel: " + grade.displayName() + " (" + (targetGradeIndex + 1) + "/" + grades.size() + ")";
            int gradeWidth = this.font.width(gradeText);
            // ORing in 0xFF000000 forces full alpha, so a grade color given as plain RGB is still
            // drawn opaque.
            guiGraphics.drawString(this.font, gradeText, centerX - gradeWidth / 2, startY + 14, 0xFF000000 | grade.color(), false);

            int nextIndex = targetGradeIndex + 1;
            if (nextIndex < grades.size()) {
                GradeDefinition nextGrade = grades.get(nextIndex);
                String nextText = "Prochain grade: " + nextGrade.displayName();
                int nextWidth = this.font.width(nextText);
                guiGraphics.drawString(this.font, nextText, centerX - nextWidth / 2, startY + 26, TEXT_GRAY, false);
            }
        }

        String countText = "Valides: " + validatedObjectives.size() + " / " + allObjectives.size();
        int countWidth = this.font.width(countText);
        guiGraphics.drawString(this.font, countText, centerX - countWidth / 2, startY + 38, TEXT_GRAY, false);

        // Separator line
        guiGraphics.fill(panelLeft, SCROLLABLE_TOP - 2, panelRight, SCROLLABLE_TOP - 1, PANEL_BORDER);

        // Scrollable objectives list with scissor
        int scrollableBottom = this.height - 10;
        // Rows and, through super.render below, the buttons are clipped to the list area, so rows
        // scrolled under the header are not drawn over it.
        guiGraphics.enableScissor(panelLeft - 2, SCROLLABLE_TOP, panelRight + 2, scrollableBottom);

        int y = SCROLLABLE_TOP + 2 - scrollOffset;
        for (ObjectiveDefinition obj : allObjectives) {
            boolean validated = validatedObjectives.contains(obj.id());

            int rowBg = validated ? 0xFF1A2A1A : PANEL_COLOR;
            guiGraphics.fill(panelLeft, y, panelRight, y + ROW_HEIGHT - 2, rowBg);

            int borderColor = validated ? 0xFF55FF55 : 0xFFFF5555;
            guiGraphics.fill(panelLeft, y, panelLeft + 3, y + ROW_HEIGHT - 2, borderColor);

            String icon = validated ? "\u2714" : "\u2718";
            int iconColor = validated ? 0xFF55FF55 : 0xFFFF5555;
            guiGraphics.drawString(this.font, icon, panelLeft + 6, y + 4, iconColor, false);

            guiGraphics.drawString(this.font, obj.displayName(), panelLeft + 18, y + 4, TEXT_WHITE, false);

            String gradeTag = "[" + obj.gradeId() + "]";
            int tagWidth = this.font.width(gradeTag);
            guiGraphics.drawString(this.font, gradeTag, panelRight - 70 - tagWidth, y + 4, TEXT_DARK, false);

            guiGraphics.drawString(this.font, obj.description(), panelLeft + 18, y + 16, TEXT_DARK, false);

            y += ROW_HEIGHT;
        }

        // Content height counts every row, including its 2-pixel gap: 10 objectives give 320.
        totalContentHeight = allObjectives.size() * ROW_HEIGHT;

        // Render buttons within scissor
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.disableScissor();

        // Scrollbar
        int visibleHeight = scrollableBottom - SCROLLABLE_TOP;
        // Drawn only when the content overflows, which also keeps maxScroll above zero for the
        // division below.
        if (totalContentHeight > visibleHeight) {
            // Thumb height is proportional to the visible share, at least 20: with visible 172 and
            // total 320, 172*172/320 gives 92, maxScroll is 148, and scrollOffset 74 puts the
            // thumb at 58 + 0.5*80 = 98.
            int scrollBarHeight = Math.max(20, (visibleHeight * visibleHeight / totalContentHeight));
            int maxScroll = totalContentHeight - visibleHeight;
            int scrollBarY = SCROLLABLE_TOP + (int)((float) scrollOffset / maxScroll * (visibleHeight - scrollBarHeight));
            guiGraphics.fill(panelRight + 4, scrollBarY, panelRight + 6, scrollBarY + scrollBarHeight, PANEL_BORDER);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One notch up (scrollY = 1) gives -10, moving the content 10 pixels back toward the top.
        int scrollAmount = (int)(-scrollY * 10);
        int visibleHeight = (this.height - 10) - SCROLLABLE_TOP;
        int maxScroll = Math.max(0, totalContentHeight - visibleHeight);
        // Clamped to 0..maxScroll, so the list cannot scroll past its first or last row.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + scrollAmount));
        // The buttons' positions depend on scrollOffset, so they are rebuilt after each scroll.
        rebuildButtons();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key code, which closes the screen.
        if (keyCode == 256) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    public void updateValidatedObjectives(Set<String> newValidated) {
        // Replaces the set with a copy of the new data and rebuilds the buttons so their labels
        // match it.
        this.validatedObjectives = new java.util.HashSet<>(newValidated);
        rebuildButtons();
    }
}
