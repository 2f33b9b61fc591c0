/*
 * Shows the objectives from ClientRankData in a scrollable panel, grouped under each grade, and
 * lets the user add or remove objectives by sending packets to the server. render draws the rows
 * and rebuildButtons places the buttons. Both walk the same layout from the same scrollOffset: a
 * grade header, the objective rows, an optional 40-pixel add form and a 4-pixel gap. Changing the
 * layout in one method without the other moves the buttons away from their rows. rebuildButtons
 * also stores totalContentHeight, which mouseScrolled uses to limit scrolling and render uses to
 * size the scrollbar.
 */
package com.solvinix.client;

import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.network.AddObjectivePacket;
import com.solvinix.network.RemoveObjectivePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class ManageObjectivesScreen extends Screen {

    private static final int BG_COLOR = 0xFF0A0A0A;
    private static final int PANEL_COLOR = 0xFF1a1a1a;
    private static final int PANEL_BORDER = 0xFF333333;
    private static final int GRADE_HEADER_COLOR = 0xFF252525;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_GRAY = 0xFFAAAAAA;
    private static final int TEXT_DARK = 0xFF666666;
    private static final int ROW_HEIGHT = 28;
    private static final int GRADE_ROW_HEIGHT = 22;

    /**
     * Top y of the scrolled band. The title and count above it stay fixed, and no button is
     * created whose top would be above it.
     */
    private static final int SCROLLABLE_TOP = 38;
    /**
     * Pixels the list is shifted up. mouseScrolled keeps it between 0 and totalContentHeight minus
     * the visible height.
     */
    private int scrollOffset = 0;
    /**
     * Unscrolled height of the whole grade list, as measured by the last rebuildButtons call. It
     * is zero until init runs.
     */
    private int totalContentHeight = 0;

    /**
     * While this is true, the three fields and the confirm and cancel buttons appear under the
     * grade whose id equals addForGradeId.
     */
    private boolean showAddForm = false;
    private String addForGradeId = "";
    private EditBox idField;
    private EditBox nameField;
    private EditBox descField;

    public ManageObjectivesScreen() {
        super(Component.literal("Gestion des objectifs"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty because render fills the whole screen with BG_COLOR itself.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The fields are created once at y 0 and hidden, and rebuildButtons later moves them under the
     * chosen grade. Each field takes a third of the panel, inset by 4. For example, a width of 400
     * gives panelWidth min(480, 360) = 360 and panelLeft 20, so the fields start at x 24, 144 and
     * 264 and are each 112 wide.
     */
    @Override
    protected void init() {
        super.init();

        int centerX = width / 2;
        int panelWidth = Math.min(480, width - 40);
        int panelLeft = centerX - panelWidth / 2;

        idField = new EditBox(font, panelLeft + 4, 0, panelWidth / 3 - 8, 14, Component.literal("ID"));
        idField.setMaxLength(50);
        idField.setHint(Component.literal("id_objectif"));
        idField.visible = false;

        nameField = new EditBox(font, panelLeft + panelWidth / 3 + 4, 0, panelWidth / 3 - 8, 14, Component.literal("Nom"));
        nameField.setMaxLength(50);
        nameField.setHint(Component.literal("Nom affiche"));
        nameField.visible = false;

        descField = new EditBox(font, panelLeft + 2 * panelWidth / 3 + 4, 0, panelWidth / 3 - 8, 14, Component.literal("Description"));
        descField.setMaxLength(100);
        descField.setHint(Component.literal("Description"));
        descField.visible = false;

        addRenderableWidget(idField);
        addRenderableWidget(nameField);
        addRenderableWidget(descField);

        rebuildButtons();
    }

    /**
     * Called again after every scroll and after each add or cancel. A button is created only if it
     * fits wholly inside the band from SCROLLABLE_TOP to height - 10. A button that would be cut
     * off is skipped rather than clipped.
     */
    private void rebuildButtons() {
        // Drop every widget except the three form fields, then lay the buttons out again
        List<GuiEventListener> toRemove = new ArrayList<>();
        for (var child : children()) {
            if (child != idField && child != nameField && child != descField) {
                toRemove.add(child);
            }
        }
        toRemove.forEach(this::removeWidget);

        // Re-adds the fields only when they are missing, so each field stays registered once.
        if (!children().contains(idField)) {
            addRenderableWidget(idField);
            addRenderableWidget(nameField);
            addRenderableWidget(descField);
        }

        int centerX = width / 2;
        int panelWidth = Math.min(480, width - 40);
        int panelLeft = centerX - panelWidth / 2;
        int panelRight = panelLeft + panelWidth;
        int scrollableBottom = height - 10;

        List<GradeDefinition> grades = ClientRankData.getGrades();
        List<ObjectiveDefinition> objectives = ClientRankData.getObjectives();

        // Starts at the same y as render, 2 below the band top, shifted up by scrollOffset.
        int y = SCROLLABLE_TOP + 2 - scrollOffset;

        for (GradeDefinition grade : grades) {
            int gradeY = y;
            y += GRADE_ROW_HEIGHT;

            // Objectives are matched to a grade by gradeId. An objective whose gradeId matches no
            // grade is neither laid out here nor drawn by render.
            List<ObjectiveDefinition> gradeObjs = new ArrayList<>();
            for (ObjectiveDefinition obj : objectives) {
                if (obj.gradeId().equals(grade.id())) gradeObjs.add(obj);
            }

            for (ObjectiveDefinition obj : gradeObjs) {
                // The remove button sits 4 pixels down inside its 28-pixel row, level with the
                // objective's name.
                int btnY = y + 4;
                if (btnY >= SCROLLABLE_TOP && btnY + 16 <= scrollableBottom) {
                    // The click only sends the captured objective's id to the server. Nothing
                    // local changes here.
                    Button removeBtn = Button.builder(Component.literal("\u2718"), b -> {
                        PacketDistributor.sendToServer(new RemoveObjectivePacket(obj.id()));
                    }).bounds(panelRight - 22, btnY, 18, 16).build();
                    addRenderableWidget(removeBtn);
                }
                y += ROW_HEIGHT;
            }

            // The form goes below the grade's last objective row. The fields get their y and
            // become visible even when the confirm and cancel buttons fall outside the band and
            // are skipped.
            if (showAddForm && addForGradeId.equals(grade.id())) {
                int formY = y + 2;
                idField.setY(formY);
                nameField.setY(formY);
                descField.setY(formY);
                idField.visible = true;
                nameField.visible = true;
                descField.visible = true;

                // Confirm and cancel sit 18 below the fields: a 14-pixel field plus a 4-pixel gap.
                int confirmY = formY + 18;
                if (confirmY >= SCROLLABLE_TOP && confirmY + 16 <= scrollableBottom) {
                    Button confirmBtn = Button.builder(Component.literal("Ajouter"), b -> {
                        String id = idField.getValue().trim();
                        String name = nameField.getValue().trim();
                        String desc = descField.getValue().trim();
                        // Id and name must be non-empty after trimming, and a blank description is
                        // replaced by the name. For example, id "kill_10", name "Ten kills" and
                        // description "  " send "Ten kills" as the description.
                        if (!id.isEmpty() && !name.isEmpty()) {
                            // The form is hidden on success and the buttons are laid out again.
                            PacketDistributor.sendToServer(new AddObjectivePacket(id, name, desc.isEmpty() ? name : desc, addForGradeId));
                            idField.setValue("");
                            nameField.setValue("");
                            descField.setValue("");
                            showAddForm = false;
                            idField.visible = false;
                            nameField.visible = false;
                            descField.visible = false;
                            rebuildButtons();
                        }
                    }).bounds(panelRight - 60, confirmY, 56, 16).build();
                    addRenderableWidget(confirmBtn);

                    Button cancelBtn = Button.builder(Component.literal("Annuler"), b -> {
                        showAddForm = false;
                        idField.visible = false;
                        nameField.visible = false;
                        descField.visible = false;
                        rebuildButtons();
                    }).bounds(panelRight - 120, confirmY, 56, 16).build();
                    addRenderableWidget(cancelBtn);
                }

                // Reserves 40 pixels for the form, matching the 38-pixel form background plus gap
                // that render draws.
                y += 40;
            } else {
                // Without the form, "+" sits in the grade header row, 2 pixels below its top, in
                // the same column as the remove buttons.
                int addBtnY = gradeY + 2;
                if (addBtnY >= SCROLLABLE_TOP && addBtnY + 16 <= scrollableBottom) {
                    Button addBtn = Button.builder(Component.literal("+"), b -> {
                        showAddForm = true;
                        addForGradeId = grade.id();
                        idField.setValue("");
                        nameField.setValue("");
                        descField.setValue("");
                        rebuildButtons();
                    }).bounds(panelRight - 22, addBtnY, 18, 16).build();
                    addRenderableWidget(addBtn);
                }
            }

            // The 4-pixel gap between grades, which must match the same step in render.
            y += 4;
        }

        // y began with scrollOffset subtracted, so adding it back gives a height that does not
        // depend on scrolling. For example, two grades with three objectives and no form give 2 +
        // 44 + 84 + 8 = 138.
        totalContentHeight = y - SCROLLABLE_TOP + scrollOffset;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Opaque full-screen fill, standing in for the skipped default background.
        graphics.fill(0, 0, width, height, BG_COLOR);

        int centerX = width / 2;
        int panelWidth = Math.min(480, width - 40);
        int panelLeft = centerX - panelWidth / 2;
        int panelRight = panelLeft + panelWidth;

        String title = "Gestion des objectifs";
        int titleWidth = font.width(title);
        graphics.drawString(font, title, centerX - titleWidth / 2, 8, 0xFFFFD700, true);

        int objCount = ClientRankData.getObjectives().size();
        // Adds the plural "s" only above 1. For example, 1 gives "1 objectif defini" and 3 gives
        // "3 objectifs definis".
        String countText = objCount + " objectif" + (objCount > 1 ? "s" : "") + " defini" + (objCount > 1 ? "s" : "");
        int countWidth = font.width(countText);
        graphics.drawString(font, countText, centerX - countWidth / 2, 22, TEXT_GRAY, false);

        // One-pixel divider just above the scrolled band.
        graphics.fill(panelLeft, SCROLLABLE_TOP - 4, panelRight, SCROLLABLE_TOP - 3, PANEL_BORDER);

        int scrollableBottom = height - 10;
        // Clips rows, fields and buttons to the band until disableScissor below.
        graphics.enableScissor(panelLeft - 2, SCROLLABLE_TOP, panelRight + 2, scrollableBottom);

        List<GradeDefinition> grades = ClientRankData.getGrades();
        List<ObjectiveDefinition> objectives = ClientRankData.getObjectives();
        int y = SCROLLABLE_TOP + 2 - scrollOffset;

        for (GradeDefinition grade : grades) {
            graphics.fill(panelLeft, y, panelRight, y + GRADE_ROW_HEIGHT - 2, GRADE_HEADER_COLOR);
            // ORing in 0xFF000000 makes the grade's RGB colour fully opaque for the 3-pixel strip
            // and the label.
            graphics.fill(panelLeft, y, panelLeft + 3, y + GRADE_ROW_HEIGHT - 2, 0xFF000000 | grade.color());

            String gradeLabel = grade.displayName();
            graphics.drawString(font, gradeLabel, panelLeft + 8, y + 4, 0xFF000000 | grade.color(), false);

            List<ObjectiveDefinition> gradeObjs = new ArrayList<>();
            for (ObjectiveDefinition obj : objectives) {
                if (obj.gradeId().equals(grade.id())) gradeObjs.add(obj);
            }

            String objCountLabel = gradeObjs.size() + " obj.";
            int objCountWidth = font.width(objCountLabel);
            // Right-aligned 28 pixels from the edge, which leaves room for the "+" button at
            // panelRight - 22.
            graphics.drawString(font, objCountLabel, panelRight - 28 - objCountWidth, y + 4, TEXT_DARK, false);

            y += GRADE_ROW_HEIGHT;

            for (ObjectiveDefinition obj : gradeObjs) {
                graphics.fill(panelLeft + 6, y, panelRight, y + ROW_HEIGHT - 2, PANEL_COLOR);

                graphics.drawString(font, obj.displayName(), panelLeft + 12, y + 3, TEXT_WHITE, false);

                String idLabel = "(" + obj.id() + ")";
                int idWidth = font.width(idLabel);
                graphics.drawString(font, idLabel, panelRight - 28 - idWidth, y + 3, TEXT_DARK, false);

                graphics.drawString(font, obj.description(), panelLeft + 12, y + 15, TEXT_DARK, false);

                y += ROW_HEIGHT;
            }

            // y has already moved past the 22-pixel header with no rows added, so y - 22 + 14 puts
            // the placeholder 14 pixels into the header.
            if (gradeObjs.isEmpty() && !(showAddForm && addForGradeId.equals(grade.id()))) {
                graphics.drawString(font, "  Aucun objectif", panelLeft + 12, y - GRADE_ROW_HEIGHT + 14, TEXT_DARK, false);
            }

            if (showAddForm && addForGradeId.equals(grade.id())) {
                // A 38-pixel background plus a 2-pixel gap makes up the 40 pixels that
                // rebuildButtons reserves for the form.
                graphics.fill(panelLeft + 6, y, panelRight, y + 38, 0xFF202030);
                y += 40;
            }

            y += 4;
        }

        // Widgets are drawn before the scissor is disabled, so the fields and buttons are clipped
        // to the band as well.
        super.render(graphics, mouseX, mouseY, partialTick);

        graphics.disableScissor();

        int visibleHeight = scrollableBottom - SCROLLABLE_TOP;
        if (totalContentHeight > visibleHeight) {
            // The thumb height is proportional to the visible fraction, with a minimum of 20. For
            // example, visible 200 and total 400 give a 100-pixel thumb and maxScroll 200. An
            // offset of 100 then puts the thumb at 38 + 0.5 × 100 = 88.
            int scrollBarHeight = Math.max(20, visibleHeight * visibleHeight / totalContentHeight);
            int maxScroll = totalContentHeight - visibleHeight;
            int scrollBarY = SCROLLABLE_TOP + (int)((float)scrollOffset / maxScroll * (visibleHeight - scrollBarHeight));
            graphics.fill(panelRight + 4, scrollBarY, panelRight + 6, scrollBarY + scrollBarHeight, PANEL_BORDER);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 10 pixels, and wheeling up (positive scrollY) lowers the offset.
        // The result is clamped, and the buttons are rebuilt so they follow the rows.
        int scrollAmount = (int)(-scrollY * 10);
        int visibleHeight = height - 10 - SCROLLABLE_TOP;
        int maxScroll = Math.max(0, totalContentHeight - visibleHeight);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + scrollAmount));
        rebuildButtons();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // When a field has focus, the key goes straight to the default Screen handling and skips
        // the Escape check below.
        if (idField.isFocused() || nameField.isFocused() || descField.isFocused()) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // Escape closes the screen when no text field has focus
        if (keyCode == 256) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
