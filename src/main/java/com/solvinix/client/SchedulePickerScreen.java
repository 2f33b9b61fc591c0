/*
 * A full-screen date and time picker, drawn entirely with GuiGraphics fills and the Hud helpers.
 * Each render pass clears and rebuilds the list of clickable rectangles while it draws, and
 * mouseClicked tests clicks against those rectangles, so a click acts on the layout of the most
 * recent frame. Clicks change the shown month, the selected day, the hour or the minute. Confirm
 * turns the selection into epoch milliseconds in the system zone, passes it to onConfirm and
 * reopens the parent screen; Back and Escape reopen the parent without calling onConfirm.
 */
package com.solvinix.client;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.LongConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Programmateur maison, tout en {@code GuiGraphics} (aucun widget vanilla).
 * Calendrier navigable + heure par pas de 5 min. Renvoie un epoch
 * millisecondes via {@code onConfirm} (timezone système).
 */
public class SchedulePickerScreen extends Screen {

    private final Screen parent;
    private final LongConsumer onConfirm;

    private YearMonth shownMonth;
    private LocalDate selected;
    private int hour;
    private int minute;

    /**
     * Clickable rectangle with inclusive bounds and an action key; day cells use "day:N", where N
     * is a day number of shownMonth.
     */
    private record Hit(int x1, int y1, int x2, int y2, String action) {}
    /**
     * Rebuilt on every render and read by mouseClicked, which stops at the first rectangle
     * containing the click.
     */
    private final List<Hit> hits = new ArrayList<>();

    public SchedulePickerScreen(Screen parent, long initialMillis, LongConsumer onConfirm) {
        super(Component.literal("Programmer"));
        this.parent = parent;
        this.onConfirm = onConfirm;
        // A non-positive value means no previous choice, so the default is the next full hour,
        // e.g. 14:37 becomes 15:00; seconds are left as they are but only hour and minute are
        // kept.
        LocalDateTime base = initialMillis > 0
                ? LocalDateTime.ofInstant(Instant.ofEpochMilli(initialMillis), ZoneId.systemDefault())
                : LocalDateTime.now().plusHours(1).withMinute(0);
        this.selected = base.toLocalDate();
        this.shownMonth = YearMonth.from(base);
        this.hour = base.getHour();
        // Rounded down to the 5-minute step, e.g. 37 becomes 35, so that m+ and m- stay on
        // multiples of five.
        this.minute = (base.getMinute() / 5) * 5;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // Pas de fond par défaut : tout est peint dans render.
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {}

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Cleared first so that rectangles from an earlier month or window size cannot receive
        // clicks.
        hits.clear();
        // Fond plein-écran + cadre.
        g.fill(0, 0, this.width, this.height, 0xFF17130E);
        Hud.frame(g, 2, 2, this.width - 2, this.height - 2, 0xFF3A352D);

        int cx = this.width / 2;
        String title = "PROGRAMMER LE DEBUT";
        g.drawString(this.font, title, cx - this.font.width(title) / 2, 16, 0xFFC9A227, true);

        // --- En-tête du mois : ‹ mois année › ---
        String monthLbl = shownMonth.getMonth().getDisplayName(TextStyle.FULL, Locale.FRENCH)
                + " " + shownMonth.getYear();
        // Seven 24-pixel columns; cells are 22 pixels wide, which leaves a 2-pixel gap so
        // neighbouring hit boxes never overlap.
        int gridW = 24 * 7;
        int gx = cx - gridW / 2;
        int my = 38;
        drawNav(g, mouseX, mouseY, gx, my, "‹", "prevMonth");
        drawNav(g, mouseX, mouseY, gx + gridW - 14, my, "›", "nextMonth");
        g.drawString(this.font, monthLbl, cx - this.font.width(monthLbl) / 2, my + 3, 0xFFEDE6D8, false);

        String[] dow = {"Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di"};
        int dowY = my + 18;
        for (int i = 0; i < 7; i++) {
            g.drawString(this.font, dow[i], gx + i * 24 + 12 - this.font.width(dow[i]) / 2, dowY, 0xFF766B5B, false);
        }
        int gridY = dowY + 12;
        // ISO weekday runs from Monday=1 to Sunday=7, so a month starting on a Wednesday gives
        // firstCol 2.
        int firstCol = shownMonth.atDay(1).getDayOfWeek().getValue() - 1; // Lu=0
        int len = shownMonth.lengthOfMonth();
        LocalDate today = LocalDate.now();
        for (int d = 1; d <= len; d++) {
            // Example: with firstCol 2, day 10 gives idx 11, which is column 4 (Friday) of row 1.
            int idx = firstCol + (d - 1);
            int col = idx % 7, row = idx / 7;
            int x = gx + col * 24, yy = gridY + row * 20;
            LocalDate day = shownMonth.atDay(d);
            boolean sel = day.equals(selected);
            boolean isToday = day.equals(today);
            boolean hov = mouseX >= x && mouseX <= x + 22 && mouseY >= yy && mouseY <= yy + 18;
            Hud.bevel(g, x, yy, x + 22, yy + 18,
                    sel ? 0xFF2E6E2E : (hov ? 0xFF3D3428 : 0xFF1E1813),
                    sel ? Hud.lighten(0xFF2E6E2E, 0.2f) : 0xFF3A352D, 0xFF0E0A06);
            if (isToday && !sel) Hud.frame(g, x, yy, x + 22, yy + 18, 0xFFB87333);
            String ds = String.valueOf(d);
            g.drawString(this.font, ds, x + 11 - this.font.width(ds) / 2, yy + 5,
                    sel ? 0xFFEFFFE0 : 0xFFB6AC9A, false);
            // Stores only the day number, which mouseClicked resolves against shownMonth when the
            // click arrives.
            hits.add(new Hit(x, yy, x + 22, yy + 18, "day:" + d));
        }
        // Always reserves six rows, the most a month can span, so the time controls keep the same
        // position from month to month.
        int afterGrid = gridY + (6 * 20) + 8;

        // --- Heure / minute ---
        g.drawString(this.font, "Heure", gx, afterGrid + 4, 0xFFB6AC9A, false);
        timeBox(g, mouseX, mouseY, gx + 44, afterGrid, String.format("%02d", hour), "h-", "h+");
        g.drawString(this.font, "Min", gx + 124, afterGrid + 4, 0xFFB6AC9A, false);
        timeBox(g, mouseX, mouseY, gx + 150, afterGrid, String.format("%02d", minute), "m-", "m+");

        int sumY = afterGrid + 24;
        String sum = "Debut : " + selected.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                + " a " + String.format("%02d:%02d", hour, minute);
        g.drawString(this.font, sum, cx - this.font.width(sum) / 2, sumY, 0xFFC9A227, false);

        // --- Boutons style HUD ---
        int by = sumY + 16;
        button(g, mouseX, mouseY, cx - 130, by, 120, "✔ Confirmer", 0xFF2E6E2E, "confirm");
        button(g, mouseX, mouseY, cx + 10, by, 120, "‹ Retour", 0xFF1E1813, "back");

        super.render(g, mouseX, mouseY, pt);
    }

