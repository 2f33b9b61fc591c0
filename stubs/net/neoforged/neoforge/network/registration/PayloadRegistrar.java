// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Keeps each payload type's codec and its handler for each direction it may travel. */
public class PayloadRegistrar {

    /** One registered payload type: a null handler means it may not travel that way. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> clientHandler,
            IPayloadHandler<T> serverHandler,
            String version) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();

    private final String version;

    /** host: made by RegisterPayloadHandlersEvent. */
    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version);
    }

    /** Server to client. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // The version is stored but never compared; NeoForge checks it against the other side's
        // when a connection is set up.
        return add(new Registration<>(type, codec, handler, null, version));
    }

    /** Client to server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, null, handler, version));
    }

    /** Both ways, with the same handler on each side. */
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, handler, version));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        if (REGISTRATIONS.putIfAbsent(registration.type(), registration) != null) {
            throw new IllegalStateException("Payload type " + registration.type().id() + " registered twice");
        }
        return this;
    }

    /** host: the registration of a payload type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> registration(CustomPacketPayload.Type<T> type) {
        return (Registration<T>) REGISTRATIONS.get(type);
    }

    /** host: forgets every registration (a new RegisterPayloadHandlersEvent starts empty). */
    public static void clearRegistrations() {
        REGISTRATIONS.clear();
    }
}
