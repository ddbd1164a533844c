// Stand-in for DataFixerUpper (com.mojang.datafixers): groups of record fields, applied to a constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    private Products() {
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        /** A record builder that decodes the three fields and passes them to the function. */
        public <R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> function) {
            return RecordCodecBuilder.whole(input -> function.apply(t1.codec().decode(input), t2.codec().decode(input), t3.codec().decode(input)));
        }
    }
}
