// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each absolute or relative to the source ("~", "~2"). */
public record WorldCoordinates(double x, boolean relativeX, double y, boolean relativeY, double z, boolean relativeZ)
        implements Coordinates {
    public static final SimpleCommandExceptionType ERROR_INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.m_81371_();
        return new Vec3(relativeX ? base.f_82479_ + x : x, relativeY ? base.f_82480_ + y : y, relativeZ ? base.f_82481_ + z : z);
    }

    /** Reads "x y z" where absolute values are whole numbers (block positions). */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_INCOMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                reader.setCursor(start);
                throw ERROR_INCOMPLETE.createWithContext(reader);
            }
            relative[i] = reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                // A ^ in the second or third coordinate fails here as a bad integer; Minecraft
                // reports that world and local coordinates cannot be mixed.
                values[i] = reader.readInt();
            }
        }
        return new WorldCoordinates(values[0], relative[0], values[1], relative[1], values[2], relative[2]);
    }
}
