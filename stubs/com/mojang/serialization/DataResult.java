// Stand-in for DataFixerUpper, not the real class.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    private final Optional<R> result;
    private final String error;

    private DataResult(Optional<R> result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(Optional.ofNullable(result), null); }

    public static <R> DataResult<R> error(String message) { return new DataResult<>(Optional.empty(), message); }

    public static <R> DataResult<R> error(String message, R partial) { return new DataResult<>(Optional.ofNullable(partial), message); }

    public Optional<R> result() { return error == null ? result : Optional.empty(); }

    public Optional<PartialResult<R>> error() { return error == null ? Optional.empty() : Optional.of(new PartialResult<>(error, result)); }

    public Either<R, PartialResult<R>> get() { return error == null ? Either.left(result.orElse(null)) : Either.right(new PartialResult<>(error, result)); }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return result;
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) return result.orElse(null);
        onError.accept(error);
        if (allowPartial && result.isPresent()) return result.get();
        throw new RuntimeException(error);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new DataResult<>(result.map(f), error); }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (result.isEmpty()) return new DataResult<>(Optional.empty(), error);
        DataResult<T> next = f.apply(result.get());
        return error == null ? next : new DataResult<>(next.result, next.error == null ? error : error + "; " + next.error);
    }

    public DataResult<R> mapError(UnaryOperator<String> f) { return error == null ? this : new DataResult<>(result, f.apply(error)); }

    @Override public String toString() { return error == null ? "DataResult.Success[" + result.orElse(null) + "]" : "DataResult.Error['" + error + "'" + result.map(r -> ": " + r).orElse("") + "]"; }

    public record PartialResult<R>(String message, Optional<R> partialResult) {}
}
