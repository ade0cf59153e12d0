/*
 * Sets up the plugin on enable and tears it down on disable. On enable it builds the config,
 * message, stats, Floodgate hook and listener objects, registers the listener for events and wires
 * one object as both executor and tab completer of the command. All parts share the single
 * ConfigManager instance built here, and the command reaches them through the getters below. On
 * disable it saves stats.
 */
package fr.garvetro.bteheightfix;

import fr.garvetro.bteheightfix.command.BTEHeightFixCommand;
import fr.garvetro.bteheightfix.config.ConfigManager;
import fr.garvetro.bteheightfix.hook.FloodgateHook;
import fr.garvetro.bteheightfix.listener.PlayerHeightListener;
import fr.garvetro.bteheightfix.message.MessageManager;
import fr.garvetro.bteheightfix.stats.StatsManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. Acts as the service registry — all sub-systems are created
 * here and accessed via getters.
 *
 * <pre>
 * BTEHeightFix
 * ├── config/      → ConfigManager
 * ├── listener/    → PlayerHeightListener
 * ├── hook/        → FloodgateHook
 * ├── command/     → BTEHeightFixCommand
 * ├── message/     → MessageManager
 * └── stats/       → StatsManager
 * </pre>
 */
public final class BTEHeightFixPlugin extends JavaPlugin {

    private ConfigManager      configManager;
    private MessageManager     messageManager;
    private StatsManager       statsManager;
    private FloodgateHook      floodgateHook;
    private PlayerHeightListener listener;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so the reload below always
        // has a file to read.
        saveDefaultConfig();

        this.configManager  = new ConfigManager(this);
        // Loads the settings before MessageManager and the listener are built from this same
        // instance, and before the startup log reads getDefaultMaxY.
        this.configManager.reload();
        this.messageManager = new MessageManager(configManager);
        this.statsManager   = new StatsManager(this);
        this.floodgateHook  = new FloodgateHook(this);
        // The listener receives the same instances that the getters return, so command handlers
        // and event handlers work on shared state.
        this.listener       = new PlayerHeightListener(
                                    this, configManager, messageManager, statsManager, floodgateHook);

        getServer().getPluginManager().registerEvents(listener, this);

        PluginCommand cmd = getCommand("bteheightfix");
        // getCommand returns null when plugin.yml does not declare the command; the plugin then
        // runs without it and logs nothing about it.
        if (cmd != null) {
            BTEHeightFixCommand executor = new BTEHeightFixCommand(this);
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }

        getLogger().info("BTEHeightFix enabled — default Bedrock limit: "
                + configManager.getDefaultMaxY());
    }

    @Override
    public void onDisable() {
        // The null guard covers onDisable running after an onEnable that failed before
        // statsManager was assigned.
        if (statsManager != null) statsManager.saveAll();
        getLogger().info("BTEHeightFix disabled — stats saved.");
    }

    /** Reloads the configuration without restarting the plugin. */
    public void reloadPlugin() {
        // Only the ConfigManager is refreshed in place; no component is rebuilt, so every holder
        // of it keeps the same object, which now returns the new values.
        configManager.reload();
        getLogger().info("BTEHeightFix configuration reloaded.");
    }

    // ── Getters ──
    public ConfigManager       getConfigManager()  { return configManager;  }
    public MessageManager      getMessageManager() { return messageManager; }
    public StatsManager        getStatsManager()   { return statsManager;   }
    public FloodgateHook       getFloodgateHook()  { return floodgateHook;  }
    public PlayerHeightListener getListener()       { return listener;      }
}
