// Stand-in for DataFixerUpper (com.mojang.serialization): reads a value from the named fields of a map.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface MapCodec<A> {
    A decode(Map<String, ?> input);

    /** A codec with no fields that always gives the value. */
    static <A> MapCodec<A> unit(A value) {
        return input -> value;
    }

    /** This field of a record type O, which the getter reads from a record. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
