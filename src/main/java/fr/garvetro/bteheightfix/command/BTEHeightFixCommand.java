/*
 * Handles the admin command and its tab completion. Every path first checks the admin permission.
 * With no arguments it sends help; otherwise it dispatches on the lower-cased first argument. The
 * check, stats and togglewarnings handlers resolve a target player from the second argument, or
 * from the sender when there is none. They then delegate to the listener obtained from the plugin.
 * Every handled path returns true, so Bukkit never prints the plugin.yml usage text.
 */
package fr.garvetro.bteheightfix.command;

import fr.garvetro.bteheightfix.BTEHeightFixPlugin;
import fr.garvetro.bteheightfix.config.ConfigManager;
import fr.garvetro.bteheightfix.listener.PlayerHeightListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the {@code /bteheightfix} command and tab completion.
 *
 * <p>
 * Subcommands: {@code reload}, {@code info}, {@code check}, {@code stats},
 * {@code togglewarnings}.
 *
 * <p>
 * All subcommands require the {@code bteheightfix.admin} permission.
 */
public final class BTEHeightFixCommand implements CommandExecutor, TabCompleter {

    /**
     * The list order is the order of the first-argument suggestions; an empty first argument
     * matches all five, because every string starts with "".
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList(
            "reload", "info", "check", "stats", "togglewarnings");

    private final BTEHeightFixPlugin plugin;

    public BTEHeightFixCommand(BTEHeightFixPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("bteheightfix.admin")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            // Returning true after the denial message stops Bukkit from also sending its usage
            // text.
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        // The listener is fetched once per call and passed to the handlers that query it.
        PlayerHeightListener listener = plugin.getListener();

        // Lower-casing makes "RELOAD" and "reload" reach the same handler; an unknown word falls
        // to the default branch.
        return switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "info" -> handleInfo(sender, listener);
            case "check" -> handleCheck(sender, label, args, listener);
            case "stats" -> handleStats(sender, label, args, listener);
            case "togglewarnings" -> handleToggleWarnings(sender, label, args, listener);
            default -> {
                sender.sendMessage("§cUnknown subcommand. Use /" + label + " for help.");
                yield true;
            }
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Senders without permission get no suggestions, which matches the denial in onCommand.
        if (!sender.hasPermission("bteheightfix.admin")) return Collections.emptyList();

        if (args.length == 1) {
            return SUBCOMMANDS.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Only the three player-targeting subcommands suggest names; matching is
            // case-insensitive, so "ste" suggests "Steve".
            if (sub.equals("check") || sub.equals("stats") || sub.equals("togglewarnings")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // Arguments past the second, and second arguments of other subcommands, get no
        // suggestions.
        return Collections.emptyList();
    }

    // ── Subcommand handlers ──

    private boolean handleReload(CommandSender sender) {
        plugin.reloadPlugin();
        // The success text is sent unconditionally, because reloadPlugin returns nothing to report
        // a failure.
        sender.sendMessage("§aBTEHeightFix configuration reloaded successfully.");
        return true;
    }

    private boolean handleInfo(CommandSender sender, PlayerHeightListener listener) {
        ConfigManager cfg = plugin.getConfigManager();
        sender.sendMessage("§e=== BTEHeightFix Info ===");
        sender.sendMessage("§7Default Bedrock limit: §f" + cfg.getDefaultMaxY());
        sender.sendMessage("§7Min Y check: §f" + (cfg.isMinYEnabled() ? "enabled" : "disabled"));
        sender.sendMessage("§7World filter: §f" + (cfg.isWorldFilterEnabled() ? "enabled" : "disabled"));
        // The world list is printed only when the filter is on; otherwise the set is empty.
        if (cfg.isWorldFilterEnabled()) {
            sender.sendMessage("§7Limited worlds: §f" + String.join(", ", cfg.getApplyWorlds()));
        }
        sender.sendMessage("§7Build blocking: §f" + yn(cfg.isBlockBuildingAboveLimit()));
        sender.sendMessage("§7Movement check: §f" + yn(cfg.isMovementCheckEnabled()));
        sender.sendMessage("§7Action bar: §f" + yn(cfg.isUseActionBar()));
        sender.sendMessage("§7Warn at Y: §f" + cfg.getWarnAtY());
        sender.sendMessage("§7Fix on join: §f" + yn(cfg.isFixOnJoin()));
        sender.sendMessage("§7Staff notify: §f" + yn(cfg.isStaffNotify()));
        sender.sendMessage("§7Log to console: §f" + yn(cfg.isLogToConsole()));
        return true;
    }

    private boolean handleCheck(CommandSender sender, String label, String[] args, PlayerHeightListener listener) {
        Player target = resolveTarget(sender, args, 1);
        // Null means either the named player is not online under that exact name, or the console
        // gave no name.
        if (target == null) {
            sender.sendMessage("§cSpecify a player: /" + label + " check <player>");
            return true;
        }
        sender.sendMessage(listener.getCheckInfo(target));
        return true;
    }

    private boolean handleStats(CommandSender sender, String label, String[] args, PlayerHeightListener listener) {
        Player target = resolveTarget(sender, args, 1);
        if (target == null) {
            sender.sendMessage("§cSpecify a player: /" + label + " stats <player>");
            return true;
        }
        sender.sendMessage(listener.getStatsInfo(target));
        return true;
    }

    private boolean handleToggleWarnings(CommandSender sender, String label, String[] args,
            PlayerHeightListener listener) {
        Player target = resolveTarget(sender, args, 1);
        if (target == null) {
            sender.sendMessage("§cSpecify a player: /" + label + " togglewarnings <player>");
            return true;
        }
        // The returned boolean is the new state after toggling, and it decides the wording of both
        // messages.
        boolean enabled = listener.toggleWarningsCmd(target.getUniqueId());
        String state = enabled ? "§2enabled" : "§cdisabled";
        sender.sendMessage("§aWarnings for §f" + target.getName() + "§a: " + state);
        // When admins toggle themselves, this skips a second message to the same player.
        if (!sender.equals(target)) {
            target.sendMessage("§eYour height warnings have been " + state + "§e by an admin.");
        }
        return true;
    }

    // ── Helpers ──

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage("§e=== BTEHeightFix Help ===");
        sender.sendMessage("§e/" + label + " reload §7- Reload the configuration");
        sender.sendMessage("§e/" + label + " info §7- Show configuration overview");
        sender.sendMessage("§e/" + label + " check [player] §7- Show height info for a player");
        sender.sendMessage("§e/" + label + " stats [player] §7- Show stats for a player");
        sender.sendMessage("§e/" + label + " togglewarnings [player] §7- Toggle warnings for a player");
    }

    /**
     * When an argument is present, only an exact online-name lookup is done, with no fallback to
     * the sender. So "/cmd check Nobody" from a player yields null rather than that player.
     * Without an argument, a player targets themself and the console gets null.
     */
    private Player resolveTarget(CommandSender sender, String[] args, int index) {
        if (args.length > index) {
            return Bukkit.getPlayerExact(args[index]);
        }
        if (sender instanceof Player p)
            return p;
        return null;
    }

    private String yn(boolean value) {
        return value ? "yes" : "no";
    }
}
