/*
 * Registers every custom network payload of the mod with NeoForge from one static handler, which
 * the mod event bus calls during loading when RegisterPayloadHandlersEvent fires. Each
 * registration links three things: a payload's Type id, the StreamCodec that turns the payload
 * into bytes and back, and the static handle method that runs when a copy arrives. Payloads the
 * server sends are registered with playToClient, and those the client sends with playToServer.
 * Each type is therefore accepted only during the play phase and only in its own direction. A
 * payload type not registered with NeoForge cannot be sent or received at all.
 */
package com.solvinix.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribes to the mod-event bus to register networking channels + payload handlers.
 * Packets implement {@link net.minecraft.network.protocol.common.custom.CustomPacketPayload}
 * with a registered Type and codec; handler registration happens via
 * {@link RegisterPayloadHandlersEvent} fired on the mod bus during mod loading.
 */
@EventBusSubscriber(modid = "ranks", bus = EventBusSubscriber.Bus.MOD)
public class RanksNetwork {

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The namespace "ranks" matches the namespace of the payload ids, for example
        // "ranks:ranks_top_response" in RanksTopResponsePacket. The version string "1" is compared
        // between client and server when they connect. It has to be raised whenever any payload's
        // byte layout changes, such as a new field added to RanksTopResponsePacket.write and read.
        // Otherwise a client with the old layout would read the new bytes in the wrong order.
        PayloadRegistrar registrar = event.registrar("ranks").versioned("1");

        // Server -> Client
        registrar.playToClient(
                SyncPlayerRankPacket.TYPE,
                SyncPlayerRankPacket.STREAM_CODEC,
                (pkt, ctx) -> SyncPlayerRankPacket.handle(pkt, ctx)
        );
        // The receiver uses the Type id sent with each payload to pick this STREAM_CODEC for
        // decoding. It then passes the decoded payload and the connection's IPayloadContext to the
        // handler.
        registrar.playToClient(
                SyncRankDefinitionsPacket.TYPE,
                SyncRankDefinitionsPacket.STREAM_CODEC,
                (pkt, ctx) -> SyncRankDefinitionsPacket.handle(pkt, ctx)
        );
        // Each lambda forwards both of its arguments unchanged, so it behaves like a method
        // reference. The target handle method must therefore accept the payload type and an
        // IPayloadContext.
        registrar.playToClient(
                OpenRankScreenPacket.TYPE,
                OpenRankScreenPacket.STREAM_CODEC,
                (pkt, ctx) -> OpenRankScreenPacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                OpenAdminObjectivesPacket.TYPE,
                OpenAdminObjectivesPacket.STREAM_CODEC,
                (pkt, ctx) -> OpenAdminObjectivesPacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                OpenManageObjectivesPacket.TYPE,
                OpenManageObjectivesPacket.STREAM_CODEC,
                (pkt, ctx) -> OpenManageObjectivesPacket.handle(pkt, ctx)
        );
        // Play-phase registrations take codecs over RegistryFriendlyByteBuf, the registry-aware
        // buffer type. A payload codec written for a plain byte buffer type must still accept this
        // buffer type to be registered here.
        registrar.playToClient(
                SyncPlayerGradeBroadcastPacket.TYPE,
                SyncPlayerGradeBroadcastPacket.STREAM_CODEC,
                (pkt, ctx) -> SyncPlayerGradeBroadcastPacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                FxBurstPacket.TYPE,
                FxBurstPacket.STREAM_CODEC,
                (pkt, ctx) -> FxBurstPacket.handle(pkt, ctx)
        );
        // The fully qualified names here and the simple names elsewhere point to the same classes.
        // This class sits in com.solvinix.network, the same package as the payloads, so both forms
        // resolve identically without imports.
        registrar.playToClient(
                com.solvinix.network.EventZonePacket.TYPE,
                com.solvinix.network.EventZonePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EventZonePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.MonumentsSyncPacket.TYPE,
                com.solvinix.network.MonumentsSyncPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.MonumentsSyncPacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.EligibleTargetsResponsePacket.TYPE,
                com.solvinix.network.EligibleTargetsResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EligibleTargetsResponsePacket.handle(pkt, ctx)
        );
        // RanksTopResponsePacket is built for one viewer by its buildFor method. Its handler
        // passes the decoded lists to the client's rank data on the client's main thread through
        // ctx.enqueueWork. Handlers that touch game or screen state can follow the same pattern.
        registrar.playToClient(
                com.solvinix.network.RanksTopResponsePacket.TYPE,
                com.solvinix.network.RanksTopResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RanksTopResponsePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.SyncValidationInfoPacket.TYPE,
                com.solvinix.network.SyncValidationInfoPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.SyncValidationInfoPacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.WarpsListResponsePacket.TYPE,
                com.solvinix.network.WarpsListResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.WarpsListResponsePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.WarpImageResponsePacket.TYPE,
                com.solvinix.network.WarpImageResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.WarpImageResponsePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.EventsListResponsePacket.TYPE,
                com.solvinix.network.EventsListResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EventsListResponsePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.EventImageResponsePacket.TYPE,
                com.solvinix.network.EventImageResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EventImageResponsePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.RallyCoursesResponsePacket.TYPE,
                com.solvinix.network.RallyCoursesResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RallyCoursesResponsePacket.handle(pkt, ctx)
        );
        registrar.playToClient(
                com.solvinix.network.InspectResponsePacket.TYPE,
                com.solvinix.network.InspectResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.InspectResponsePacket.handle(pkt, ctx)
        );
        // Only the server-to-client direction is registered for this type. Sending it from the
        // client is therefore refused, even if the client holds the codec.
        registrar.playToClient(
                com.solvinix.network.DeathDetailPacket.TYPE,
                com.solvinix.network.DeathDetailPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.DeathDetailPacket.handle(pkt, ctx)
        );

