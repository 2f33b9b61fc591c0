/*
 * Applies one cosmetic preference sent by a client to that player's stored rank data, on the
 * server thread. The kind string picks a branch, and value is read differently per branch: a style
 * id, "none", a colour id, the markers "__aura__" and "__rgb__", or "on" versus anything else for
 * flags. Each branch checks the request against the player's phase from Ranks.cosmeticPhase, and
 * some styles also go through Cosmetics.canSelect with a per-item unlock. Only accepted changes
 * reach Ranks.onCosmeticChanged.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.Cosmetics;
import com.solvinix.data.PlayerRankData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Change une preference de cosmetique du joueur ; {@code kind} designe la preference
 * et {@code value} la nouvelle valeur.
 */
public record SetCosmeticPacket(String kind, String value) implements CustomPacketPayload {

    public static final Type<SetCosmeticPacket> TYPE=
            new Type<>(ResourceLocation.fromNamespaceAndPath("ranks","set_cosmetic"));

    /**
     * The codec delegates to write and read, which must keep the same field order: kind first,
     * then value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf,SetCosmeticPacket> STREAM_CODEC=
            StreamCodec.of(
                (buf,val) -> val.write(buf),
                SetCosmeticPacket::read
            );

    @Override
    public Type<? extends CustomPacketPayload> type(){ return TYPE; }

    public void write(RegistryFriendlyByteBuf buf){
        buf.writeUtf(kind); buf.writeUtf(value);
    }
    public static SetCosmeticPacket read(RegistryFriendlyByteBuf buf){
        return new SetCosmeticPacket(buf.readUtf(),buf.readUtf());
    }

    public static void handle(SetCosmeticPacket msg, IPayloadContext ctx){
        ctx.enqueueWork(() -> {
            ServerPlayer       player=(ServerPlayer)ctx.player();
            // A player with no stored profile is ignored outright.
            PlayerRankData     data  =Ranks.getDatabase().get(player.getUUID());
            if(data==null) return;

            // The phase is computed once and compared with each item's own phase, where item phase
            // must not exceed it; for example, a gem of phase 3 is refused for a player at phase
            // 2.
            int phase=Ranks.cosmeticPhase(data);

            // Inside this switch, break only leaves the switch and still reaches
            // Ranks.onCosmeticChanged. A return exits the queued task, so a rejected or unknown
            // request changes nothing and triggers no update.
            switch(msg.kind()){
                case "gem" -> {
                    Cosmetics.GemStyle g=Cosmetics.gemById(msg.value());
                    if(g==null||g.phase()>phase) return;
                    data.setGemStyle(msg.value());
                }
                case "emblem" -> {
                    // "none" is accepted before the lookup, so clearing the emblem needs neither a
                    // catalogue entry nor a phase.
                    if(msg.value().equals("none")){ data.setEmblem("none"); break; }
                    Cosmetics.Emblem em=Cosmetics.emblemById(msg.value());
                    if(em==null||em.phase()>phase) return;
                    data.setEmblem(msg.value());
                }
                case "trail" -> {
                    String v=msg.value();
                    // "none" and "auto" are stored without any check. Other ids must exist and
                    // pass canSelect, which receives the player's unlock for the key "trail:<id>"
                    // alongside the two phases.
                    if(!v.equals("none") && !v.equals("auto")){
                        Cosmetics.Trail t=Cosmetics.trailById(v);
                        if(t==null||!Cosmetics.canSelect(t.phase(),phase,data.hasCosmeticUnlock("trail:"+v))) return;
                    }
                    data.setTrailStyle(v);
                }
                case "trailcolor" -> {
                    String v=msg.value();
                    // The colour kinds share one pattern. "__aura__" empties the colour set and
                    // turns rainbow off, and "__rgb__" flips rainbow. Any other value must be an
                    // aura colour within the phase; it is toggled in or out of the set and forces
                    // rainbow off. For example, with rainbow on, picking a colour adds it and
                    // stops rainbow, and picking it again removes it.
                    if(v.equals("__aura__")){ data.clearTrailColors(); data.setTrailRainbow(false); break; }
                    if(v.equals("__rgb__")){ data.setTrailRainbow(!data.isTrailRainbow()); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(v);
                    if(aura==null||aura.phase()>phase) return;
                    data.toggleTrailColor(aura.color()); data.setTrailRainbow(false);
                }
                case "ground" -> {
                    if(msg.value().equals("none")){ data.setGroundStyle("none"); break; }
                    Cosmetics.Ground gr=Cosmetics.groundById(msg.value());
                    if(gr==null||!Cosmetics.canSelect(gr.phase(),phase,data.hasCosmeticUnlock("ground:"+msg.value()))) return;
                    data.setGroundStyle(msg.value());
                }
                case "groundcolor" -> {
                    String v=msg.value();
                    if(v.equals("__aura__")){ data.clearGroundColors(); data.setGroundRainbow(false); break; }
                    if(v.equals("__rgb__")){ data.setGroundRainbow(!data.isGroundRainbow()); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(v);
                    if(aura==null||aura.phase()>phase) return;
                    data.toggleGroundColor(aura.color()); data.setGroundRainbow(false);
                }
                case "body" -> {
                    if(msg.value().equals("none")){ data.setBodyStyle("none"); break; }
                    Cosmetics.Body bd=Cosmetics.bodyById(msg.value());
                    if(bd==null||!Cosmetics.canSelect(bd.phase(),phase,data.hasCosmeticUnlock("body:"+msg.value()))) return;
                    data.setBodyStyle(msg.value());
                }
                case "bodycolor" -> {
                    String v=msg.value();
                    if(v.equals("__aura__")){ data.clearBodyColors(); data.setBodyRainbow(false); break; }
                    if(v.equals("__rgb__")){ data.setBodyRainbow(!data.isBodyRainbow()); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(v);
                    if(aura==null||aura.phase()>phase) return;
                    data.toggleBodyColor(aura.color()); data.setBodyRainbow(false);
                }
                case "kill" -> {
                    Cosmetics.Kill kl=Cosmetics.killById(msg.value());
                    // A kill entry whose id is "none" skips canSelect and is accepted whenever the
                    // lookup finds it. Every other id needs canSelect to pass with its "kill:<id>"
                    // unlock.
                    if(kl==null||(!kl.id().equals("none") && !Cosmetics.canSelect(kl.phase(),phase,data.hasCosmeticUnlock("kill:"+msg.value())))) return;
                    data.setKillStyle(msg.value());
                }
                case "killcolor" -> {
                    String v=msg.value();
                    if(v.equals("__aura__")){ data.clearKillColors(); data.setKillRainbow(false); break; }
                    if(v.equals("__rgb__")){ data.setKillRainbow(!data.isKillRainbow()); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(v);
                    if(aura==null||aura.phase()>phase) return;
                    data.toggleKillColor(aura.color()); data.setKillRainbow(false);
                }
                case "action" -> {
                    Cosmetics.Action ac=Cosmetics.actionById(msg.value());
                    if(ac==null||!Cosmetics.canSelect(ac.phase(),phase,data.hasCosmeticUnlock("action:"+msg.value()))) return;
                    data.setActionStyle(msg.value());
                }
                case "actioncolor" -> {
                    String v=msg.value();
                    if(v.equals("__aura__")){ data.clearActionColors(); data.setActionRainbow(false); break; }
                    if(v.equals("__rgb__")){ data.setActionRainbow(!data.isActionRainbow()); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(v);
                    if(aura==null||aura.phase()>phase) return;
                    data.toggleActionColor(aura.color()); data.setActionRainbow(false);
                }
                case "fxrate" -> {
                    // Any parsable integer is handed to setFxRate unchanged; text that is not a
                    // number ends the task without notifying.
                    try{ data.setFxRate(Integer.parseInt(msg.value())); }
                    catch(NumberFormatException ignored){ return; }
                }
                case "aura" -> {
                    // "grade" stores -1 in place of a colour, bypassing the catalogue and phase
                    // checks.
                    if(msg.value().equals("grade")){ data.setAuraColor(-1); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(msg.value());
                    if(aura==null||aura.phase()>phase) return;
                    data.setAuraColor(aura.color());
                }
                // Any value other than "on" switches the flag off.
                case "glow" -> data.setGlowEnabled(msg.value().equals("on"));
                case "particles" -> data.setParticlesEnabled(msg.value().equals("on"));
                case "animname" -> {
                    boolean on=msg.value().equals("on");
                    // Turning the animated name off is allowed at any phase; turning it on
                    // requires phase 8 or more.
                    if(on && phase<8) return;
                    data.setAnimatedName(on);
                }
                case "animcolor" -> {
                    // The phase gate covers this whole branch, and the chosen aura's own phase is
                    // not compared. "__rgb__" clears the chosen colours instead of toggling a
                    // flag.
                    if(phase<8) return;
                    String v=msg.value();
                    if(v.equals("__rgb__")){ data.clearAnimatedNameColors(); break; }
                    Cosmetics.AuraColor aura=Cosmetics.auraById(v);
                    if(aura==null) return;
                    data.toggleAnimatedNameColor(aura.color());
                }
                case "bodyaura" -> {
                    boolean on=msg.value().equals("on");
                    // Same gate as the animated name, but the threshold for the body aura is phase
                    // 5.
                    if(on && phase<5) return;
                    data.setBodyAuraEnabled(on);
                }
                default -> { return; }
            }
            // Reached only after a branch accepted the change; rejected or unknown requests
            // returned earlier.
            Ranks.onCosmeticChanged(player);
        });
    }
}
