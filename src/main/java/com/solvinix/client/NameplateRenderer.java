/*
 * Replaces the default name tag of players who have a valid grade with a stacked tag built from
 * ClientRankData. It draws a grade line with gem symbols, a reputation line below it, and VIP,
 * staff and emblem lines above it, plus an optional pulsing glow around the gems. render is fed
 * each RenderNameTagEvent and suppresses the default tag. It reuses per-player text from a static
 * UUID-keyed cache, which build refills when the data version, accent colour or name changes.
 * Distance controls detail: beyond 40 blocks only the grade line is drawn, the glow appears only
 * within 24, and within 12 the glow uses more offsets.
 */
package com.solvinix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.solvinix.config.GradeDefinition;
import com.solvinix.data.Cosmetics;
import com.solvinix.data.Reputation;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipTier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.joml.Matrix4f;

public final class NameplateRenderer {

    private NameplateRenderer() {}

    /**
     * Prebuilt lines and their pixel widths for one player, where a null sequence means that line
     * is skipped. version, name and accent are checked before reuse, and phase sizes the glow.
     */
    private static final class Cached {
        long version; String name; int accent;
        FormattedCharSequence grade, trust, vip, staff, emblem, glow;
        float gradeW, trustW, vipW, staffW, emblemW, glowW;
        int phase;
    }

    /**
     * Keyed by player UUID. Entries are overwritten on rebuild and only removed by clear.
     */
    private static final Map<UUID, Cached> CACHE = new HashMap<>();

    /**
     * Squared block distances (24, 40 and 12), compared directly with distanceToSqr so no square
     * root is needed.
     */
    private static final double HALO_MAX_D2 = 24.0 * 24.0;
    private static final double FULL_MAX_D2 = 40.0 * 40.0;
    private static final double HALO_SMALL_D2 = 12.0 * 12.0;

    public static void clear() { CACHE.clear(); }

    private static FormattedCharSequence seq(Component c) {
        return c.getVisualOrderText();
    }

    public static void render(RenderNameTagEvent event) {
        // Each early return before setCanRender leaves the default name tag in place.
        if (!(event.getEntity() instanceof Player player)) return;
        List<GradeDefinition> grades = ClientRankData.getGrades();
        if (grades.isEmpty()) return;
        UUID id = player.getUUID();
        int gradeIndex = ClientRankData.getPlayerGrade(id);
        if (gradeIndex < 0 || gradeIndex >= grades.size()) return;

        Minecraft mc = Minecraft.getInstance();
        double d2 = mc.getEntityRenderDispatcher().distanceToSqr(player);
        GradeDefinition grade = grades.get(gradeIndex);
        int cosmeticPhase = ClientRankData.cosmeticPhaseOfPlayer(id);
        // The animated colour needs both the flag and a cosmetic phase of at least 8. Its position
        // loops every 3000 ms, so 1500 ms into the loop gives 0.5.
        boolean animated = ClientRankData.getPlayerAnimatedName(id) && cosmeticPhase >= 8;
        int accent = animated
                ? Cosmetics.animatedColor((System.currentTimeMillis() % 3000L) / 3000f, ClientRankData.getPlayerAnimatedColors(id))
                : grade.color();
        Font font = event.getEntityRenderer().getFont();
        String name = player.getName().getString();
        long version = ClientRankData.dataVersion();

        // Rebuild the cached text lines only when data, colour or name changed
        Cached c = CACHE.get(id);
        // An animated accent changes almost every frame, so the entry is rebuilt whenever the
        // colour differs.
        if (c == null || c.version != version || c.accent != accent || !name.equals(c.name)) {
            c = build(font, id, name, grade, accent, version);
            CACHE.put(id, c);
        }

        // Set before the attachment check, so a null attachment leaves no tag drawn at all.
        event.setCanRender(TriState.FALSE);
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource bufferSource = event.getMultiBufferSource();
        int packedLight = event.getPackedLight();
        float partialTick = event.getPartialTick();
        Vec3 attach = player.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0,
                player.getViewYRot(partialTick));
        if (attach == null) return;
        // A sneaking player's tag loses the see-through pass, so it stays hidden behind blocks.
        boolean seeThrough = !player.isDiscrete();
        boolean full = d2 <= FULL_MAX_D2;

