package com.solvinix.mixin;

import com.solvinix.moderation.VanishService;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerCommonPacketListenerImpl.class)
public class ServerCommonPacketListenerImplMixin {

    /**
     * Injected at HEAD so cancelling stops the original packet before it is sent.
     */
    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V",
            at = @At("HEAD"), cancellable = true)
    private void ranks$filterPlayerInfo(Packet<?> packet, PacketSendListener listener, CallbackInfo ci) {
        // Cheapest check first: only intercept player-info packets.
        if (!(packet instanceof ClientboundPlayerInfoUpdatePacket infoPacket)) return;

        // Resolve the player this listener serves. Only the game listener carries
        // one; anything without a player yet is left untouched.
        Object self = this;
        // Cast through Object because the mixin class is not statically related to the listener
        // types.
        if (!(self instanceof ServerGamePacketListenerImpl game) || game.player == null) return;

        Packet<?> filtered = VanishService.filterPlayerInfo(game.player, infoPacket);
        // Identity check: the filter returns the same instance when nothing needs removing.
        if (filtered == packet) return; // nothing to strip — pass through untouched

        // Replace the packet: drop the original, then send the filtered copy (or
        // suppress it entirely if the filter returned null).
        ci.cancel();
        // The re-sent copy enters this hook again and passes through only if filtering it returns
        // that same instance; otherwise this would recurse.
        if (filtered != null) {
            ((ServerCommonPacketListenerImpl) self).send(filtered, listener);
        }
    }
}
