/*
 * Declares the mod's server-side settings. The constructor walks a ForgeConfigSpec.Builder one
 * section at a time with push, define and pop. Each define returns a handle that is kept in a
 * public final field and read later with get(). The builder has to reach this constructor before
 * the spec is built, because the handles only exist once it has run; GarvoRix does this through
 * Builder.configure. The methods after the constructor turn raw values into what callers use: they
 * order the two cash register thresholds, convert hours or minutes to ticks through
 * Term.minutesToTicks, and merge the built-in report types with configured ones.
 */
package garvorix;

import garvorix.module.police.Term;
import garvorix.module.police.report.ReportType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Every field is assigned exactly once in the constructor, so an instance is only usable as the
 * left half of the pair returned by ForgeConfigSpec.Builder.configure.
 */
public class DBConfig {
    // luckperms
    public final ForgeConfigSpec.ConfigValue<String> ADMIN_GROUP;
    public final ForgeConfigSpec.ConfigValue<String> POLICE_GROUP;
    public final ForgeConfigSpec.ConfigValue<String> POLICE_CHIEF_GROUP;
    public final ForgeConfigSpec.ConfigValue<String> CIVILIAN_GROUP;
    public final ForgeConfigSpec.ConfigValue<String> CITY_BUILDER_GROUP;
    public final ForgeConfigSpec.ConfigValue<String> REALTOR_GROUP;

    // npcs
    public final ForgeConfigSpec.IntValue NPC_WANDER_DISTANCE;
    public final ForgeConfigSpec.LongValue NPC_RESPAWN_TIME_AVERAGE;
    public final ForgeConfigSpec.LongValue NPC_RESPAWN_TIME_DEVIATION;
    /**
     * This and the other DoubleValue chances below, along with the robbery earnings, are
     * percentages from 0 to 100, not fractions from 0 to 1; 5.0 means five percent.
     */
    public final ForgeConfigSpec.DoubleValue NPC_BUY_DRUG_CHANCE;
    public final ForgeConfigSpec.DoubleValue NPC_DRUG_STING_CHANCE;
    public final ForgeConfigSpec.DoubleValue NPC_911_WHEN_KILLED_CHANCE;
    public final ForgeConfigSpec.BooleanValue NPC_PATHFINDING_BLACKLIST;
    public final ForgeConfigSpec.BooleanValue NPC_SLEEP_IN_BED;
    public final ForgeConfigSpec.BooleanValue NPC_SEEK_SHELTER_AT_NIGHT;
    public final ForgeConfigSpec.DoubleValue NPC_STASIS_CHANCE;

    // cash register
    public final ForgeConfigSpec.IntValue CASH_REGISTER_MEDIUM_THRESHHOLD;
    public final ForgeConfigSpec.IntValue CASH_REGISTER_HIGH_THRESHHOLD;
    public final ForgeConfigSpec.IntValue CASH_REGISTER_ROBBERY_COOLDOWN;
    public final ForgeConfigSpec.DoubleValue CASH_REGISTER_ROBBERY_EARNINGS;

    // police
    public final ForgeConfigSpec.IntValue TASER_COOLDOWN;
    public final ForgeConfigSpec.IntValue TASER_DURABILITY_ON_USE;
    public final ForgeConfigSpec.IntValue HANDCUFFED_DURATION;
    public final ForgeConfigSpec.IntValue STUNNED_DURATION;
    public final ForgeConfigSpec.IntValue JAIL_TERM;
    public final ForgeConfigSpec.IntValue PRISON_TERM;
    public final ForgeConfigSpec.IntValue KIT_INVENTORY_SIZE;
    public final ForgeConfigSpec.IntValue POLICE_PAY_PERIOD;
    public final ForgeConfigSpec.IntValue POLICE_PAY_AMOUNT;
    public final ForgeConfigSpec.IntValue REMEMBER_WARRANT_DURATION;
    public final ForgeConfigSpec.IntValue WARRANT_RESPONSE_TIME;
    public final ForgeConfigSpec.BooleanValue WARRANTS_APPROVED_ON_TIMEOUT;

