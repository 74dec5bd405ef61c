// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();

    enum Default implements TooltipFlag {
        NORMAL(false), ADVANCED(true);

        private final boolean advanced;

        Default(boolean advanced) { this.advanced = advanced; }

        @Override
        public boolean isAdvanced() { return advanced; }
    }
}
