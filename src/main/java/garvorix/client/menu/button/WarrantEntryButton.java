/*
 * Draws one row of a warrant list: a head icon, the player name and a capitalised status line,
 * with an info button and a remove button drawn over the row. setWarrant fills the row from a
 * Warrant and clear empties it. Mouse hover is handed to the two child buttons and scroll input is
 * handed to the shared ScrollButton. getIndex reports the player UUID of the last warrant given,
 * and the list uses it to tell rows apart.
 */
package garvorix.client.menu.button;

import com.mojang.blaze3d.vertex.PoseStack;

import garvorix.client.menu.RadioScreen;
import garvorix.module.police.warrant.Warrant;
import garvorix.module.police.warrant.WarrantStatus;
import garvorix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The texture region starts at (0, 0) of RadioScreen.TEXTURE_WIDGETS with a HEIGHT step.
 * useOffsetV returns false, so the row keeps that one image.
 */
public class WarrantEntryButton extends DBImageButton {
	public static final int WIDTH = 132;
	public static final int HEIGHT = 30;

	protected final Screen parent;
	protected final RadioInfoButton infoButton;
	protected final Button removeButton;
	protected final ScrollButton scrollButton;

	protected UUID index;
	protected Component subtext;
	protected ItemStack icon;

	public WarrantEntryButton(Screen parentScreen, int x, int y, OnTooltip onTooltip, Component title, RadioInfoButton infoButton, Button removeButton, ScrollButton scrollButton) {
		super(x, y, WIDTH, HEIGHT, 0, 0, HEIGHT, RadioScreen.TEXTURE_WIDGETS, 256, 256, button -> {}, onTooltip, title);

		this.parent = parentScreen;
		this.infoButton = infoButton;
		this.removeButton = removeButton;
		this.scrollButton = scrollButton;

		this.subtext = TextComponent.f_131282_;
		this.icon = ItemStack.f_41583_;
	}

	@Override
	protected void preRenderButton(PoseStack poseStack, int mouseX, int mouseZ, float partialTicks) {
		// f_93622_ stays true only if it was already true and neither child button's m_198029_
		// returns true. This way the row gives way to the info and remove buttons laid over it.
		f_93622_ = f_93622_ & !infoButton.m_198029_() && !removeButton.m_198029_();
	}

	@Override
	protected void postRenderButton(PoseStack poseStack, int mouseX, int mouseZ, float partialTicks) {
		// The child buttons are drawn here, after the row background, so they appear on top of it.
		infoButton.m_6305_(poseStack, mouseX, mouseZ, partialTicks);
		removeButton.m_6305_(poseStack, mouseX, mouseZ, partialTicks);

		parent.getMinecraft().m_91291_().m_115123_(icon, f_93620_ + 2, this.f_93621_ + (f_93619_ - 16) / 2);
		// Text starts 20 pixels (16 + 4) from the left edge so it clears the 16-wide icon drawn at
		// x + 2. The subtext line sits one font line height plus 8 below the top.
		parent.getMinecraft().f_91062_.m_92889_(poseStack, m_6035_(), f_93620_ + 16 + 4, this.f_93621_ + 4, 0xffffff);
		parent.getMinecraft().f_91062_.m_92889_(poseStack, subtext, f_93620_ + 16 + 4, this.f_93621_ + Objects.requireNonNull(parent.getMinecraft().f_91062_).f_92712_ + 8, 0xffffff);
	}

	@Override
	public boolean m_6050_(double p_93553_, double p_93554_, double p_93555_) {
		// Scroll input over a row moves the whole list, so the same three arguments go to
		// scrollButton and its answer is returned.
		return scrollButton.m_6050_(p_93553_, p_93554_, p_93555_);
	}

	@Override
	protected boolean useOffsetV() {
		return false;
	}

	public UUID getIndex() {
		return this.index;
	}

	/**
	 * Title, subtext and icon go back to their empty values and f_93624_ is cleared. index is left
	 * unchanged.
	 */
	public void clear() {
		m_93666_(TextComponent.f_131282_);
		this.subtext = TextComponent.f_131282_;
		this.icon = ItemStack.f_41583_;
		f_93624_ = false;
	}

	public void setWarrant(Warrant warrant) {
		f_93624_ = true;

		this.index = warrant.getPlayer();

		m_93666_(new TextComponent(warrant.getPlayerName()).m_130940_(ChatFormatting.DARK_GRAY));

		// The first character is upper-cased and the rest lower-cased, so a status string "aBC"
		// becomes "Abc". The status string must be non-empty, or substring(0, 1) throws.
		String statusCap = warrant.getStatus().m_7912_().substring(0, 1).toUpperCase(Locale.ENGLISH) + warrant.getStatus().m_7912_().substring(1).toLowerCase(Locale.ENGLISH);
		this.subtext = new TextComponent(statusCap).m_130944_(ChatFormatting.ITALIC, ChatFormatting.GRAY);

		List<Component> info = new ArrayList<>();
		info.add(MessageUtils.component("warrant.description", warrant.getDescription()).m_130940_(ChatFormatting.AQUA));
		info.add(MessageUtils.component("warrant.created_by", warrant.getCreatedByName()).m_130940_(ChatFormatting.GRAY));
		// The responder line is only added when a responder name exists and the status is not
		// REMOVED. Its message key is "warrant.status." + the status string + "_by".
		if (warrant.getRespondedByName() != null && warrant.getStatus() != WarrantStatus.REMOVED) {
			info.add(MessageUtils.component("warrant.status." + warrant.getStatus().m_7912_() + "_by", warrant.getRespondedByName()).m_130940_(ChatFormatting.GRAY));
		}
		infoButton.setTooltip(info);

		// The icon gets a tag whose SkullOwner string is the warrant's player name, so its look
		// follows that player.
		this.icon = new ItemStack(Items.f_42680_);
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("SkullOwner", warrant.getPlayerName());
		this.icon.m_41751_(tag);
	}
}