        poseStack.pushPose();
        // The tag sits 0.5 blocks above the attachment point and turns to face the camera. The
        // negative y scale makes text y grow downward, so negative offsets stack lines above the
        // grade line at 0.
        poseStack.translate(attach.x, attach.y + 0.5, attach.z);
        poseStack.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(0.025f, -0.025f, 0.025f);
        Matrix4f matrix = poseStack.last().pose();
        float bgOpacity = mc.options.getBackgroundOpacity(0.25f);
        // The background opacity goes into the alpha byte. For example, 0.25 gives 63, which is
        // 0x3F000000.
        int bgColor = (int)(bgOpacity * 255f) << 24;

        // The glow needs the 24-block range, a cosmetic phase of at least 3 and the glow flag. A
        // negative aura falls back to the grade colour.
        if (full && d2 <= HALO_MAX_D2 && cosmeticPhase >= 3
                && ClientRankData.getPlayerGlow(id)) {
            int auraC = ClientRankData.getPlayerAura(id);
            int haloColor = ClientRankData.resolveRainbow(auraC >= 0 ? auraC : grade.color());
            drawPrestigeGlow(font, c, haloColor, matrix, bufferSource, packedLight, d2 <= HALO_SMALL_D2);
        }

        drawCentered(font, c.grade, c.gradeW, 0, matrix, bufferSource, bgColor, packedLight, seeThrough);

