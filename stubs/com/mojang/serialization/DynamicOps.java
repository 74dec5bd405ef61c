// Stand-in for DataFixerUpper, not the real class.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            // Integer.MIN_VALUE marks a non-number element here, so a list that really holds that
            // value fails in this stub. DataFixerUpper checks each element's number result and
            // accepts it.
            int[] out = s.mapToInt(e -> getNumberValue(e).result().map(Number::intValue).orElse(Integer.MIN_VALUE)).toArray();
            for (int v : out) if (v == Integer.MIN_VALUE) return DataResult.error("Some elements are not ints: " + input);
            return DataResult.success(IntStream.of(out));
        });
    }
}
