// Stand-in for brigadier, not the real class.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The texts that may replace the input from {@code start} on, sorted. */
public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = list.stream().distinct().sorted().toList();
    }

    public int getStart() { return start; }

    public List<String> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(0, List.of()));
    }

    @Override
    public String toString() { return "Suggestions" + list; }
}