    // 911 reports
    public final ForgeConfigSpec.ConfigValue<List<String>> REPORT_TYPES;
    public final ForgeConfigSpec.IntValue PLAYER_REPORT_DISTANCE;
    public final ForgeConfigSpec.IntValue NPC_REPORT_DISTANCE;
    public final ForgeConfigSpec.IntValue BLOCK_REPORT_DISTANCE;
    public final ForgeConfigSpec.IntValue REPORT_LIFETIME;

    // regions
    public final ForgeConfigSpec.IntValue MAX_REGION_SIZE;
    public final ForgeConfigSpec.IntValue MAX_PLOT_SIZE;
    public final ForgeConfigSpec.IntValue RENT_AMOUNT;
    public final ForgeConfigSpec.IntValue RENT_PERIOD;
    public final ForgeConfigSpec.IntValue MAX_FRIEND_COUNT;
    public final ForgeConfigSpec.IntValue MAX_PRIVATE_PLOTS_PER_PLAYER;
    public final ForgeConfigSpec.IntValue MAX_COMMERCIAL_PLOTS_PER_PLAYER;
    public final ForgeConfigSpec.IntValue MAX_FARM_PLOTS_PER_PLAYER;
    public final ForgeConfigSpec.IntValue MAX_ZONE_QUERY_DISTANCE;
    public final ForgeConfigSpec.BooleanValue FARM_CROPS_BLACKLIST;
    public final ForgeConfigSpec.IntValue PLOT_INVITE_DURATION;
    public final ForgeConfigSpec.IntValue PLOT_BORDER_MAX_RANGE;
    public final ForgeConfigSpec.IntValue ZONE_BORDER_MAX_RANGE;
    public final ForgeConfigSpec.BooleanValue ENABLE_COFFER;

    // economy
    public final ForgeConfigSpec.IntValue GIVE_CARD_COOLDOWN;

