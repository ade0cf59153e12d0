/*
 * Finds the Floodgate API by reflection, so the plugin does not need it at compile time. The
 * constructor resolves the API singleton and its isFloodgatePlayer(UUID) method once and caches
 * them. If the lookup fails, the hook stays unavailable and reports every player as non-Bedrock.
 */
package fr.garvetro.bteheightfix.hook;

import fr.garvetro.bteheightfix.BTEHeightFixPlugin;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class FloodgateHook {

    private final Object  api;
    private final Method  isFloodgatePlayer;
    private final boolean available;

    public FloodgateHook(BTEHeightFixPlugin plugin) {
        Object tempApi = null;
        Method tempMethod = null;
        boolean tempAvailable = false;
        // Any failure (class missing, method missing, invocation error) leaves all three
        // temporaries at their defaults, so available is false.
        try {
            Class<?> apiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            tempApi   = apiClass.getMethod("getInstance").invoke(null);
            tempMethod = apiClass.getMethod("isFloodgatePlayer", UUID.class);
            tempAvailable = true;
            plugin.getLogger().info("Floodgate integration detected (Bedrock limitation active).");
        } catch (Exception e) {
            plugin.getLogger().warning("Floodgate not found or incompatible — Bedrock limitation will not work.");
        }
        this.api = tempApi;
        this.isFloodgatePlayer = tempMethod;
        this.available = tempAvailable;
    }

    public boolean isBedrock(Player player) {
        if (!available) return false;
        try {
            // The reflective call is unboxed to Boolean; if it throws, the player is treated as
            // Java.
            return (Boolean) isFloodgatePlayer.invoke(api, player.getUniqueId());
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAvailable() {
        return available;
    }
}
