package com.solvinix.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.solvinix.client.ClientRankData;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes a player with a body aura glow on the client, with the outline colour
 * taken from the player's aura colour (rainbow resolved). Visible only to players
 * whose client has the mod.
 */
@Mixin(Entity.class)
public class EntityGlowMixin {

    @ModifyReturnValue(method = "isCurrentlyGlowing", at = @At("RETURN"))
    private boolean ranks$bodyAuraGlow(boolean original) {
        // Vanilla glowing always wins.
        if (original) return true;
        Entity self = (Entity) (Object) this;
        // Only players whose aura flag is set glow.
        return self instanceof Player && ClientRankData.getPlayerBodyAura(self.getUUID());
    }

    @ModifyReturnValue(method = "getTeamColor", at = @At("RETURN"))
    private int ranks$bodyAuraColor(int original) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player && ClientRankData.getPlayerBodyAura(self.getUUID())) {
            int c = ClientRankData.auraColorOfPlayer(self.getUUID());
            // A negative colour means none, so the team colour stays. The mask keeps the 24-bit
            // RGB and drops the top byte.
            if (c >= 0) return ClientRankData.resolveRainbow(c) & 0xFFFFFF;
        }
        return original;
    }
}
