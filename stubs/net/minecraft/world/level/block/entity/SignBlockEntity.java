// Stand-in for the host (Minecraft/Forge), not the real class.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's four lines of text. */
public class SignBlockEntity extends BlockEntity {
    /**
     * Unlike vanilla, no text colour or glowing flag is kept or saved, and loaded lines are not
     * resolved against the level.
     */
    private final Component[] messages = {TextComponent.f_131282_, TextComponent.f_131282_, TextComponent.f_131282_, TextComponent.f_131282_};

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SIGN, pos, state); }

    public Component getMessage(int line) { return messages[line]; }
    public void m_59732_(int line, Component message) { messages[line] = message; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (int i = 0; i < 4; i++) tag.m_128359_("Text" + (i + 1), Component.Serializer.m_130703_(messages[i]));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (int i = 0; i < 4; i++) {
            String json = tag.m_128461_("Text" + (i + 1));
            messages[i] = json.isEmpty() ? TextComponent.f_131282_ : Component.Serializer.m_130701_(json);
        }
    }
}
