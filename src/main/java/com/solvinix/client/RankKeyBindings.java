/*
 * Adds an R key mapping when register is called with the key-mapping registration event, then
 * polls it on every client tick. A press while connected to a server sends a rank-info request and
 * opens the rank screen. Until register has run, rankKey is null and the tick handler does
 * nothing.
 */
package com.solvinix.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.solvinix.network.RequestRankInfoPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side key binding for opening the rank screen.
 */
@EventBusSubscriber(modid = "ranks", value = Dist.CLIENT)
public class RankKeyBindings {

    /**
     * Null until register has run.
     */
    private static KeyMapping rankKey;

    public static void register(RegisterKeyMappingsEvent event) {
        // Default: R key
        rankKey = new KeyMapping(
            "key.ranks.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.ranks"
        );
        event.register(rankKey);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Only open if connected to a server
        if (rankKey != null && rankKey.consumeClick() && Minecraft.getInstance().getConnection() != null) {
            // First request fresh data, then open screen
            PacketDistributor.sendToServer(new RequestRankInfoPacket());
            // The screen opens right after the request is sent, without waiting for the reply.
            ClientRankData.openRankScreen();
        }
    }
}