    /**
     * Each push opens a named section of the config file, and the matching pop closes it. Every
     * push here has a pop, so later sections are not nested inside earlier ones.
     */
    public DBConfig(ForgeConfigSpec.Builder builder) {
        // LuckPerms groups
        builder.push("luckperms");
        ADMIN_GROUP = builder
            .define("admin_group", "admin");
        POLICE_GROUP = builder
            .define("police_group", "police");
        POLICE_CHIEF_GROUP = builder
            .define("police_chief_group", "police_chief");
        CIVILIAN_GROUP = builder
            .define("civilian_group", "default");
        CITY_BUILDER_GROUP = builder
            .define("city_builder_group", "city_builder");
        REALTOR_GROUP = builder
            .define("realtor_group", "realtor");
        builder.pop();

        // NPCs
        builder.push("npc");
        NPC_WANDER_DISTANCE = builder
            .comment("The maximum distance NPCs will wander from their spawn point, in blocks")
            .defineInRange("wander_distance", 32, 0, 128);
        // Both respawn values are longs bounded to 0 through 24000, so a zero average or zero
        // deviation is accepted.
        NPC_RESPAWN_TIME_AVERAGE = builder
            .comment("The average NPC respawn time, in seconds")
            .defineInRange("respawn_time_average", 150L, 0L, 24000L);
        NPC_RESPAWN_TIME_DEVIATION = builder
            .comment("The random deviation to add to the NPC respawn time")
            .defineInRange("respawn_time_deviation", 30L, 0L, 24000L);
        NPC_BUY_DRUG_CHANCE = builder
            .comment("The percent chance for an NPC to request drugs when talking to a player")
            .defineInRange("buy_drug_chance", 5.0, 0.0, 100.0);
        NPC_DRUG_STING_CHANCE = builder
            .comment("The percent chance for an NPC to call 911 after buying drugs")
            .defineInRange("drug_sting_chance", 5.0, 0.0, 100.0);
        NPC_911_WHEN_KILLED_CHANCE = builder
            .comment("The percent chance for an NPC to call 911 when killed by a player")
            .defineInRange("call_911_when_killed_chance", 25.0, 0.0, 100.0);
        NPC_PATHFINDING_BLACKLIST = builder
            .comment("Set to false to use the block tag \"garvorix:npc_pathfinding_blacklist\" as a whitelist instead of a blacklist")
            .define("pathfinding_blacklist", true);
        NPC_SLEEP_IN_BED = builder
            .comment("When true, NPCs will look for beds in unclaimed plots to sleep at night")
            .define("sleep_in_bed", true);
        NPC_SEEK_SHELTER_AT_NIGHT = builder
            .comment("When true, NPCs will move toward buildings at night")
            .define("seek_shelter_at_night", true);
        NPC_STASIS_CHANCE = builder
            .comment("Percent chance for an NPC to disappear at night and reappear in the morning")
            .defineInRange("stasis_chance", 40.0, 0.0, 100.0);

        // These cash register entries come before the pop that closes "npc", so their keys sit in
        // the npc section of the file. Moving them under another push would change their paths,
        // and values already saved at the old paths would not be read. The high threshold is
        // defined before the medium one, but the getters use max and min, so neither this order
        // nor the values themselves have to be consistent.
        CASH_REGISTER_HIGH_THRESHHOLD = builder
            .comment("The minimum amount of cash for a cash register to display a high cash value")
            .defineInRange("cash_register_high_threshhold", 700, 0, Integer.MAX_VALUE);
        CASH_REGISTER_MEDIUM_THRESHHOLD = builder
            .comment("The minimum amount of cash for a cash register to display a medium cash value")
            .defineInRange("cash_register_medium_threshhold", 500, 0, Integer.MAX_VALUE);
        // The default 4*60 is 240 minutes and the upper bound 60*100 is 6000 minutes. The lower
        // bound of 1 rules out a zero cooldown.
        CASH_REGISTER_ROBBERY_COOLDOWN = builder
            .comment("The number of minutes until the player can rob a cash register")
            .defineInRange("cash_register_robbery_cooldown", 4*60, 1, 60*100);
        CASH_REGISTER_ROBBERY_EARNINGS = builder
            .comment("The percentage of cash in the register that can be stolen during a robbery")
            .defineInRange("cash_register_robbery_earnings", 60.0, 0.0, 100.0);
        builder.pop();

        // Police
        builder.push("police");
        // The bounds are 0 through 60 * 20 = 1200; the config file gives no unit for this value.
        TASER_COOLDOWN = builder
            .defineInRange("taser_cooldown", 20, 0, 60 * 20);
        TASER_DURABILITY_ON_USE = builder
            .defineInRange("taser_durability_on_use", 1, 0, 64);
        // Handcuffed and stunned durations both accept 1 through 12000 ticks, so neither effect
        // can be configured to zero length.
        HANDCUFFED_DURATION = builder
            .comment("Maximum duration of the handcuffed effect, in ticks")
            .defineInRange("handcuffed_duration", 2400, 1, 12000);
        STUNNED_DURATION = builder
            .comment("Maximum duration of the stunned effect, in ticks")
            .defineInRange("stunned_duration", 400, 1, 12000);
        JAIL_TERM = builder
            .comment("The default jail term in minutes")
            .defineInRange("jail_term", 20, 1, 60 * 100);
        // This bound is compared against term lengths, and JAIL_TERM is in minutes. With the
        // defaults, the 20 minute default jail term stays below the 120 minute prison threshold.
        PRISON_TERM = builder
            .comment("The minimum term that will send the player to prison instead of jail")
            .defineInRange("prison_term", 120, 1, 60 * 100);
        KIT_INVENTORY_SIZE = builder
            .comment("The player inventory size to use for police and prison kits")
            .defineInRange("kit_inventory_size", 41, 0, Integer.MAX_VALUE);
        POLICE_PAY_PERIOD = builder
            .comment("Number of minutes a police officer must be online and on duty to be paid")
            .defineInRange("pay_period", 60, 1, 24 * 60);
        POLICE_PAY_AMOUNT = builder
            .comment("Amount of money to pay officers each pay period")
            .defineInRange("pay_amount", 500, 1, Integer.MAX_VALUE);
        // The bound 365 * 24 is 8760 hours. getRememberWarrantDurationTicks multiplies by 60,
        // giving at most 525600 minutes, which fits in an int.
        REMEMBER_WARRANT_DURATION = builder
            .comment("Number of hours until a police officer needs to use the /warrant check command again")
            .defineInRange("remember_warrant_duration", 48, 1, 365 * 24);
        WARRANT_RESPONSE_TIME = builder
            .comment("Number of minutes until warrants are automatically approved or denied")
            .defineInRange("warrant_response_time", 5, 1, Integer.MAX_VALUE);
        // Only decides the outcome once WARRANT_RESPONSE_TIME has run out; true approves and false
        // denies.
        WARRANTS_APPROVED_ON_TIMEOUT = builder
            .comment("Set to false to deny warrants if they are not approved before the warrant response time is up")
            .define("warrants_approved_on_timeout", true);
        builder.pop();

        // 911 Reports
        builder.push("reports");
        // The validator accepts only a List in which every element is a non-empty string of
        // lowercase letters, digits and underscores. For example, "armed_robbery" passes, but
        // "Armed-Robbery" rejects the whole list. An empty list passes because allMatch on an
        // empty stream is true, and that is also the default. The file comment lists the fallback
        // types by concatenating the collection's string form.
        REPORT_TYPES = builder
            .comment("Additional 911 report categories", "Existing categories are: " + ReportType.FALLBACK_TYPES)
            .define("types", List.of(), o -> (o instanceof List<?> list) && list.stream().allMatch(e -> (e instanceof String string) && !string.isEmpty() && string.matches("[a-z0-9_]+")));
        PLAYER_REPORT_DISTANCE = builder
            .comment("Distance to teleport police when they respond to a player 911 report")
            .defineInRange("player_report_distance", 50, 0, 256);
        NPC_REPORT_DISTANCE = builder
            .comment("Distance to teleport police when they respond to an NPC 911 report")
            .defineInRange("npc_report_distance", 75, 0, 256);
        BLOCK_REPORT_DISTANCE = builder
            .comment("Distance to teleport police when they respond to a cash register 911 report")
            .defineInRange("block_report_distance", 100, 0, 256);
        // A lower bound of 0 is allowed here, unlike most durations in this class. In that case
        // getReportTimeoutTicks passes 0 minutes to Term.minutesToTicks.
        REPORT_LIFETIME = builder
            .comment("Number of hours until a report is automatically dismissed")
            .defineInRange("lifetime", 8, 0, 365 * 24);
        builder.pop();

        // Regions
        builder.push("region");
        // The default equals the upper bound: regions default to the largest length allowed
        // (4096), and plots below likewise default to 512.
        MAX_REGION_SIZE = builder
            .comment("The maximum length of region bounds")
            .defineInRange("max_region_size", 4096, 1, 4096);
        MAX_PLOT_SIZE = builder
            .comment("The maximum length of plot bounds")
            .defineInRange("max_plot_size", 512, 1, 512);
        RENT_AMOUNT = builder
            .comment("The default rent amount")
            .defineInRange("rent_amount", 1000, 1, Integer.MAX_VALUE);
        // The default 7 * 24 is 168 hours, one week between rent cycles. The ceiling is 44000
        // hours.
        RENT_PERIOD = builder
            .comment("The number of hours between rent cycles")
            .defineInRange("rent_period", 7 * 24, 1, 44000);
        MAX_FRIEND_COUNT = builder
            .comment("The maximum number of friends that can be added to a plot")
            .defineInRange("max_friend_count", 5, 0, 128);
        // The key is "max_plots_per_player" without "private", so config files must use that name
        // even though the field says PRIVATE.
        MAX_PRIVATE_PLOTS_PER_PLAYER = builder
            .comment("The maximum number of private plots a player can own per region")
            .defineInRange("max_plots_per_player", 1, 0, 128);
        MAX_COMMERCIAL_PLOTS_PER_PLAYER = builder
            .comment("The maximum number of commercial plots a player can own per region")
            .defineInRange("max_commercial_plots_per_player", 1, 0, 128);
        MAX_FARM_PLOTS_PER_PLAYER = builder
            .comment("The maximum number of farm plots a player can own per region")
            .defineInRange("max_farm_plots_per_player", 1, 0, 128);
        MAX_ZONE_QUERY_DISTANCE = builder
            .comment("The maximum distance to search for nearby zones")
            .defineInRange("max_zone_query_distance", 128, 1, 2048);
        FARM_CROPS_BLACKLIST = builder
            .comment("Set to false to use the block tag \"garvorix:farm_crops_blacklist\" as a whitelist instead of a blacklist")
            .define("farm_crops_blacklist", true);
        // The bound 2 * 24 * 60 is 2880 minutes, so an invite can stay open for at most two days.
        PLOT_INVITE_DURATION = builder
            .comment("Number of minutes until an invite is automatically declined")
            .defineInRange("plot_invite_duration", 5, 1, 2 * 24 * 60);
        PLOT_BORDER_MAX_RANGE = builder
            .comment("The maximum distance to display plot borders")
            .defineInRange("plot_border_max_range", 64, 1, 2048);
        ZONE_BORDER_MAX_RANGE = builder
            .comment("The maximum distance to display zone borders")
            .defineInRange("zone_border_max_range", 64, 1, 2048);
        ENABLE_COFFER = builder
            .comment("When true, evicting players from residential plots will store their items in a coffer")
            .define("enable_coffer", true);
        builder.pop();

        // Economy
        builder.push("economy");
        // The lower bound 0 allows no cooldown at all; the upper bound 24 * 60 is 1440 minutes,
        // one day.
        GIVE_CARD_COOLDOWN = builder
            .comment("The number of minutes the player must wait to order another credit card")
            .defineInRange("give_card_cooldown", 60, 0, 24 * 60);
        builder.pop();
    }

