/*
 * Handles the plugin's admin command. With no arguments it prints help; otherwise the first
 * argument, lower-cased, picks a subcommand, and the work is handed to the PlayerHeightListener
 * fetched from the plugin. Reload calls back into the plugin, info reads the listener's settings,
 * and check, stats and togglewarnings resolve a target player and then ask the listener for a text
 * report or a toggle. Every path returns true, so Bukkit never prints its own usage text; failures
 * are reported to the sender as red messages instead.
 */
package fr.garvetro.bteheightfix;

import fr.garvetro.bteheightfix.listener.PlayerHeightListener;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BTEHeightFixCommand implements CommandExecutor {

    /**
     * Used on every command to fetch the current listener, and by the reload subcommand.
     */
    private final BTEHeightFixPlugin plugin;

    public BTEHeightFixCommand(BTEHeightFixPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The help lines are sent to anyone, before any permission check or listener lookup.
        if (args.length == 0) {
            sender.sendMessage("\u00a7e/" + label + " reload \u00a77- reload the configuration");
            sender.sendMessage("\u00a7e/" + label + " info \u00a77- display configuration info");
            sender.sendMessage("\u00a7e/" + label + " check [player] \u00a77- height info for a player");
            sender.sendMessage("\u00a7e/" + label + " stats [player] \u00a77- height stats for a player");
            sender.sendMessage("\u00a7e/" + label + " togglewarnings [player] \u00a77- enable/disable warnings");
            return true;
        }

        // The listener is looked up on each call rather than kept from the constructor. While it
        // is null, every subcommand, including reload, is refused.
        PlayerHeightListener listener = plugin.getListener();
        if (listener == null) {
            sender.sendMessage("\u00a7cListener not initialized.");
            return true;
        }

        // Lower-casing the argument lets "Reload" or "INFO" match the same branches as their
        // lower-case forms.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload")) {
            // Reload is the only subcommand with its own permission; holding either node is
            // enough. All other subcommands need bteheightfix.admin.
            if (!sender.hasPermission("bteheightfix.reload") && !sender.hasPermission("bteheightfix.admin")) {
                sender.sendMessage("\u00a7cYou do not have permission to use this command.");
                return true;
            }
            plugin.reloadPlugin();
            sender.sendMessage("\u00a7aBTEHeightFix configuration reloaded.");
            return true;
        }

        if (sub.equals("info")) {
            if (!sender.hasPermission("bteheightfix.admin")) {
                sender.sendMessage("\u00a7cYou do not have permission to use this command.");
                return true;
            }
            sender.sendMessage("\u00a7e=== BTEHeightFix Info ===");
            sender.sendMessage("\u00a77Default Bedrock limit: \u00a7f" + listener.getDefaultMaxBedrockY());
            sender.sendMessage("\u00a77World filter active: \u00a7f" + (listener.isWorldFilterEnabled() ? "yes" : "no"));
            // The world list is shown only when the filter is on, so an inactive list is not
            // printed as if it applied.
            if (listener.isWorldFilterEnabled()) {
                sender.sendMessage("\u00a77Limited worlds: \u00a7f" + String.join(", ", listener.getApplyWorlds()));
            }
            sender.sendMessage("\u00a77Build blocking: \u00a7f" + (listener.isBlockBuildingAboveLimit() ? "yes" : "no"));
            sender.sendMessage("\u00a77Movement check: \u00a7f" + (listener.isMovementCheckEnabled() ? "yes" : "no"));
            sender.sendMessage("\u00a77Action bar: \u00a7f" + (listener.isUseActionBar() ? "yes" : "no"));

            // Warning line
            sender.sendMessage("\u00a77Warn from Y: \u00a7f" + listener.getWarnAtY());

            sender.sendMessage("\u00a77Fix on join: \u00a7f" + (listener.isFixOnJoin() ? "yes" : "no"));
            return true;
        }

        if (sub.equals("check")) {
            if (!sender.hasPermission("bteheightfix.admin")) {
                sender.sendMessage("\u00a7cYou do not have permission to use this command.");
                return true;
            }
            Player target;
            // A second argument names the target, and any further arguments are ignored.
            // getPlayerExact matches only a whole name of an online player, so a partial name
            // gives null, which is handled below.
            if (args.length >= 2) {
                target = Bukkit.getPlayerExact(args[1]);
            } else {
                // With no name given, the sender is the target, which only works when the sender
                // is a player; the console must name someone.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("\u00a7cSpecify a player: /" + label + " check <player>");
                    return true;
                }
                target = (Player) sender;
            }

            // This covers only the named-player case, since the self-target branch can never yield
            // null.
            if (target == null) {
                sender.sendMessage("\u00a7cPlayer not found.");
                return true;
            }

            sender.sendMessage(listener.getCheckInfo(target));
            return true;
        }

        // Subcommand: stats [player]
        if (sub.equals("stats")) {
            if (!sender.hasPermission("bteheightfix.admin")) {
                sender.sendMessage("\u00a7cYou do not have permission to use this command.");
                return true;
            }
            Player target;
            if (args.length >= 2) {
                target = Bukkit.getPlayerExact(args[1]);
            } else {
                if (!(sender instanceof Player)) {
                    sender.sendMessage("\u00a7cSpecify a player: /" + label + " stats <player>");
                    return true;
                }
                target = (Player) sender;
            }

            if (target == null) {
                sender.sendMessage("\u00a7cPlayer not found.");
                return true;
            }

            // The listener builds the whole report; this command only forwards it to the sender.
            sender.sendMessage(listener.getStatsInfo(target));
            return true;
        }

        // Subcommand: togglewarnings [player]
        if (sub.equals("togglewarnings")) {
            if (!sender.hasPermission("bteheightfix.admin")) {
                sender.sendMessage("\u00a7cYou do not have permission to use this command.");
                return true;
            }

            Player target;
            if (args.length >= 2) {
                target = Bukkit.getPlayerExact(args[1]);
            } else {
                if (!(sender instanceof Player)) {
                    sender.sendMessage("\u00a7cSpecify a player: /" + label + " togglewarnings <player>");
                    return true;
                }
                target = (Player) sender;
            }

            if (target == null) {
                sender.sendMessage("\u00a7cPlayer not found.");
                return true;
            }

            // The listener keys the setting by UUID and returns the state after the toggle, which
            // decides which message is sent.
            boolean nowEnabled = listener.toggleWarnings(target.getUniqueId());
            String msg = nowEnabled
                    ? "\u00a7aWarnings for " + target.getName() + ": \u00a72enabled"
                    : "\u00a7aWarnings for " + target.getName() + ": \u00a7cdisabled";
            sender.sendMessage(msg);

            // Notify the target if it's a different player
            if (!sender.equals(target)) {
                target.sendMessage("\u00a7eYour height warnings have been "
                        + (nowEnabled ? "\u00a72enabled" : "\u00a7cdisabled")
                        + "\u00a7e by an administrator.");
            }
            return true;
        }

        // Any first argument that matches none of the subcommands ends here.
        sender.sendMessage("\u00a7cUsage: /" + label + " reload|info|check|stats|togglewarnings");
        return true;
    }
}
