/*
 * Carries one player's grade, VIP and staff ranks, reputation and cosmetic settings from the
 * server to clients. of() copies these values from a full profile. write and read encode every
 * field in one fixed order, with each color palette as a length-prefixed array of ints. handle
 * stores each value in ClientRankData under that player's UUID, then bumps the client data
 * version.
 */
package com.solvinix.network;

import com.solvinix.client.ClientRankData;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipTier;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet serveur → clients.
 * Diffuse le grade et les cosmétiques d'un joueur.
 */
public record SyncPlayerGradeBroadcastPacket(
    UUID playerUuid,
    int gradeIndex,
    int vipTierOrdinal,
    int staffRankOrdinal,
    boolean glow,
    boolean particles,
    String trailStyle,
    int auraColor,
    String gemStyle,
    String groundStyle,
    String emblem,
    boolean animatedName,
    boolean bodyAura,
    int[] animatedColors,
    int reputation,
    int[] trailColors,
    boolean trailRainbow,
    int[] groundColors,
    boolean groundRainbow,
    String bodyStyle,
    int[] bodyColors,
    boolean bodyRainbow,
    String killStyle,
    int[] killColors,
    boolean killRainbow,
    String actionStyle,
    int[] actionColors,
    boolean actionRainbow,
    int fxRate
) implements CustomPacketPayload {

    /**
     * Payload id under the "ranks" namespace; it must match on both sides.
     */
    public static final Type<SyncPlayerGradeBroadcastPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "sync_player_grade_broadcast"));

    /**
     * The codec delegates to write and read, which must agree field by field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerGradeBroadcastPacket> STREAM_CODEC =
            StreamCodec.of((buf, value) -> value.write(buf), buf -> read(buf));

    /** Construit le packet à partir d'un profil complet. */
    public static SyncPlayerGradeBroadcastPacket of(UUID uuid, PlayerRankData d) {
        // VIP tier and staff rank are sent as enum ordinals and mapped back with fromOrdinal on
        // the client, so reordering those enum constants changes what the numbers mean. Palettes
        // come from the profile's array accessors.
        return new SyncPlayerGradeBroadcastPacket(
                uuid,
                d.getGradeIndex(),
                d.getVipTier().ordinal(),
                d.getStaffRank().ordinal(),
                d.isGlowEnabled(),
                d.isParticlesEnabled(),
                d.getTrailStyle(),
                d.getAuraColor(),
                d.getGemStyle(),
                d.getGroundStyle(),
                d.getEmblem(),
                d.isAnimatedName(),
                d.isBodyAuraEnabled(),
                d.animatedNameColorsArray(),
                d.getValidatorReputation(),
                d.trailColorsArray(),
                d.isTrailRainbow(),
                d.groundColorsArray(),
                d.isGroundRainbow(),
                d.getBodyStyle(),
                d.bodyColorsArray(),
                d.isBodyRainbow(),
                d.getKillStyle(),
                d.killColorsArray(),
                d.isKillRainbow(),
                d.getActionStyle(),
                d.actionColorsArray(),
                d.isActionRainbow(),
                d.getFxRate()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Une palette est encodée en varint(longueur) suivi des couleurs en int 32 bits. */
    private static void writeColors(RegistryFriendlyByteBuf buf, int[] colors) {
        // The length goes first as a varint, then one 4-byte int per color: a two-color palette
        // takes 1 + 8 bytes. A null array throws NullPointerException when its length is read.
        buf.writeVarInt(colors.length);
        for (int c : colors) buf.writeInt(c);
    }

    private static int[] readColors(RegistryFriendlyByteBuf buf) {
        // The varint length read first sets the array size, and that many ints are then read.
        int[] colors = new int[buf.readVarInt()];
        for (int i = 0; i < colors.length; i++) colors[i] = buf.readInt();
        return colors;
    }

    /**
     * The order here is the wire format. The animated-name palette sits between bodyAura and
     * reputation, not beside the other palettes, and read follows exactly the same sequence.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(playerUuid);
        buf.writeInt(gradeIndex);
        buf.writeInt(vipTierOrdinal);
        buf.writeInt(staffRankOrdinal);
        buf.writeBoolean(glow);
        buf.writeBoolean(particles);
        buf.writeUtf(trailStyle);
        buf.writeInt(auraColor);
        buf.writeUtf(gemStyle);
        buf.writeUtf(groundStyle);
        buf.writeUtf(emblem);
        buf.writeBoolean(animatedName);
        buf.writeBoolean(bodyAura);
        writeColors(buf, animatedColors);
        buf.writeInt(reputation);
        writeColors(buf, trailColors);
        buf.writeBoolean(trailRainbow);
        writeColors(buf, groundColors);
        buf.writeBoolean(groundRainbow);
        buf.writeUtf(bodyStyle);
        writeColors(buf, bodyColors);
        buf.writeBoolean(bodyRainbow);
        buf.writeUtf(killStyle);
        writeColors(buf, killColors);
        buf.writeBoolean(killRainbow);
        buf.writeUtf(actionStyle);
        writeColors(buf, actionColors);
        buf.writeBoolean(actionRainbow);
        buf.writeInt(fxRate);
    }

    /**
     * Reads back in write's order. The local names are shorter than the record components, but
     * each one matches its position.
     */
    public static SyncPlayerGradeBroadcastPacket read(RegistryFriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        int gradeIndex = buf.readInt();
        int vip = buf.readInt();
        int staff = buf.readInt();
        boolean glow = buf.readBoolean();
        boolean particles = buf.readBoolean();
        String trail = buf.readUtf();
        int aura = buf.readInt();
        String gem = buf.readUtf();
        String ground = buf.readUtf();
        String emblem = buf.readUtf();
        boolean animName = buf.readBoolean();
        boolean bodyAura = buf.readBoolean();
        // This is the animated-name palette.
        int[] colors = readColors(buf);
        int reputation = buf.readInt();
        int[] trailColors = readColors(buf);
        boolean trailRainbow = buf.readBoolean();
        int[] groundColors = readColors(buf);
        boolean groundRainbow = buf.readBoolean();
        String bodyStyle = buf.readUtf();
        int[] bodyColors = readColors(buf);
        boolean bodyRainbow = buf.readBoolean();
        String killStyle = buf.readUtf();
        int[] killColors = readColors(buf);
        boolean killRainbow = buf.readBoolean();
        String actionStyle = buf.readUtf();
        int[] actionColors = readColors(buf);
        boolean actionRainbow = buf.readBoolean();
        int fxRate = buf.readInt();
        // Arguments follow the record component order, which differs from the read order only in
        // local names.
        return new SyncPlayerGradeBroadcastPacket(uuid, gradeIndex, vip, staff, glow, particles, trail, aura, gem, ground, emblem,
                animName, bodyAura, colors, reputation, trailColors, trailRainbow, groundColors, groundRainbow,
                bodyStyle, bodyColors, bodyRainbow, killStyle, killColors, killRainbow,
                actionStyle, actionColors, actionRainbow, fxRate);
    }

    /**
     * enqueueWork applies the update on the client's main thread.
     */
    public static void handle(final SyncPlayerGradeBroadcastPacket msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientRankData.setPlayerGrade(msg.playerUuid(), msg.gradeIndex());
            // Turns the ordinals back into VipTier and StaffRank with fromOrdinal.
            ClientRankData.setPlayerVipTier(msg.playerUuid(), VipTier.fromOrdinal(msg.vipTierOrdinal()));
            ClientRankData.setPlayerStaffRank(msg.playerUuid(), StaffRank.fromOrdinal(msg.staffRankOrdinal()));
            ClientRankData.setPlayerGlow(msg.playerUuid(), msg.glow());
            ClientRankData.setPlayerParticles(msg.playerUuid(), msg.particles());
            ClientRankData.setPlayerTrail(msg.playerUuid(), msg.trailStyle());
            ClientRankData.setPlayerAura(msg.playerUuid(), msg.auraColor());
            ClientRankData.setPlayerGem(msg.playerUuid(), msg.gemStyle());
            ClientRankData.setPlayerGround(msg.playerUuid(), msg.groundStyle());
            ClientRankData.setPlayerEmblem(msg.playerUuid(), msg.emblem());
            ClientRankData.setPlayerAnimatedName(msg.playerUuid(), msg.animatedName());
            ClientRankData.setPlayerBodyAura(msg.playerUuid(), msg.bodyAura());
            ClientRankData.setPlayerAnimatedColors(msg.playerUuid(), msg.animatedColors());
            ClientRankData.setPlayerReputation(msg.playerUuid(), msg.reputation());
            // Each palette is stored together with its rainbow flag.
            ClientRankData.setPlayerTrailPalette(msg.playerUuid(), msg.trailColors(), msg.trailRainbow());
            ClientRankData.setPlayerGroundPalette(msg.playerUuid(), msg.groundColors(), msg.groundRainbow());
            ClientRankData.setPlayerBody(msg.playerUuid(), msg.bodyStyle());
            ClientRankData.setPlayerBodyPalette(msg.playerUuid(), msg.bodyColors(), msg.bodyRainbow());
            ClientRankData.setPlayerKill(msg.playerUuid(), msg.killStyle());
            ClientRankData.setPlayerKillPalette(msg.playerUuid(), msg.killColors(), msg.killRainbow());
            ClientRankData.setPlayerAction(msg.playerUuid(), msg.actionStyle());
            ClientRankData.setPlayerActionPalette(msg.playerUuid(), msg.actionColors(), msg.actionRainbow());
            ClientRankData.setPlayerFxRate(msg.playerUuid(), msg.fxRate());
            // Runs after every setter, so the version changes once per packet, after all of this
            // player's fields are stored.
            ClientRankData.bumpVersion();
        });
    }

}
