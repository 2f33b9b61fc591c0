/*
 * Carries the data for a new scheduled event from a client to the server. On the server thread the
 * handler accepts senders with OP level 2 or a staff grant of ranks.event.manage, and it requires
 * a loaded registry, an unused id and a non-blank title. It then builds a GameEvent at the
 * sender's current position and rotation, clamps the duration and rewards, and decides whether the
 * event is announced or already active from its start time. It adds the event to the registry,
 * confirms in chat, and replies with a fresh events list built for the sender.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.Cosmetics;
import com.solvinix.data.EventRegistry;
import com.solvinix.data.GameEvent;
import com.solvinix.permission.RanksPermissionHandler;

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

/** Client -> Server: an operator or event manager creates a {@link GameEvent} at their position,
 *  with optional start date. Reputation & civisme rewards and an EXCLUSIVE cosmetic are optional. */
public record CreateEventPacket(UUID id, String title, String description, String category, String iconItem,
                                long startAt, int durationHours, int reputationReward, int civismeReward,
                                String cosmeticType, String cosmeticId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CreateEventPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ranks", "create_event"));

    /**
     * Cosmetic type and id are written as empty strings when null, so a decoded packet never
     * carries null there; the other strings have no such guard.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateEventPacket> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeUUID(v.id());
                buf.writeUtf(v.title());
                buf.writeUtf(v.description());
                buf.writeUtf(v.category());
                buf.writeUtf(v.iconItem());
                buf.writeLong(v.startAt());
                buf.writeInt(v.durationHours());
                buf.writeInt(v.reputationReward());
                buf.writeInt(v.civismeReward());
                buf.writeUtf(v.cosmeticType() == null ? "" : v.cosmeticType());
                buf.writeUtf(v.cosmeticId() == null ? "" : v.cosmeticId());
            },
            buf -> new CreateEventPacket(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readLong(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readUtf(), buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CreateEventPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            // Either vanilla OP level 2 or an explicit ranks.event.manage grant is enough; anyone
            // else gets a red refusal and nothing is created.
            if (!p.hasPermissions(2) && !RanksPermissionHandler.staffGrants(p, "ranks.event.manage")) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Tu n'as pas la permission de creer un evenement.").withStyle(ChatFormatting.RED)));
                return;
            }
            EventRegistry reg = Ranks.getEvents();
            // With no event registry loaded, the packet is dropped without feedback.
            if (reg == null) return;
            // An id that is already registered is ignored silently, so receiving the same packet
            // twice does not create a second event.
            if (reg.get(msg.id()) != null) return;
            // The title is trimmed, so a title made only of whitespace counts as empty and is
            // refused below.
            String title = msg.title() == null ? "" : msg.title().trim();
            if (title.isEmpty()) {
                p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal("Donne un titre a l'evenement.").withStyle(ChatFormatting.RED)));
                return;
            }
            // The duration is clamped to 1..720 hours: 0 or a negative value becomes 1, and 1000
            // becomes 720.
            int hours = Math.max(1, Math.min(720, msg.durationHours()));
            long now = System.currentTimeMillis();
            GameEvent e = new GameEvent(msg.id());
            e.type = GameEvent.Type.SCHEDULED;
            e.kind = msg.category() == null ? "" : msg.category().trim();
            e.title = title;
            e.description = msg.description() == null ? "" : msg.description().trim();
            // The event location is the sender's position when the packet is handled, with the
            // dimension stored as its resource location string.
            e.dim = p.level().dimension().location().toString();
            e.x = p.getX(); e.y = p.getY(); e.z = p.getZ(); e.yaw = p.getYRot(); e.pitch = p.getXRot();
            String icon = msg.iconItem() == null ? "" : msg.iconItem().trim();
            // If no icon is given, the id of the main-hand item is used, falling back to
            // minecraft:compass when the hand is empty.
            if (icon.isEmpty()) {
                ItemStack held = p.getMainHandItem();
                icon = held.isEmpty() ? "minecraft:compass" : BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
            }
            e.iconItem = icon;
            e.createdAt = now;
            // A startAt of 0 or less means the event starts now.
            long start = msg.startAt() > 0 ? msg.startAt() : now;
            e.startAt = start;
            // The long literal keeps the product in long arithmetic: 720 hours is 2,592,000,000
            // ms, which exceeds the int range; 24 hours gives 86,400,000 ms.
            e.endAt = start + hours * 3_600_000L;
            // Start more than a second ahead -> ANNOUNCED; otherwise ACTIVE right away.
            e.state = start > now + 1000 ? GameEvent.State.ANNOUNCED : GameEvent.State.ACTIVE;
            // Negative rewards become 0, and positive values are kept as sent.
            e.reward.reputation = Math.max(0, msg.reputationReward());
            e.reward.civisme = Math.max(0, msg.civismeReward());
            String ct = msg.cosmeticType() == null ? "" : msg.cosmeticType().trim();
            String ci = msg.cosmeticId() == null ? "" : msg.cosmeticId().trim();
            // The cosmetic is attached only when type and id are both non-blank and the key
            // "type:id" resolves to an exclusive cosmetic; otherwise the event has no cosmetic
            // reward and the sender is not told.
            if (!ct.isEmpty() && !ci.isEmpty() && Cosmetics.exclusiveByKey(ct + ":" + ci) != null) {
                e.reward.cosmeticType = ct;
                e.reward.cosmeticId = ci;
            }
            e.createdBy = p.getUUID();
            reg.add(e);
            p.sendSystemMessage(Component.literal("[Ranks] ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Evenement cree : ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(title).withStyle(ChatFormatting.WHITE)));
            // The reply is built for this player only; other clients are not sent the updated list
            // here.
            PacketDistributor.sendToPlayer(p, EventsListResponsePacket.buildFor(p));
        });
    }
}
