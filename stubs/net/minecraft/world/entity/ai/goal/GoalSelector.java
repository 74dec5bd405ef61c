// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

// Runs the goals a mob holds: stops those that can no longer continue, starts usable ones whose
// flags no running goal of the same or a higher priority (lower number) holds, then ticks the running ones.
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.m_8045_()) {
                e.running = false;
                e.goal.m_8041_();
            }
        }
        for (Entry e : goals) {
            if (!e.running && free(e) && e.goal.m_8036_()) {
                for (Entry other : goals) {
                    if (other.running && other.priority > e.priority && overlaps(e, other) && other.goal.m_6767_()) {
                        other.running = false;
                        other.goal.m_8041_();
                    }
                }
                e.running = true;
                e.goal.m_8056_();
            }
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }

    private boolean free(Entry e) {
        for (Entry other : goals) if (other.running && other != e && overlaps(e, other) && (other.priority <= e.priority || !other.goal.m_6767_())) return false;
        return true;
    }

    private static boolean overlaps(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
