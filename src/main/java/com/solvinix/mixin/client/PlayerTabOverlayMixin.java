/*
 * Recolours a player's TAB-list name one character at a time when that player has the
 * animated-name flag and a cosmetic phase of at least 8. The name is rebuilt as one literal per
 * character. Each literal is coloured by Cosmetics.animatedColor from the player's palette, at a
 * position that shifts with wall-clock time.
 */
package com.solvinix.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.solvinix.client.ClientRankData;
import com.solvinix.data.Cosmetics;

import java.util.UUID;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Animates the name shown for a player in the TAB list: for a player with an
 * animated name, each character is coloured from the player's palette with a
 * time-based offset.
 */
@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {

    @ModifyReturnValue(method = "getNameForDisplay",
            at = @At("RETURN"))
    private Component ranks$animateName(Component original, PlayerInfo info) {
        if (original == null || info == null || info.getProfile() == null) return original;
        UUID uuid = info.getProfile().getId();
        if (uuid == null) return original;
        if (!ClientRankData.getPlayerAnimatedName(uuid)) return original;
        if (ClientRankData.cosmeticPhaseOfPlayer(uuid) < 8) return original;
        String text = original.getString();
        if (text.isEmpty()) return original;
        int[] palette = ClientRankData.getPlayerAnimatedColors(uuid);
        MutableComponent out = Component.empty();
        // Time position in [0,1): at 0.0006 per millisecond, it completes a cycle about every 1.67
        // seconds.
        double base = System.currentTimeMillis() * 0.0006 % 1.0;
        for (int i = 0; i < text.length(); i++) {
            // Each character sits 0.08 further along the palette, so in a 13-character name the
            // last character is 0.96 past the first, just under one full cycle.
            float p = (float) ((base + i * 0.08) % 1.0);
            int rgb = Cosmetics.animatedColor(p, palette);
            // Only the plain text is kept; the original component's styles are replaced by the
            // per-character colour.
            out.append(Component.literal(String.valueOf(text.charAt(i)))
                    .setStyle(net.minecraft.network.chat.Style.EMPTY.withColor(TextColor.fromRgb(rgb))));
        }
        return out;
    }
}
