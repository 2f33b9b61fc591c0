package com.solvinix.events;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.network.FxBurstPacket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Effet de kill : quand un joueur tue une entité, une rafale de particules part de
 * la position de la victime, dans le style et la couleur du tueur (si ses
 * particules sont activées).
 */
@EventBusSubscriber(modid = "ranks")
public final class KillFxHook {

    private KillFxHook() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;

        Entity src = event.getSource().getEntity();
        // Only player kills count. Killing oneself is ignored.
        if (!(src instanceof ServerPlayer killer) || killer == victim) return;

        if (!(victim.level() instanceof ServerLevel level)) return;
        if (Ranks.getDatabase() == null) return;
        PlayerRankData d = Ranks.getDatabase().get(killer.getUUID());
        if (d == null || !d.isParticlesEnabled() || "none".equals(d.getKillStyle())) return;

        // Famille de forme d'après ce qui meurt.
        int category;
        String text = "";
        if (victim instanceof Player) {
            category = 2;
            text = victim.getName().getString();
        } else {
            MobCategory mc = victim.getType().getCategory();
            // The MISC category is skipped entirely, so it produces no burst.
            if (mc == MobCategory.MISC) return;                 // ignorer objets / projectiles
            category = (mc == MobCategory.MONSTER) ? 0 : 1;
        }
        // Height is in tenths of a block, capped at 63 to fit in 6 bits. A 1.8-block victim gives
        // 18, so param = category | 18<<2.
        int height = Math.min(63, Math.round(victim.getBbHeight() * 10));
        // The low 2 bits hold the category: 0 monster, 1 other mob, 2 player.
        int param = category | (height << 2);

        // A negative aura color means none has been chosen, so the color of the killer's grade is
        // used.
        int color = d.getAuraColor() >= 0 ? d.getAuraColor()
                : Ranks.getGradeLoader().getGrade(d.getGradeIndex()).color();

        // position de la victime ; profil et couleur du tueur.
        FxBurstPacket.sendAt(level, victim.getX(), victim.getY(), victim.getZ(), "kill", color, text, param, killer.getUUID());
    }
}
