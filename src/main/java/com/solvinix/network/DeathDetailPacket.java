package com.solvinix.network;

import com.solvinix.client.ClientRankData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> client : le detail d'une mort (cause, position, niveau d'XP,
 * etat du remboursement) avec le contenu de chaque slot sous forme
 * d'{@link ItemStack}.
 *
 * <p>Chaque {@link Slot} porte son {@code group}.</p>
 */
public record DeathDetailPacket(
        UUID target,
        String name,
        long at,
        String cause,
        String dim,
        int x, int y, int z,
        int xpLevel,
        boolean canRefund,
        long refundedAt,
        String refundedBy,
        List<Slot> slots
) implements CustomPacketPayload {

    public static final Type<DeathDetailPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "death_detail"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeathDetailPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> val.write(buf),
                    buf -> read(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Field order here must match read() exactly. Both sides run in lockstep with no tags.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(target);
        buf.writeUtf(name);
        buf.writeLong(at);
        buf.writeUtf(cause);
        buf.writeUtf(dim);
        buf.writeInt(x); buf.writeInt(y); buf.writeInt(z);
        buf.writeInt(xpLevel);
        buf.writeBoolean(canRefund);
        buf.writeLong(refundedAt);
        buf.writeUtf(refundedBy);

        // The slot count is written as a plain int, and read() uses it directly as the loop bound
        // and list capacity.
        buf.writeInt(slots.size());
        for (Slot s : slots) {
            buf.writeInt(s.index());
            buf.writeUtf(s.group());
            buf.writeUtf(s.label());
            buf.writeUtf(s.id());
            // Au-dela de 99, on encode une copie a 1 et on transmet le vrai
            // compte a part, juste apres.
            int realCount = s.stack().getCount();
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf,
                    realCount > 99 ? s.stack().copyWithCount(1) : s.stack());
            // Always written, even for empty stacks or counts of 99 or less, so read() can always
            // consume it.
            buf.writeInt(realCount);
            buf.writeBoolean(s.topLevel());
            buf.writeBoolean(s.backpack());
            buf.writeLong(s.refundedAt());
            buf.writeUtf(s.refundedBy());
            buf.writeUtf(s.contentsGroup());
        }
    }

    /**
     * Mirror of write(). Adding a field means adding it at the same position in both methods.
     */
    public static DeathDetailPacket read(RegistryFriendlyByteBuf buf) {
        UUID target = buf.readUUID();
        String name = buf.readUtf();
        long at = buf.readLong();
        String cause = buf.readUtf();
        String dim = buf.readUtf();
        int x = buf.readInt(), y = buf.readInt(), z = buf.readInt();
        int xp = buf.readInt();
        boolean canRefund = buf.readBoolean();
        long refundedAt = buf.readLong();
        String refundedBy = buf.readUtf();

        int n = buf.readInt();
        List<Slot> slots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int index = buf.readInt();
            String group = buf.readUtf();
            String label = buf.readUtf();
            String id = buf.readUtf();
            // The stack may have a count of 1 here if the real count exceeded 99. The int that
            // follows restores it.
            ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            // On restaure le compte reel transmis a part.
            int realCount = buf.readInt();
            // The real count is only applied to non-empty stacks and positive counts. An empty
            // stack stays empty even if a count was sent.
            if (!stack.isEmpty() && realCount > 0 && stack.getCount() != realCount) {
                stack.setCount(realCount);
            }
            boolean topLevel = buf.readBoolean();
            boolean backpack = buf.readBoolean();
            long slotRefundedAt = buf.readLong();
            String slotRefundedBy = buf.readUtf();
            String contentsGroup = buf.readUtf();
            slots.add(new Slot(index, group, label, id, stack, topLevel, backpack, slotRefundedAt, slotRefundedBy, contentsGroup));
        }
        return new DeathDetailPacket(target, name, at, cause, dim, x, y, z, xp,
                canRefund, refundedAt, refundedBy, slots);
    }

    public static void handle(DeathDetailPacket msg, IPayloadContext ctx) {
        // Handed to the client thread, which stores the detail for display.
        ctx.enqueueWork(() -> ClientRankData.onDeathDetail(msg));
    }

    /**
     * Un slot d'inventaire.
     * <ul>
     *   <li>{@code index}: index du slot</li>
     *   <li>{@code group}: groupe auquel appartient l'item</li>
     *   <li>{@code label}: libelle de la zone</li>
     *   <li>{@code id}: id de l'item</li>
     *   <li>{@code stack}: l'ItemStack, avec son compte reel</li>
     * </ul>
     */
    public record Slot(int index, String group, String label, String id, ItemStack stack,
                        boolean topLevel, boolean backpack, long refundedAt, String refundedBy,
                        /** Groupe du contenu de cet item (ex. "Contenu de ..."). */
                        String contentsGroup) {
        /** Vrai si cet item a ete rembourse. */
        public boolean refunded() { return refundedAt > 0L; }

        /** Groupe des upgrades associe au groupe de contenu, sinon "". */
        public String upgradesGroup() {
            // "Contenu de X" -> "Upgrades de X"
            if (contentsGroup.startsWith("Contenu de ")) {
                // Only the fixed "Contenu de " prefix is swapped. For example, "Contenu de Sac"
                // gives "Upgrades de Sac". Any other group gives "".
                return "Upgrades de " + contentsGroup.substring("Contenu de ".length());
            }
            return "";
        }
    }
}
