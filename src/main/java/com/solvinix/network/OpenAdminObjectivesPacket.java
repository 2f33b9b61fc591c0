/*
 * Tells the client to open the admin objectives screen for a target player. It sends that player's
 * UUID, name, grade index and the ids of the objectives already validated. The handler passes all
 * four to ClientRankData on the client thread.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenAdminObjectivesPacket(UUID targetUuid, String targetName, int targetGradeIndex,
                                         Set<String> targetValidatedObjectives) implements CustomPacketPayload {

    public static final Type<OpenAdminObjectivesPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "open_admin_objectives"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminObjectivesPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> val.write(buf),
                    buf -> read(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(targetUuid);
        buf.writeUtf(targetName);
        buf.writeInt(targetGradeIndex);
        // The set size is written as a plain 4-byte int, not a var-int, and read must use readInt
        // to match.
        buf.writeInt(targetValidatedObjectives.size());
        for (String id : targetValidatedObjectives) buf.writeUtf(id);
    }

    public static OpenAdminObjectivesPacket read(RegistryFriendlyByteBuf buf) {
        UUID   uuid      = buf.readUUID();
        String name      = buf.readUtf();
        int    gradeIdx  = buf.readInt();
        int    count     = buf.readInt();
        // The ids come back in a HashSet, so the sender's iteration order is not kept.
        Set<String> val  = new HashSet<>();
        for (int i = 0; i < count; i++) val.add(buf.readUtf());
        return new OpenAdminObjectivesPacket(uuid, name, gradeIdx, val);
    }

    public static void handle(OpenAdminObjectivesPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientRankData.openAdminObjectivesScreen(
                msg.targetUuid(), msg.targetName(), msg.targetGradeIndex(), msg.targetValidatedObjectives()));
    }
}