        if (full) {
            if (c.trust != null)
                drawCentered(font, c.trust, c.trustW, 10, matrix, bufferSource, bgColor, packedLight, seeThrough);
            // Lines stack upward from -10 and skip any that are absent. For example, with no VIP
            // line the staff line takes -10 and the emblem -20.
            int above = -10;
            if (c.vip != null) {
                drawCentered(font, c.vip, c.vipW, above, matrix, bufferSource, bgColor, packedLight, seeThrough);
                above -= 10;
            }
            if (c.staff != null) {
                drawCentered(font, c.staff, c.staffW, above, matrix, bufferSource, bgColor, packedLight, seeThrough);
                above -= 10;
            }
            if (c.emblem != null)
                drawCentered(font, c.emblem, c.emblemW, above, matrix, bufferSource, bgColor, packedLight, seeThrough);
        }
        poseStack.popPose();
    }

    private static Cached build(Font font, UUID id, String name, GradeDefinition grade, int accent, long version) {
        Cached c = new Cached();
        // phase comes from the grade itself, not from the cosmetic phase used in render.
        c.version = version; c.name = name; c.accent = accent; c.phase = grade.phase();
        String gem = Cosmetics.gemString(ClientRankData.getPlayerGem(id), grade.phase());
        Style accentStyle = Style.EMPTY.withColor(TextColor.fromRgb(accent));
        // The gem appears at both ends of the grade line, which is where drawPrestigeGlow places
        // its two halos.
        MutableComponent gradeLine = Component.empty()
                .append(Component.literal(gem + " ").withStyle(accentStyle))
                .append(Component.literal("[").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(grade.displayName()).withStyle(accentStyle))
                .append(Component.literal("] ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" " + gem).withStyle(accentStyle));
        c.grade = seq(gradeLine);
        c.gradeW = font.width(c.grade);
        c.glow = seq(Component.literal(gem));
        c.glowW = font.width(c.glow);
        Reputation.Tier repTier = Reputation.tier(ClientRankData.getPlayerReputation(id));
        if (repTier != null) {
            c.trust = seq(Component.literal("✦ " + repTier.name())
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(repTier.color()))));
            c.trustW = font.width(c.trust);
        }
        VipTier vip = ClientRankData.getPlayerVipTier(id);
        if (vip != VipTier.NONE) {
            c.vip = seq(Component.literal(vip.getSymbol() + " " + vip.getDisplayName() + " " + vip.getSymbol())
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(vip.getColor()))));
            c.vipW = font.width(c.vip);
        }
        StaffRank staff = ClientRankData.getPlayerStaffRank(id);
        if (staff != StaffRank.NONE) {
            c.staff = seq(Component.literal(staff.getSymbol() + " " + staff.getDisplayName() + " " + staff.getSymbol())
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(staff.getColor()))));
            c.staffW = font.width(c.staff);
        }
        Cosmetics.Emblem emb = Cosmetics.emblemById(ClientRankData.getPlayerEmblem(id));
        if (emb != null && !emb.symbol().isEmpty()) {
            c.emblem = seq(Component.literal(emb.symbol()).withStyle(accentStyle));
            c.emblemW = font.width(c.emblem);
        }
        return c;
    }

    private static void drawCentered(Font font, FormattedCharSequence text, float width, int y,
                                     Matrix4f matrix, MultiBufferSource buffer, int bgColor, int light, boolean seeThrough) {
        // Centres the text on the origin.
        float x = -width / 2f;
        // The first pass draws a faint copy (alpha 0x20) with the background box, through walls
        // when allowed. The opaque second pass draws in normal depth mode, so behind a wall only
        // the faint copy shows.
        font.drawInBatch(text, x, y, 0x20FFFFFF, false, matrix, buffer,
                seeThrough ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL, bgColor, light);
        if (seeThrough) {
            font.drawInBatch(text, x, y, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.NORMAL, 0, light);
        }
    }

    private static void drawPrestigeGlow(Font font, Cached c, int rgb, Matrix4f matrix,
                                          MultiBufferSource buffer, int light, boolean near) {
        // The left halo starts at the line's left edge, and the right halo ends at its right edge,
        // lining up with the two gems.
        float leftX = -c.gradeW / 2f;
        float rightX = c.gradeW / 2f - c.glowW;
        // pulse swings between 0.1 and 1.0.
        float pulse = 0.55f + 0.45f * (float) Math.sin(System.currentTimeMillis() * 0.004);
        // Radius and alpha grow with each phase above 2, with alpha capped at 0x90. For example,
        // phase 5 gives radius 0.6 + 3 × 0.16 = 1.08 and base alpha 52 + 30 = 82.
        float radius = 0.6f + Math.max(0, c.phase - 2) * 0.16f;
        int baseAlpha = Math.min(0x90, 0x34 + Math.max(0, c.phase - 2) * 0x0A);
        int alpha = (int) (baseAlpha * pulse);
        drawGemGlow(font, c.glow, leftX, rgb, radius, alpha, matrix, buffer, light, near);
        drawGemGlow(font, c.glow, rightX, rgb, radius, alpha, matrix, buffer, light, near);
        // At phase 9 or higher and when near, a wider ring at 1.9 times the radius and half the
        // alpha is added, drawn with the four-offset pattern.
        if (c.phase >= 9 && near) {
            drawGemGlow(font, c.glow, leftX, rgb, radius * 1.9f, alpha / 2, matrix, buffer, light, false);
            drawGemGlow(font, c.glow, rightX, rgb, radius * 1.9f, alpha / 2, matrix, buffer, light, false);
        }
    }

    /**
     * Offsets on a unit circle, with the diagonals taken as 0.7.
     */
    private static final float[][] OFFSETS_8 = {{1,0},{-1,0},{0,1},{0,-1},{.7f,.7f},{-.7f,.7f},{.7f,-.7f},{-.7f,-.7f}};
    private static final float[][] OFFSETS_4 = {{1,0},{-1,0},{0,1},{0,-1}};

    private static void drawGemGlow(Font font, FormattedCharSequence gem, float x, int rgb, float radius, int alpha,
                                    Matrix4f matrix, MultiBufferSource buffer, int light, boolean near) {
        // The alpha is clamped to 8–255 so it fits the alpha byte of the ARGB colour.
        alpha = Math.max(8, Math.min(255, alpha));
        int color = (alpha << 24) | (rgb & 0xFFFFFF);
        float[][] offsets = near ? OFFSETS_8 : OFFSETS_4;
        // Each offset redraws the gem glyph shifted by the radius around y 0, through walls and
        // without a background, and together the copies form the halo.
        for (float[] o : offsets) {
            font.drawInBatch(gem, x + o[0] * radius, o[1] * radius,
                    color, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, light);
        }
    }
}
