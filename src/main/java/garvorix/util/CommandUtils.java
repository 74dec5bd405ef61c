/*
 * Registers each feature's command subtree under three spellings: a short alias literal that
 * carries the builder, plus dirtbag <root> and db <root> literals that redirect to it. Each
 * registerDb* helper only fixes the root word and alias for one feature. For example, registerDbr
 * makes dbr, dirtbag region and db region all reach the same nodes.
 */
package garvorix.util;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class CommandUtils {

    /**
     * Shared top-level literals; each registerWithAlias call adds one root child beneath both of
     * them.
     */
    private static final String DIRTBAG = "dirtbag";
    private static final String DB = "db";
    private static final String REGION = "region";
    private static final String PLOT = "plot";
    private static final String SHOP = "shop";
    private static final String BALANCE = "balance";
    private static final String ZONE = "zone";
    private static final String NPC = "npc";
    private static final String INVITE = "invite";
    private static final String DBR = "dbr";
    private static final String DBP = "dbp";
    private static final String DBS = "dbs";
    private static final String DBN = "dbn";
    private static final String DBB = "dbb";
    private static final String DBZ = "dbz";
    private static final String DBI = "dbi";

    public static void registerDbr(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, REGION, DBR, builder);
    }

    public static void registerDbp(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, PLOT, DBP, builder);
    }

    public static void registerDbs(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, SHOP, DBS, builder);
    }

    public static void registerDbn(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, NPC, DBN, builder);
    }

    public static void registerDbb(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, BALANCE, DBB, builder);
    }

    public static void registerDbz(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, ZONE, DBZ, builder);
    }

    public static void registerDbi(CommandDispatcher<CommandSourceStack> commandSource, LiteralArgumentBuilder<CommandSourceStack> builder) {
        registerWithAlias(commandSource, INVITE, DBI, builder);
    }

    /**
     * The alias must be registered first, because the redirects need the node that call returns. A
     * redirect continues parsing at that node's children, so arguments after db region are read
     * exactly as they are after dbr. Registering dirtbag and db again for each feature merges the
     * new root literal into the existing node instead of replacing the earlier ones.
     */
    public static void registerWithAlias(CommandDispatcher<CommandSourceStack> commandSource, String root, String alias, LiteralArgumentBuilder<CommandSourceStack> builder) {
        CommandNode<CommandSourceStack> node = commandSource.register(Commands.m_82127_(alias).then(builder));
        commandSource.register(Commands.m_82127_(DIRTBAG).then(Commands.m_82127_(root).redirect(node)));
        commandSource.register(Commands.m_82127_(DB).then(Commands.m_82127_(root).redirect(node)));
    }
}
