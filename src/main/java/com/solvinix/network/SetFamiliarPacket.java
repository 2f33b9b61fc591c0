/*
 * Applies a client's familiar choice on the server thread. The action turns familiars on or off,
 * picks a formation, or toggles one familiar by id. Every accepted change ends with
 * FamiliarManager.refresh and a SyncPlayerRankPacket carrying the updated data. Invalid ids,
 * locked familiars and unknown actions return early and skip both steps.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.Familiars;
import com.solvinix.data.PlayerRankData;
import com.solvinix.entity.FamiliarManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> serveur : change une préférence de familier. */
public record SetFamiliarPacket(String action, String value) implements CustomPacketPayload {

    public static final Type<SetFamiliarPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "set_familiar"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetFamiliarPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> { buf.writeUtf(v.action()); buf.writeUtf(v.value()); },
                    buf -> new SetFamiliarPacket(buf.readUtf(), buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SetFamiliarPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer p = (ServerPlayer) ctx.player();
            PlayerRankData data = Ranks.getDatabase().get(p.getUUID());
            if (data == null) return;
            switch (msg.action()) {
                case "on" -> {                       // active, tous les familiers si aucun choisi
                    data.setFamiliarActive(true);
                    enableAllIfEmpty(data);
                }
                case "off" -> data.setFamiliarActive(false);
                case "formation" -> {
                    // An unknown formation is rejected. A valid one also activates familiars and
                    // fills an empty selection, the same as "on".
                    if (!Familiars.formationExists(msg.value())) return;
                    data.setFamiliarFormation(msg.value());
                    data.setFamiliarActive(true);
                    enableAllIfEmpty(data);
                }
                case "toggle" -> {
                    // The catalogue is checked first, then the player's unlocked list, so a known
                    // but locked id is dropped too.
                    if (!Familiars.exists(msg.value())) return;
                    // ne peut invoquer qu'un familier qu'il a réellement
                    boolean unlocked = com.solvinix.entity.FamiliarManager.unlocked(data).stream()
                            .anyMatch(f -> f.id().equals(msg.value()));
                    if (!unlocked) return;
                    // toggleFamiliarEnabled returns the new state. Enabling one familiar also
                    // activates familiars, while disabling leaves the active flag alone even if
                    // the selection becomes empty.
                    boolean nowOn = data.toggleFamiliarEnabled(msg.value());
                    if (nowOn) data.setFamiliarActive(true);
                }
                default -> { return; }
            }
            com.solvinix.entity.FamiliarManager.refresh(p);
            PacketDistributor.sendToPlayer(p, SyncPlayerRankPacket.create(data));
        });
    }

    /**
     * Fills an empty selection with every unlocked familiar, so activation has something selected.
     * A non-empty selection is left untouched; for example, a single enabled familiar stays the
     * only one.
     */
    public static void enableAllIfEmpty(PlayerRankData data) {
        if (data.getEnabledFamiliars().isEmpty()) {
            for (Familiars.Familiar f : com.solvinix.entity.FamiliarManager.unlocked(data))
                data.setFamiliarEnabled(f.id(), true);
        }
    }
}
