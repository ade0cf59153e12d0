package fr.garvetro.bteheightfix.message;

import fr.garvetro.bteheightfix.config.ConfigManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;

/**
 * Handles message formatting and delivery.
 * Supports legacy section-sign color codes (§), placeholders, action bar, and cooldowns.
 */
public final class MessageManager {

    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    private final ConfigManager config;
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public MessageManager(ConfigManager config) {
        this.config = config;
    }

    // -------------------------------------------------------------------------
    // Formatting
    // -------------------------------------------------------------------------

    public String format(String template, Player player, double limitY, double currentY) {
        // A null or empty template yields "", which send() then drops, so no bare prefix is ever
        // sent.
        if (template == null || template.isEmpty()) return "";
        // Both %maxy% and %miny% take the same limitY. The int casts truncate toward zero, so
        // 255.9 shows as 255 and -64.7 as -64.
        return template
                .replace("%maxy%", String.valueOf((int) limitY))
                .replace("%miny%", String.valueOf((int) limitY))
                .replace("%player%", player.getName())
                .replace("%world%", player.getWorld().getName())
                .replace("%y%", String.valueOf((int) currentY));
    }

    // -------------------------------------------------------------------------
    // Send messages
    // -------------------------------------------------------------------------

    /**
     * Sends a prefixed chat or action bar message to the player.
     * Color codes are read as section signs (§).
     */
    public void send(Player player, String message) {
        // This check runs before the prefix is added, so an empty message never goes out as a
        // prefix alone.
        if (message == null || message.isEmpty()) return;

        // The prefix is joined before deserializing, so its colour codes carry into the message
        // text.
        String full = config.getPrefix() + message;

        if (config.isUseActionBar()) {
            player.sendActionBar(LEGACY.deserialize(full));
        } else {
            player.sendMessage(LEGACY.deserialize(full));
        }
    }

    /**
     * Sends a title and subtitle to the player.
     */
    public void sendTitle(Player player, String main, String subtitle) {
        Title title = Title.title(
                LEGACY.deserialize(main),
                LEGACY.deserialize(subtitle),
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(3), Duration.ofMillis(500))
        );
        player.showTitle(title);
    }

    // -------------------------------------------------------------------------
    // Cooldowns
    // -------------------------------------------------------------------------

    /**
     * Returns true if the player is still within the message cooldown window;
     * otherwise records the current time and returns false.
     */
    public boolean isOnCooldown(Player player) {
        long now = System.currentTimeMillis();
        Long last = cooldowns.get(player.getUniqueId());
        // The time is not refreshed while the player is on cooldown, so the window runs from the
        // last accepted message, not the last attempt.
        if (last != null && (now - last) < config.getMessageCooldownMs()) {
            return true;
        }
        // A false result also stamps the time, so callers should send only when this returns
        // false.
        cooldowns.put(player.getUniqueId(), now);
        return false;
    }

    public void clearCooldown(UUID uuid) {
        cooldowns.remove(uuid);
    }
}
