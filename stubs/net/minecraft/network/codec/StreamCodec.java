// Stand-in for net.minecraft.network.codec.StreamCodec, the part the mod calls (see README: stubs/).
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Writes a value of V to a buffer B and reads it back. */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    /** Writes nothing and always reads back the given instance. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        // Encodes any value; Minecraft throws unless it equals the instance.
        return of((buf, value) -> { }, buf -> instance);
    }
}
