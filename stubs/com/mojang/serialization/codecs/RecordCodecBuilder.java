// Stand-in for DataFixerUpper (com.mojang.serialization): builds the map codec of a record type O from codecs of its fields.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;

/** One field F of the record type O: its codec and its getter (none for a whole record). */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    /** A builder that makes a whole record from the decoded fields. */
    public static <O, F> RecordCodecBuilder<O, F> whole(MapCodec<F> codec) {
        return new RecordCodecBuilder<>(null, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    public Function<O, F> getter() {
        return getter;
    }

    public MapCodec<F> codec() {
        return codec;
    }

    /** Groups the fields of a record type O. */
    public static final class Instance<O> {
        private Instance() {
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }
    }
}
