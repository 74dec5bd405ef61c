/*
 * Names the three kinds of report origin and ties each to a configured distance, which Report uses
 * as the half-width of its teleport search square. The string name is what report NBT stores and
 * what getByName matches.
 */
package garvorix.module.police.report;

import garvorix.GarvoRix;

import java.util.function.Supplier;

import net.minecraft.util.StringRepresentable;

public enum ReportSource implements StringRepresentable
{
    PLAYER("player", GarvoRix.CONFIG.PLAYER_REPORT_DISTANCE),
    NPC("npc", GarvoRix.CONFIG.NPC_REPORT_DISTANCE),
    BLOCK("block", GarvoRix.CONFIG.BLOCK_REPORT_DISTANCE);

    private final String name;
    private final Supplier<Integer> rangeSupplier;

    ReportSource(String name, Supplier<Integer> rangeSupplier)
    {
        this.name = name;
        this.rangeSupplier = rangeSupplier;
    }

    /**
     * Reads the config value on each call, so a changed setting applies to later teleports.
     */
    public int getTeleportRange()
    {
        return rangeSupplier.get();
    }

    /**
     * An unknown name maps to PLAYER instead of failing.
     */
    public static ReportSource getByName(String name)
    {
        for(ReportSource source : values())
        {
            if(name.equals(source.m_7912_()))
                return source;
        }
        return PLAYER;
    }

    @Override
    public String m_7912_()
    {
        return name;
    }
}
