/*
 * Describes one NPC's dialogue lines, grouped by situation, plus a map from items to integers.
 * CODEC decodes that shape with every field optional and defaulting to empty. Each getRandom
 * method hands its list and the given Random to Util.m_203747_, falls back to the empty string
 * when no value comes back, and passes the text through formatMessage. formatMessage fills the
 * <p>, <n> and <i> placeholders with the player, NPC and item names.
 */
package garvorix.module.npc;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class NpcConfig
{

    /**
     * Shared instance with no lines and no trades; its lists and map come from List.of and Map.of,
     * so they cannot be modified.
     */
    public static final NpcConfig EMPTY = new NpcConfig(
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            Map.of()
    );

    /**
     * replaceAll treats these placeholders as regular expressions; they match literally because
     * none of their characters is special in a pattern.
     */
    private static final String KEY_PLAYER_NAME = "<p>";
    private static final String KEY_NPC_NAME = "<n>";
    private static final String KEY_ITEM_NAME = "<i>";

    /**
     * Field getters and constructor arguments must stay in the same order as the group entries. A
     * missing field becomes an empty list or map. Trade keys are item registry ids decoded through
     * the Forge item registry.
     */
    public static final Codec<NpcConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.listOf().optionalFieldOf("greetings", List.of()).forGetter(NpcConfig::getGreetings),
            Codec.STRING.listOf().optionalFieldOf("request_drugs", List.of()).forGetter(NpcConfig::getRequestDrugs),
            Codec.STRING.listOf().optionalFieldOf("announce_911", List.of()).forGetter(NpcConfig::getAnnounce911),
            Codec.STRING.listOf().optionalFieldOf("response_farewell", List.of()).forGetter(NpcConfig::getResponseFarewell),
            Codec.STRING.listOf().optionalFieldOf("response_accept", List.of()).forGetter(NpcConfig::getResponseAccept),
            Codec.STRING.listOf().optionalFieldOf("response_deny", List.of()).forGetter(NpcConfig::getResponseDeny),
            Codec.unboundedMap(ForgeRegistries.ITEMS.getCodec(), Codec.INT).optionalFieldOf("trades", Map.of()).forGetter(NpcConfig::getTrades))
            .apply(instance, NpcConfig::new));

    private final List<String> greetings;
    private final List<String> requestDrugs;
    private final List<String> announce911;
    private final List<String> responseFarewell;
    private final List<String> responseAccept;
    private final List<String> responseDeny;
    /**
     * Maps each Item to an integer taken straight from the trades field; this class only stores
     * and returns it.
     */
    private final Map<Item, Integer> trades;

    public NpcConfig(List<String> greetings, List<String> requestDrugs, List<String> announce911, List<String> responseFarewell, List<String> responseAccept, List<String> responseDeny, Map<Item, Integer> trades)
    {
        this.greetings = greetings;
        this.requestDrugs = requestDrugs;
        this.announce911 = announce911;
        this.responseFarewell = responseFarewell;
        this.responseAccept = responseAccept;
        this.responseDeny = responseDeny;
        this.trades = trades;
    }

    public Component getRandomGreeting(String playerName, String npcName, Random random)
    {
        // Greetings, farewells and 911 announcements pass an empty item name, so any <i> in those
        // lines is left as written.
        return formatMessage(Util.m_203747_(getGreetings(), random).orElse(""), playerName, npcName, "");
    }

    public Component getRandomTradeRequest(String playerName, String npcName, String itemName, Random random)
    {
        return formatMessage(Util.m_203747_(getRequestDrugs(), random).orElse(""), playerName, npcName, itemName);
    }

    public Component getRandomFarewell(String playerName, String npcName, Random random)
    {
        return formatMessage(Util.m_203747_(getResponseFarewell(), random).orElse(""), playerName, npcName, "");
    }

    public Component getRandomResponseAccept(String playerName, String npcName, String itemName, Random random)
    {
        return formatMessage(Util.m_203747_(getResponseAccept(), random).orElse(""), playerName, npcName, itemName);
    }

    public Component getRandomResponseDeny(String playerName, String npcName, String itemName, Random random)
    {
        return formatMessage(Util.m_203747_(getResponseDeny(), random).orElse(""), playerName, npcName, itemName);
    }

    public Component getRandomAnnounce911(String playerName, String npcName, Random random)
    {
        return formatMessage(Util.m_203747_(getAnnounce911(), random).orElse(""), playerName, npcName, "");
    }

    public static Component formatMessage(String message, String playerName, String npcName, String itemName)
    {
        String builder = message;
        // An empty name skips its replacement and leaves the placeholder in place; for example,
        // "Hi <p>" with an empty player name stays "Hi <p>".
        if (!playerName.isEmpty())
            builder = builder.replaceAll(KEY_PLAYER_NAME, playerName);
        if (!npcName.isEmpty())
            builder = builder.replaceAll(KEY_NPC_NAME, Matcher.quoteReplacement(npcName));
        if (!itemName.isEmpty())
            builder = builder.replaceAll(KEY_ITEM_NAME, Matcher.quoteReplacement(itemName));
        // Produces a plain literal text component, not a translation key.
        return new TextComponent(builder);
    }

    public List<String> getGreetings()
    {
        return greetings;
    }

    public List<String> getRequestDrugs()
    {
        return requestDrugs;
    }

    public List<String> getAnnounce911()
    {
        return announce911;
    }

    public List<String> getResponseFarewell()
    {
        return responseFarewell;
    }

    public List<String> getResponseAccept()
    {
        return responseAccept;
    }

    public List<String> getResponseDeny()
    {
        return responseDeny;
    }

    public Map<Item, Integer> getTrades()
    {
        return trades;
    }

}
