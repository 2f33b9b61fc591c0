// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf, the part the mod calls (see README: stubs/).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer the mod's payload codecs read and write. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * No registry access here.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
