/*
 * ShopEntry pairs an item stack with a price and defines the codecs that read both from data.
 * CODEC decodes "item" through ITEM_OR_STACK_CODEC, which accepts either a plain item id or an
 * object with an id, a Count and an optional tag string that UNSAFE_COMPOUND_TAG_CODEC parses.
 * Profession reuses ITEM_OR_STACK_CODEC for its icon.
 */
package garvorix.module.civilian.profession;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import garvorix.GarvoRix;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

public class ShopEntry {

    public static final ShopEntry EMPTY = new ShopEntry(ItemStack.f_41583_, 0d);
    /**
     * A malformed string fails the decode here. The parse error is logged and returned as an
     * error result.
     */
    private static final Codec<CompoundTag> UNSAFE_COMPOUND_TAG_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(TagParser.m_129359_(s));
        } catch (CommandSyntaxException e) {
            GarvoRix.LOGGER.error("Invalid tag: " + e);
            return DataResult.error("Invalid tag: " + e.getMessage());
        }
    }, CompoundTag::toString);
    /**
     * Decoding reads "id" from the Forge item registry and uses a Count of 1 when it is absent. It
     * applies the parsed tag only if "tag" was present. Encoding leaves out "tag" when m_41783_
     * returns null.
     */
    private static final Codec<ItemStack> UNSAFE_ITEMSTACK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ForgeRegistries.ITEMS.getCodec().fieldOf("id").forGetter(ItemStack::m_41720_),
        Codec.INT.optionalFieldOf("Count", 1).forGetter(ItemStack::m_41613_),
        UNSAFE_COMPOUND_TAG_CODEC.optionalFieldOf("tag").forGetter(itemStack -> Optional.ofNullable(itemStack.m_41783_()))
    ).apply(instance, (item, count, tag) -> {
        ItemStack itemStack = new ItemStack(item, count);
        tag.ifPresent(itemStack::m_41751_);
        return itemStack;
    }));
    /**
     * Decoding turns a bare id (left) into a new stack of that item and keeps a full stack (right)
     * as it is. Encoding writes the bare id only when the count is 1 and m_41782_ is false. Any
     * other stack, for example one with a count of 3, is written as the full id/Count/tag object.
     */
    public static final Codec<ItemStack> ITEM_OR_STACK_CODEC = Codec.either(ForgeRegistries.ITEMS.getCodec(), UNSAFE_ITEMSTACK_CODEC).xmap(
        either -> either.map(ItemStack::new, Function.identity()),
        stack -> stack.m_41613_() == 1 && !stack.m_41782_() ? Either.left(stack.m_41720_()) : Either.right(stack));
    /**
     * Both "item" and "price" must be present. Unlike the icon in Profession, they have no
     * defaults.
     */
    public static final Codec<ShopEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ITEM_OR_STACK_CODEC.fieldOf("item").forGetter(ShopEntry::getItem),
        Codec.DOUBLE.fieldOf("price").forGetter(ShopEntry::getPrice)
    ).apply(instance, ShopEntry::new));

    private final ItemStack item;
    private final double price;

    public ShopEntry(ItemStack item, double price) {
        this.item = item;
        // A negative price is clamped to zero, so -5.0 becomes 0.0.
        this.price = Math.max(0, price);
    }

    public List<Component> getTooltipLines(@Nullable Player player) {
        return item.m_41651_(player, TooltipFlag.Default.NORMAL);
    }

    public ItemStack getItem() {
        return item.m_41777_();
    }

    public int getCount() {
        return item.m_41613_();
    }

    public double getPrice() {
        return price;
    }
}
