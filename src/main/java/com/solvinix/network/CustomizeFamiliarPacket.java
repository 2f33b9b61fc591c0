package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.FamiliarStyle;
import com.solvinix.data.Familiars;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.VipPerks;
import com.solvinix.data.VipTier;
import com.solvinix.entity.FamiliarManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le joueur edite l'apparence de SON compagnon (teinte / taille / effet /
 * blocs / nom). Server-side re-valide qu'il a bien debloque ce
 * familier, que le tier VIP couvre l'option, puis persiste dans
 * {@link PlayerRankData#mutableFamiliarStyle(String)} puis force un
 * refresh du familier pour appliquer immediatement.
 */
public record CustomizeFamiliarPacket(String familiarId, String field, String value)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CustomizeFamiliarPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "customize_familiar"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CustomizeFamiliarPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, val) -> {
                        buf.writeUtf(val.familiarId());
                        buf.writeUtf(val.field());
                        buf.writeUtf(val.value());
                    },
                    buf -> new CustomizeFamiliarPacket(buf.readUtf(), buf.readUtf(), buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Runs the customization on the server thread. Every rejection returns before the refresh and
     * sync at the end, so a refused request changes nothing on the client.
     */
    public static void handle(CustomizeFamiliarPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            PlayerRankData data = Ranks.getDatabase().get(player.getUUID());
            if (data == null) return;

            // Le familier doit etre debloque par le joueur. Sinon = pas
            // autorise a customiser une autre espece.
            if (!Familiars.exists(msg.familiarId())) return;
            // Ownership check: the id must be in the player's unlocked list, not just a known
            // familiar, so a player cannot style a species they do not have.
            boolean unlocked = FamiliarManager.unlocked(data).stream()
                    .anyMatch(f -> f.id().equals(msg.familiarId()));
            if (!unlocked) return;

            VipTier vip = data.getVipTier();
            // Fetched before the field is validated. Whatever this call does for a first-time
            // familiar happens even if the request is rejected below.
            FamiliarStyle style = data.mutableFamiliarStyle(msg.familiarId());

            switch (msg.field()) {
                case "tint" -> {
                    // value = RGB packed int en string, negatif pour reset.
                    int rgb;
                    try { rgb = Integer.parseInt(msg.value()); }
                    catch (NumberFormatException e) { return; }
                    // Any negative value resets the tint to -1 and skips the VIP check, so
                    // clearing a tint is always allowed.
                    if (rgb < 0) { style.tint = -1; break; }
                    // Validation : la teinte doit etre connue de
                    // Familiars (sinon = injection d'un RGB arbitraire) ET
                    // le tier vip du joueur doit couvrir la teinte.
                    Familiars.Tint t = Familiars.tintByColor(rgb);
                    // Only colours that resolve to a known Tint are accepted. An arbitrary packed
                    // RGB value is dropped without feedback.
                    if (t == null) return;
                    if (!VipPerks.meetsVipRequirement(vip, t.requiresVipTier())) {
                        denyVip(player); return;
                    }
                    style.tint = rgb;
                }
                case "scale" -> {
                    Familiars.Size sz = Familiars.sizeById(msg.value());
                    // sizeById does not signal an unknown id with null here. The returned id is
                    // compared to the request so an unknown value is rejected instead of applying
                    // that fallback size.
                    if (!sz.id().equals(msg.value())) return; // id inconnu
                    if (!VipPerks.meetsVipRequirement(vip, sz.requiresVipTier())) {
                        denyVip(player); return;
                    }
                    // The multiplier is stored, not the size id.
                    style.scale = sz.mult();
                }
                case "effect" -> {
                    // Existence is checked first, so effectById is only reached with a known id.
                    if (!Familiars.effectExists(msg.value())) return;
                    Familiars.Effect ef = Familiars.effectById(msg.value());
                    if (!VipPerks.meetsVipRequirement(vip, ef.requiresVipTier())) {
                        denyVip(player); return;
                    }
                    style.effect = ef.id();
                }
                case "block", "block2" -> {
                    // value = "" pour effacer, sinon id d'un bloc connu.
                    String v = msg.value();
                    // An empty value clears the slot without a VIP check. The break still reaches
                    // the refresh and sync below.
                    if (v.isEmpty()) {
                        // The two slots share validation. Only the target field differs.
                        if (msg.field().equals("block")) style.block = "";
                        else style.block2 = "";
                        break;
                    }
                    Familiars.BlockChoice bc = Familiars.blockById(v);
                    if (bc == null) return;
                    if (!VipPerks.meetsVipRequirement(vip, bc.requiresVipTier())) {
                        denyVip(player); return;
                    }
                    if (msg.field().equals("block")) style.block = bc.id();
                    else style.block2 = bc.id();
                }
                case "name" -> {
                    // Nom nettoye par Familiars.sanitizeName.
                    style.name = Familiars.sanitizeName(msg.value());
                }
                // Unknown fields return, so no refresh or sync is sent.
                default -> { return; /* field invalide, ignore */ }
            }

            // Applique immediatement puis resynchronise le client.
            FamiliarManager.refresh(player);
            PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));
        });
    }

    /**
     * Feedback is sent only for VIP refusals. Malformed values are dropped silently.
     */
    private static void denyVip(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("Cette option est reservee aux membres VIP.")
                .withStyle(ChatFormatting.GOLD));
    }
}
