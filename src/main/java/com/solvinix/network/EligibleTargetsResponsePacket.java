/*
 * Carries the peer-validation candidates and the validator's cooldown expiry to the client. write
 * and read mirror each other field by field, so any change to one must be made to the other in the
 * same order. Each target is sent as its UUID, name and grade index, then an int count with that
 * many objective ids, then the dimension string and x, y, z. The cooldown long comes last, after
 * all targets. handle stores both values in ClientRankData on the client thread before it touches
 * the open screen.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;
import com.solvinix.client.PeerValidationScreen;
import com.solvinix.promotion.PeerValidationService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C : liste des candidats à la validation + le cooldown du validateur.
 * À l'arrivée, notifie l'écran ouvert pour qu'il rafraîchisse son affichage.
 */
public record EligibleTargetsResponsePacket(
        List<PeerValidationService.EligibleTarget> targets,
        long validatorCooldownExpiry
) implements CustomPacketPayload {

    public static final Type<EligibleTargetsResponsePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ranks", "eligible_targets_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EligibleTargetsResponsePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> val.write(buf),
                    EligibleTargetsResponsePacket::read
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void write(RegistryFriendlyByteBuf buf) {
        // The int count tells read how many target records follow; with zero targets, only 0 and
        // then the expiry are written.
        buf.writeInt(targets.size());
        for (PeerValidationService.EligibleTarget t : targets) {
            buf.writeUUID(t.uuid());
            buf.writeUtf(t.name());
            buf.writeInt(t.gradeIndex());
            // The nested objective list has its own count so that read knows where the dimension
            // string begins.
            buf.writeInt(t.pendingObjectiveIds().size());
            for (String id : t.pendingObjectiveIds()) buf.writeUtf(id);
            buf.writeUtf(t.dim());
            buf.writeInt(t.x());
            buf.writeInt(t.y());
            buf.writeInt(t.z());
        }
        // The expiry is written after every target, so read can only reach it once all count
        // records are consumed.
        buf.writeLong(validatorCooldownExpiry);
    }

    public static EligibleTargetsResponsePacket read(RegistryFriendlyByteBuf buf) {
        int count = buf.readInt();
        List<PeerValidationService.EligibleTarget> targets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UUID uuid = buf.readUUID();
            String name = buf.readUtf();
            int gradeIndex = buf.readInt();
            int objCount = buf.readInt();
            List<String> ids = new ArrayList<>(objCount);
            for (int j = 0; j < objCount; j++) ids.add(buf.readUtf());
            String dim = buf.readUtf();
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            targets.add(new PeerValidationService.EligibleTarget(uuid, name, gradeIndex, ids, dim, x, y, z));
        }
        long expiry = buf.readLong();
        return new EligibleTargetsResponsePacket(targets, expiry);
    }

    public static void handle(EligibleTargetsResponsePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The data is stored first so that refreshFromClientData reads the new list and
            // expiry. With any other screen open, or none, the values are only stored.
            ClientRankData.setEligibleTargets(msg.targets());
            ClientRankData.setValidatorCooldownExpiry(msg.validatorCooldownExpiry());
            // Rafraîchir l'écran ouvert si c'est bien celui de validation
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof PeerValidationScreen pv) {
                pv.refreshFromClientData();
            }
        });
    }
}
