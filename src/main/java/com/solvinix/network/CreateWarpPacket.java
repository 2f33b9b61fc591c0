/*
 * Lets a player create a warp at their current position, with the main-hand item as its icon. On
 * the server thread the handler ignores ids that are already registered and refuses players whose
 * civisme is frozen. It also refuses players whose reputation gives no warp slots and players who
 * already own as many warps as their slots allow. The name and description are sanitized with
 * length limits 24 and 100, and an empty name is refused. On success the warp is added to the
 * registry, the sender sees their new count against their slot total, and they are sent an updated
 * warps list.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.Reputation;
import com.solvinix.data.Warp;
import com.solvinix.data.WarpRegistry;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: a player creates a warp at their current position (item in main hand = icon),
 *  limited by reputation-based slots; the warp list is re-sent on success. */
public record CreateWarpPacket(UUID id, String name, String description) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CreateWarpPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ranks", "create_warp"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CreateWarpPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> { buf.writeUUID(v.id()); buf.writeUtf(v.name()); buf.writeUtf(v.description()); },
            buf -> new CreateWarpPacket(buf.readUUID(), buf.readUtf(), buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Shared red chat reply used by every refusal in handle.
     */
    private static void fail(ServerPlayer p, String message) {
        p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(message).withStyle(ChatFormatting.RED)));
    }

    public static void handle(CreateWarpPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            WarpRegistry reg = Ranks.getWarps();
            if (reg == null) return;
            // An id already in the registry is ignored silently, so a repeated packet does not
            // create a duplicate.
            if (reg.get(msg.id()) != null) return; // exact duplicate

            // With no database, or no record for this player, data is null: the player passes the
            // freeze check but counts as having reputation 0.
            PlayerRankData data = Ranks.getDatabase() != null ? Ranks.getDatabase().get(p.getUUID()) : null;
            if (data != null && data.isCivismeFrozen()) {
                fail(p, "Ton civisme est trop bas (sanctions en cours) : creation de warp gelee jusqu'a remontee.");
                return;
            }
            int rep = data != null ? data.getValidatorReputation() : 0;
            // Reputation.warpSlots turns reputation into a slot count; a count of zero or less
            // refuses creation.
            int slots = Reputation.warpSlots(rep);
            if (slots <= 0) {
                fail(p, "Il te faut 250 de reputation pour creer un warp (tu en as " + rep + ").");
                return;
            }
            int own = reg.countByOwner(p.getUUID());
            // With 2 slots and 2 warps already owned, creation is refused; with 1 owned it
            // proceeds and later reports (2/2).
            if (own >= slots) {
                fail(p, "Tu as utilise tous tes emplacements de warp (" + own + "/" + slots
                        + "). Gagne de la reputation pour en debloquer plus.");
                return;
            }
            // Sanitize is given 24 as the name limit; only the name must be non-empty, and an
            // empty sanitized description is accepted.
            String name = Warp.sanitize(msg.name(), 24);
            if (name.isEmpty()) {
                fail(p, "Donne un nom a ton warp.");
                return;
            }
            String desc = Warp.sanitize(msg.description(), 100);
            ItemStack held = p.getMainHandItem();
            String icon = held.isEmpty() ? "minecraft:compass"
                    : BuiltInRegistries.ITEM.getKey(held.getItem()).toString();

            // Position, rotation and dimension are taken from the player at handling time, and the
            // current wall-clock time is stored with the warp.
            Warp w = new Warp(msg.id(), p.getUUID(), p.getName().getString(), name, desc,
                    p.level().dimension().location().toString(),
                    p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), System.currentTimeMillis());
            w.iconItem = icon;
            reg.add(w);

            // own was counted before reg.add, so own + 1 is the count including the new warp, e.g.
            // (3/5).
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Warp cree : ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" (" + (own + 1) + "/" + slots + ")").withStyle(ChatFormatting.GRAY)));
            // A fresh warps list built for this player is sent back so their client shows the new
            // warp.
            PacketDistributor.sendToPlayer(p, WarpsListResponsePacket.buildFor(p));
        });
    }
}