    /**
     * Draws a 14-pixel square button, lighter while hovered, and registers its action.
     */
    private void drawNav(GuiGraphics g, int mouseX, int mouseY, int x, int y, String label, String action) {
        boolean hov = mouseX >= x && mouseX <= x + 14 && mouseY >= y && mouseY <= y + 14;
        Hud.bevel(g, x, y, x + 14, y + 14, hov ? 0xFF3D3428 : 0xFF1E1813, Hud.lighten(0xFF1E1813, 0.2f), 0xFF0E0A06);
        g.drawString(this.font, label, x + 7 - this.font.width(label) / 2, y + 3, 0xFFC9A227, false);
        hits.add(new Hit(x, y, x + 14, y + 14, action));
    }

    /**
     * Layout: minus button at x, a 28-pixel value box at x+16, plus button at x+46.
     */
    private void timeBox(GuiGraphics g, int mouseX, int mouseY, int x, int y, String value, String dec, String inc) {
        drawNav(g, mouseX, mouseY, x, y, "-", dec);
        Hud.bevel(g, x + 16, y, x + 16 + 28, y + 14, 0xFF0C0905, 0xFF0E0A06, 0xFF3D3428);
        g.drawString(this.font, value, x + 16 + 14 - this.font.width(value) / 2, y + 3, 0xFFEDE6D8, false);
        drawNav(g, mouseX, mouseY, x + 46, y, "+", inc);
    }

    private void button(GuiGraphics g, int mouseX, int mouseY, int x, int y, int w, String label, int fill, String action) {
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 16;
        Hud.bevel(g, x, y, x + w, y + 16, hov ? Hud.lighten(fill, 0.15f) : fill,
                Hud.lighten(fill, 0.25f), 0xFF0E0A06);
        g.drawString(this.font, label, x + w / 2 - this.font.width(label) / 2, y + 4, 0xFFEFFFE0, false);
        hits.add(new Hit(x, y, x + w, y + 16, action));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        for (Hit h : hits) {
            if (mx >= h.x1() && mx <= h.x2() && my >= h.y1() && my <= h.y2()) {
                String a = h.action();
                if (a.startsWith("day:")) {
                    // The selected date stays set when the user moves to another month; it is only
                    // highlighted while its month is shown.
                    selected = shownMonth.atDay(Integer.parseInt(a.substring(4)));
                } else switch (a) {
                    case "prevMonth" -> shownMonth = shownMonth.minusMonths(1);
                    case "nextMonth" -> shownMonth = shownMonth.plusMonths(1);
                    // The additions wrap within range: h- at 0 gives (0+23)%24 = 23, and m- at 0
                    // gives (0+55)%60 = 55.
                    case "h+" -> hour = (hour + 1) % 24;
                    case "h-" -> hour = (hour + 23) % 24;
                    case "m+" -> minute = (minute + 5) % 60;
                    case "m-" -> minute = (minute + 55) % 60;
                    case "confirm" -> {
                        // With java.time, a local time that falls in a daylight-saving gap is
                        // moved later by atZone, so the millisecond value can differ from the time
                        // shown in the summary.
                        long ms = LocalDateTime.of(selected, LocalTime.of(hour, minute))
                                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                        onConfirm.accept(ms);
                        if (minecraft != null) minecraft.setScreen(parent);
                    }
                    case "back" -> { if (minecraft != null) minecraft.setScreen(parent); }
                    default -> {}
                }
                // Any click inside a registered rectangle is consumed, including unknown actions.
                return true;
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int k, int sc, int mod) {
        // 256 is the GLFW code for the Escape key; Escape returns to the parent without
        // confirming, the same as Back.
        if (k == 256) { if (minecraft != null) minecraft.setScreen(parent); return true; }
        return super.keyPressed(k, sc, mod);
    }
}