        // Client -> Server
        registrar.playToServer(
                RequestRankInfoPacket.TYPE,
                RequestRankInfoPacket.STREAM_CODEC,
                (pkt, ctx) -> RequestRankInfoPacket.handle(pkt, ctx)
        );
        // Handlers registered with playToServer run on the server for packets a client sends. The
        // IPayloadContext gives them the sending player, which is the only player they can tie the
        // request to.
        registrar.playToServer(
                com.solvinix.network.RequestDeathDetailPacket.TYPE,
                com.solvinix.network.RequestDeathDetailPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestDeathDetailPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RefundDeathPacket.TYPE,
                com.solvinix.network.RefundDeathPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RefundDeathPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                ToggleObjectivePacket.TYPE,
                ToggleObjectivePacket.STREAM_CODEC,
                (pkt, ctx) -> ToggleObjectivePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                AddObjectivePacket.TYPE,
                AddObjectivePacket.STREAM_CODEC,
                (pkt, ctx) -> AddObjectivePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                RemoveObjectivePacket.TYPE,
                RemoveObjectivePacket.STREAM_CODEC,
                (pkt, ctx) -> RemoveObjectivePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                RequestEligibleTargetsPacket.TYPE,
                RequestEligibleTargetsPacket.STREAM_CODEC,
                (pkt, ctx) -> RequestEligibleTargetsPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.PeerValidatePacket.TYPE,
                com.solvinix.network.PeerValidatePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.PeerValidatePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.SetCosmeticPacket.TYPE,
                com.solvinix.network.SetCosmeticPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.SetCosmeticPacket.handle(pkt, ctx)
        );
        // Every id registered here must be distinct. The id alone decides which codec and handler
        // a received packet goes to.
        registrar.playToServer(
                com.solvinix.network.RequestRanksTopPacket.TYPE,
                com.solvinix.network.RequestRanksTopPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestRanksTopPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestVerificationPacket.TYPE,
                com.solvinix.network.RequestVerificationPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestVerificationPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.LikePlayerPacket.TYPE,
                com.solvinix.network.LikePlayerPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.LikePlayerPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.SetFamiliarPacket.TYPE,
                com.solvinix.network.SetFamiliarPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.SetFamiliarPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.CustomizeFamiliarPacket.TYPE,
                com.solvinix.network.CustomizeFamiliarPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.CustomizeFamiliarPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestWarpsPacket.TYPE,
                com.solvinix.network.RequestWarpsPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestWarpsPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.CreateWarpPacket.TYPE,
                com.solvinix.network.CreateWarpPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.CreateWarpPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.DeleteWarpPacket.TYPE,
                com.solvinix.network.DeleteWarpPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.DeleteWarpPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.VisitWarpPacket.TYPE,
                com.solvinix.network.VisitWarpPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.VisitWarpPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.LikeWarpPacket.TYPE,
                com.solvinix.network.LikeWarpPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.LikeWarpPacket.handle(pkt, ctx)
        );
        // Codecs for client-to-server payloads decode bytes supplied by the client. Any limits on
        // sizes or counts have to come from the payload's own codec or handler, because
        // registration adds none.
        registrar.playToServer(
                com.solvinix.network.UploadWarpPhotoPacket.TYPE,
                com.solvinix.network.UploadWarpPhotoPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.UploadWarpPhotoPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestWarpImagePacket.TYPE,
                com.solvinix.network.RequestWarpImagePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestWarpImagePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.PinWarpPacket.TYPE,
                com.solvinix.network.PinWarpPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.PinWarpPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.EditWarpPacket.TYPE,
                com.solvinix.network.EditWarpPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EditWarpPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestEventsPacket.TYPE,
                com.solvinix.network.RequestEventsPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestEventsPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.VisitEventPacket.TYPE,
                com.solvinix.network.VisitEventPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.VisitEventPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.CreateEventPacket.TYPE,
                com.solvinix.network.CreateEventPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.CreateEventPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.UploadEventPhotoPacket.TYPE,
                com.solvinix.network.UploadEventPhotoPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.UploadEventPhotoPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestEventImagePacket.TYPE,
                com.solvinix.network.RequestEventImagePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestEventImagePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.DeleteEventPacket.TYPE,
                com.solvinix.network.DeleteEventPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.DeleteEventPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.ForceHappeningPacket.TYPE,
                com.solvinix.network.ForceHappeningPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.ForceHappeningPacket.handle(pkt, ctx)
        );
        // Registration order inside this method does not change which handler a packet reaches.
        // Routing goes by id, so new entries can be added in any position.
        registrar.playToServer(
                com.solvinix.network.EventVotePacket.TYPE,
                com.solvinix.network.EventVotePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EventVotePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestRallyCoursesPacket.TYPE,
                com.solvinix.network.RequestRallyCoursesPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestRallyCoursesPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.EditRallyCoursePacket.TYPE,
                com.solvinix.network.EditRallyCoursePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.EditRallyCoursePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.StartRallyPacket.TYPE,
                com.solvinix.network.StartRallyPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.StartRallyPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestInspectPacket.TYPE,
                com.solvinix.network.RequestInspectPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestInspectPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.InspectActionPacket.TYPE,
                com.solvinix.network.InspectActionPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.InspectActionPacket.handle(pkt, ctx)
        );
        // Staff panel + journal: request/response pairs.
        registrar.playToClient(
                com.solvinix.network.StaffPanelResponsePacket.TYPE,
                com.solvinix.network.StaffPanelResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.StaffPanelResponsePacket.handle(pkt, ctx)
        );
        // In this block, calls in both directions are mixed and grouped by feature. A payload's
        // direction comes only from whether playToClient or playToServer is called, not from where
        // the call appears.
        registrar.playToClient(
                com.solvinix.network.JournalResponsePacket.TYPE,
                com.solvinix.network.JournalResponsePacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.JournalResponsePacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestStaffPanelPacket.TYPE,
                com.solvinix.network.RequestStaffPanelPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestStaffPanelPacket.handle(pkt, ctx)
        );
        registrar.playToServer(
                com.solvinix.network.RequestJournalPacket.TYPE,
                com.solvinix.network.RequestJournalPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.RequestJournalPacket.handle(pkt, ctx)
        );
        // A new payload needs its own Type, a STREAM_CODEC and a static handle method, plus a call
        // in this method. It may also need the version string above raised if it changes what
        // older clients understand.
        registrar.playToServer(
                com.solvinix.network.StaffActionPacket.TYPE,
                com.solvinix.network.StaffActionPacket.STREAM_CODEC,
                (pkt, ctx) -> com.solvinix.network.StaffActionPacket.handle(pkt, ctx)
        );
    }
}
