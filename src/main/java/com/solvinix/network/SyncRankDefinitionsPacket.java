/*
 * Sends the server's grade definitions, objective definitions and economy flag to the client.
 * write puts each list on the wire as a count followed by every element's own encode, then the
 * flag. read decodes in the same order, and handle replaces the client's copies with the received
 * ones.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;
import com.solvinix.config.GradeDefinition;
import com.solvinix.config.ObjectiveDefinition;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Envoyé au client. Contient toute la config rangs/objectifs du serveur.
 */
public record SyncRankDefinitionsPacket(List<GradeDefinition> grades, List<ObjectiveDefinition> objectives, boolean economyEnabled)
        implements CustomPacketPayload {

    /**
     * The payload id ranks:sync_rank_definitions must be identical on server and client.
     */
    public static final Type<SyncRankDefinitionsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "sync_rank_definitions"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRankDefinitionsPacket> STREAM_CODEC =
            StreamCodec.of(
                (buf, val) -> val.write(buf),
                buf -> read(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Grades are written first, then objectives, then the flag. Each definition's decode must
     * consume exactly the bytes its encode wrote, or every value after it is read misaligned.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(grades.size());
        for (GradeDefinition grade : grades) {
            grade.encode(buf);
        }
        buf.writeInt(objectives.size());
        for (ObjectiveDefinition obj : objectives) {
            obj.encode(buf);
        }
        buf.writeBoolean(economyEnabled);
    }

    /**
     * Each list is rebuilt from its count. A count of 0 gives an empty ArrayList, and
     * economyEnabled is still read afterwards.
     */
    public static SyncRankDefinitionsPacket read(RegistryFriendlyByteBuf buf) {
        int gradeCount = buf.readInt();
        List<GradeDefinition> grades = new java.util.ArrayList<>();
        for (int i = 0; i < gradeCount; i++) {
            grades.add(GradeDefinition.decode(buf));
        }
        int objCount = buf.readInt();
        List<ObjectiveDefinition> objectives = new java.util.ArrayList<>();
        for (int i = 0; i < objCount; i++) {
            objectives.add(ObjectiveDefinition.decode(buf));
        }
        boolean economyEnabled = buf.readBoolean();
        return new SyncRankDefinitionsPacket(grades, objectives, economyEnabled);
    }

    /**
     * The three setters run on the client main thread and replace the stored grades, objectives
     * and economy flag with the values from this packet.
     */
    public static void handle(SyncRankDefinitionsPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientRankData.setGrades(msg.grades());
            ClientRankData.setObjectives(msg.objectives());
            ClientRankData.setEconomyEnabled(msg.economyEnabled());
        });
    }
}
