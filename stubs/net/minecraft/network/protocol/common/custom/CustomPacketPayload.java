// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod's packet; the payload registrations are keyed by its {@link Type}. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
