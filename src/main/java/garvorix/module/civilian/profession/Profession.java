/*
 * Profession holds one profession definition decoded from data through CODEC: a display name, a
 * hidden flag, an icon stack, a list of ShopEntry offers, and whitelist and blacklist lists of
 * blocks. Every field is final and set once by the constructor, and each getter returns the stored
 * object.
 */
package garvorix.module.civilian.profession;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Profession {

    /**
     * EMPTY is hidden, has the literal name "null", uses ItemStack.f_41583_ as its icon and has no
     * shop, whitelist or blacklist entries.
     */
    public static final Profession EMPTY = new Profession("null", true, ItemStack.f_41583_, List.of(), List.of(), List.of());
    /**
     * Only "name" is required. A missing "hidden" decodes as false, a missing "icon" as
     * ItemStack.f_41583_, and missing lists as empty lists. The icon may be a bare item id or a
     * full stack object, through ShopEntry.ITEM_OR_STACK_CODEC.
     */
    public static final Codec<Profession> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("name").forGetter(Profession::getName),
        Codec.BOOL.optionalFieldOf("hidden", false).forGetter(Profession::isHidden),
        ShopEntry.ITEM_OR_STACK_CODEC.optionalFieldOf("icon", ItemStack.f_41583_).forGetter(Profession::getIcon),
        ShopEntry.CODEC.listOf().optionalFieldOf("shop", List.of()).forGetter(Profession::getShop),
        ForgeRegistries.BLOCKS.getCodec().listOf().optionalFieldOf("whitelist", List.of()).forGetter(Profession::getWhitelist),
        ForgeRegistries.BLOCKS.getCodec().listOf().optionalFieldOf("blacklist", List.of()).forGetter(Profession::getBlacklist)
    ).apply(instance, Profession::new));

    private final String name;
    private final boolean hidden;
    private final ItemStack icon;
    private final List<ShopEntry> shop;
    private final List<Block> whitelist;
    private final List<Block> blacklist;

    public Profession(String name, boolean hidden, ItemStack icon, List<ShopEntry> shop, List<Block> whitelist, List<Block> blacklist) {
        this.name = name;
        this.hidden = hidden;
        this.icon = icon;
        this.shop = shop;
        this.whitelist = whitelist;
        this.blacklist = blacklist;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public List<ShopEntry> getShop() {
        return shop;
    }

    public List<Block> getWhitelist() {
        return whitelist;
    }

    public List<Block> getBlacklist() {
        return blacklist;
    }
}