    /**
     * Returns whichever of the two values is larger, so swapped settings still give high >=
     * medium. With high 400 and medium 600 this returns 600; with the defaults 700 and 500 it
     * returns 700.
     */
    public int getCashRegisterHighThreshhold() {
        return Math.max(CASH_REGISTER_HIGH_THRESHHOLD.get(), CASH_REGISTER_MEDIUM_THRESHHOLD.get());
    }

    /**
     * The counterpart of the high getter: it returns the smaller of the two values. With high 400
     * and medium 600 it returns 400; with the defaults it returns 500.
     */
    public int getCashRegisterMediumThreshhold() {
        return Math.min(CASH_REGISTER_HIGH_THRESHHOLD.get(), CASH_REGISTER_MEDIUM_THRESHHOLD.get());
    }

    /**
     * The stored value is in hours, so it is multiplied by 60 before the minute-to-tick
     * conversion. The default 48 hours is passed on as 2880 minutes.
     */
    public long getRememberWarrantDurationTicks() {
        return Term.minutesToTicks(REMEMBER_WARRANT_DURATION.get() * 60);
    }

    /**
     * WARRANT_RESPONSE_TIME is already in minutes, so no scaling is needed; the default 5 is
     * passed on as is.
     */
    public long getWarrantTimeoutTicks() {
        return Term.minutesToTicks(WARRANT_RESPONSE_TIME.get());
    }

    /**
     * REPORT_LIFETIME is in hours, so it is scaled to minutes first. The default 8 becomes 480
     * minutes.
     */
    public long getReportTimeoutTicks() {
        return Term.minutesToTicks(REPORT_LIFETIME.get() * 60);
    }

    /**
     * PLOT_INVITE_DURATION is in minutes and is passed on unscaled; the default is 5.
     */
    public long getPlotInviteTimeoutTicks() {
        return Term.minutesToTicks(PLOT_INVITE_DURATION.get());
    }

    /**
     * Builds a new list on every call: the fallback types first, then the configured ones in file
     * order. Changing the result does not touch either source. Duplicates are kept, so a
     * configured name that matches a fallback type appears twice.
     */
    public List<String> getReportTypes() {
        List<String> types = new ArrayList<>(ReportType.FALLBACK_TYPES);
        // The unchecked cast relies on the REPORT_TYPES validator, which only admits lists made
        // entirely of strings.
        types.addAll((Collection<String>) REPORT_TYPES.get());
        return types;
    }
}
