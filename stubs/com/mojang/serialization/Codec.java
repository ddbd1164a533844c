// Stand-in for DataFixerUpper (com.mojang.serialization): reads a value from its plain form (maps, lists, strings, numbers, booleans).
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Boolean> BOOL = input -> {
        if (!(input instanceof Boolean value)) {
            throw new IllegalArgumentException("Not a boolean: " + input);
        }
        return value;
    };

    A decode(Object input);

    /** This codec as the value of one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return input -> {
            // Throws where DataFixerUpper returns an error result.
            if (!input.containsKey(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + input);
            }
            return decode(input.get(name));
        };
    }
}
