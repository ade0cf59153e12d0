/*
 * Limits the Y range of Bedrock players, as detected by FloodgateHook, and only in configured
 * worlds and gamemodes. Each event handler first checks its config flag and then shouldEnforce. It
 * compares the target Y against the world's max and optional min limits, then clamps or redirects
 * the movement, or cancels the block event. Violations go through handleLimitHit or
 * handleBuildBlocked, which record stats, send throttled player messages, send a once-per-session
 * title and notify staff. Two in-memory UUID sets hold per-player state: titleSent is cleared on
 * quit, while warningsDisabled changes only through toggleWarnings.
 */
package fr.garvetro.bteheightfix.listener;

import fr.garvetro.bteheightfix.BTEHeightFixPlugin;
import fr.garvetro.bteheightfix.config.ConfigManager;
import fr.garvetro.bteheightfix.hook.FloodgateHook;
import fr.garvetro.bteheightfix.message.MessageManager;
import fr.garvetro.bteheightfix.stats.StatsManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Core limiting logic. Checks Floodgate (Bedrock), bypass permission,
 * world whitelist and gamemode before applying any Y limit.
 *
 * If teleporting is enabled: when a player reaches the limit,
 * they are sent to the configured destination
 * instead of being clamped on the Y axis.
 */
public final class PlayerHeightListener implements Listener {

    /**
     * Turns §-coded strings into Adventure components; used only for the staff notification
     * messages.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacySection();

    private final BTEHeightFixPlugin plugin;
    private final ConfigManager       config;
    private final MessageManager      messages;
    private final StatsManager        stats;
    private final FloodgateHook       floodgate;

    // Players who disabled warnings
    private final Set<UUID> warningsDisabled = new HashSet<>();
    // Per-session: players who already received the first-violation title
    private final Set<UUID> titleSent = new HashSet<>();

    public PlayerHeightListener(BTEHeightFixPlugin plugin, ConfigManager config,
                                MessageManager messages, StatsManager stats,
                                FloodgateHook floodgate) {
        this.plugin    = plugin;
        this.config    = config;
        this.messages  = messages;
        this.stats     = stats;
        this.floodgate = floodgate;
    }

    // ── Exposed getters for command helpers ───────────────────────────────────
    public double getDefaultMaxBedrockY()    { return config.getDefaultMaxY(); }
    public boolean isWorldFilterEnabled()    { return config.isWorldFilterEnabled(); }
    /**
     * Wraps the config's set in a read-only view, so command code cannot change the apply-worlds
     * list through this getter.
     */
    public Set<String> getApplyWorlds() {
        return Collections.unmodifiableSet(config.getApplyWorlds());
    }
    public boolean isBlockBuildingAboveLimit() { return config.isBlockBuildingAboveLimit(); }
    public boolean isMovementCheckEnabled()    { return config.isMovementCheckEnabled(); }
    public boolean isUseActionBar()            { return config.isUseActionBar(); }
    public double  getWarnAtY()                { return config.getWarnAtY(); }
    public boolean isFixOnJoin()               { return config.isFixOnJoin(); }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private boolean shouldEnforce(Player player, World world) {
        // All four conditions must hold. Non-Bedrock players fail at the first check, before the
        // permission, gamemode or world lookups run.
        return floodgate.isBedrock(player)
                && !hasBypass(player)
                && isGamemodeEnforced(player)
                && isInLimitedWorld(world);
    }

    private boolean hasBypass(Player player) {
        String perm = config.getBypassPermission();
        // A null or empty bypass permission disables bypassing for everyone.
        return perm != null && !perm.isEmpty() && player.hasPermission(perm);
    }

    private boolean isInLimitedWorld(World world) {
        // A null world is never limited. With the filter off, every world is limited. With it on,
        // the world name is lowercased before the lookup, so only lowercase entries in the apply
        // list can match.
        if (world == null) return false;
        if (!config.isWorldFilterEnabled()) return true;
        return config.getApplyWorlds().contains(world.getName().toLowerCase());
    }

    private boolean isGamemodeEnforced(Player player) {
        Set<GameMode> enforced = config.getEnforcedGamemodes();
        // An empty enforced-gamemode set means every gamemode is enforced.
        return enforced.isEmpty() || enforced.contains(player.getGameMode());
    }

    /** Toggles the warning display for a player. Returns the new state (true=enabled). */
    public boolean toggleWarnings(UUID uuid) {
        // Flips membership and returns the new enabled state. For example, the first call for a
        // UUID adds it and returns false.
        if (warningsDisabled.contains(uuid)) {
            warningsDisabled.remove(uuid);
            return true;   // now enabled
        } else {
            warningsDisabled.add(uuid);
            return false;  // now disabled
        }
    }

    private boolean areWarningsEnabled(Player player) {
        return !warningsDisabled.contains(player.getUniqueId());
    }

    /**
     * Per-world limits are looked up by the exact world name, without the lowercasing used by the
     * world filter.
     */
    private double maxYFor(World world) {
        return config.getMaxYFor(world.getName());
    }

    private double minYFor(World world) {
        return config.getMinYFor(world.getName());
    }

    // ── Violation handlers ────────────────────────────────────────────────────

    /**
     * Called when a player hits the Y-limit.
     * Increments stats and sends messages (unless warnings are disabled).
     * Title is only sent on the FIRST violation per session.
     */
    private void handleLimitHit(Player player, double limitY, double currentY) {
        // The hit is counted even when the message is suppressed by the toggle or the cooldown.
        stats.recordLimitHit(player.getUniqueId(), currentY);

        if (areWarningsEnabled(player) && !messages.isOnCooldown(player)) {
            String msg = messages.format(config.getLimitMessage(), player, limitY, currentY);
            messages.send(player, msg);
        }

        // Title — first-violation only
        if (config.isSendTitleOnFirstViolation()
                && !titleSent.contains(player.getUniqueId())) {
            messages.sendTitle(player,
                    messages.format(config.getTitleMain(),     player, limitY, currentY),
                    messages.format(config.getTitleSubtitle(), player, limitY, currentY));
            titleSent.add(player.getUniqueId());
        }

        // Staff are notified on every hit, regardless of the violating player's warning setting or
        // cooldown.
        notifyStaff(player, limitY, currentY);
    }

    private void handleBuildBlocked(Player player, double limitY, double blockY) {
        stats.recordBuildBlocked(player.getUniqueId(), blockY);
        // The stats are recorded before this guard, so blocked builds are counted even when no
        // message is sent.
        if (!areWarningsEnabled(player) || messages.isOnCooldown(player)) return;
        String msg = messages.format(config.getBuildBlockedMessage(), player, limitY, blockY);
        messages.send(player, msg);
    }

    private void notifyStaff(Player player, double limitY, double currentY) {
        if (!config.isStaffNotify()) return;
        String base = config.getStaffNotifyMessage();
        if (base == null || base.isEmpty()) return;
        String formatted = messages.format(base, player, limitY, currentY);
        // The violating player is excluded. A null or empty staff permission sends the message to
        // every other online player.
        plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> !p.equals(player))
                .filter(p -> {
                    String perm = config.getStaffNotifyPermission();
                    return perm == null || perm.isEmpty() || p.hasPermission(perm);
                })
                .forEach(p -> p.sendMessage(LEGACY.deserialize(config.getPrefix() + formatted)));
        if (config.isLogToConsole()) {
            // The pattern "§." removes each section sign together with the character after it, so
            // the console line has no colour codes.
            plugin.getLogger().info(formatted.replaceAll("§.", ""));
        }
    }

    private void maybeSendWarn(Player player, double limitY, double y) {
        String msg = config.getWarnMessage();
        if (msg == null || msg.isEmpty()) return;
        if (!areWarningsEnabled(player)) return;
        // The warning fires only in the band warnAtY <= y < limitY. For example, with warnAtY 240
        // and a limit of 256, y 250 warns, while y 256 and above are left to handleLimitHit.
        if (y < config.getWarnAtY() || y >= limitY) return;
        if (messages.isOnCooldown(player)) return;
        String formatted = messages.format(msg, player, limitY, y);
        messages.send(player, formatted);
    }

    // ── Destination calculation ───────────────────────────────────────────────

    /**
     * Returns the destination location.
     * - Teleport enabled  → returns the configured tp coordinates
     * - Teleport disabled → clamps Y on the current X/Z position
     */
    private Location clampedLocation(Location original, double maxY, double minY, World world) {
        // When teleporting is enabled, every breach goes to the fixed destination, whether it
        // crossed the max or the min limit.
        if (config.isTpEnabled()) {
            return buildTpDestination(world);
        }
        // Clamp Y only
        Location dest = original.clone();
        // The max limit is checked first, so at most one bound is applied. The clone keeps the
        // event's own Location untouched.
        if (original.getY() > maxY) {
            dest.setY(maxY);
        } else if (config.isMinYEnabled() && original.getY() < minY) {
            dest.setY(minY);
        }
        return dest;
    }

    /** Builds the destination Location from config, resolving the world by name. */
    private Location buildTpDestination(World currentWorld) {
        // Falls back to the player's current world when no world name is configured or the named
        // world is not loaded.
        World target = currentWorld;
        String worldName = config.getTpWorldName();
        if (worldName != null && !worldName.isEmpty()) {
            World w = plugin.getServer().getWorld(worldName);
            if (w != null) target = w;
        }
        return new Location(target,
                config.getTpX(), config.getTpY(), config.getTpZ(),
                config.getTpYaw(), config.getTpPitch());
    }

    // ── Event handlers ────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // On join, Y is clamped in place even if teleporting is enabled. No stats, messages or
        // title are produced.
        if (!config.isFixOnJoin()) return;

        Player player = event.getPlayer();
        World  world  = player.getWorld();
        if (!shouldEnforce(player, world)) return;

        Location loc  = player.getLocation().clone();
        double   maxY = maxYFor(world);
        double   minY = minYFor(world);
        boolean  changed = false;

        if (loc.getY() > maxY) { loc.setY(maxY); changed = true; }
        // The min check reads the already clamped Y, so with maxY below minY a location above maxY
        // ends up at minY.
        if (config.isMinYEnabled() && loc.getY() < minY) { loc.setY(minY); changed = true; }

        if (changed) player.teleport(loc);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!config.isMovementCheckEnabled()) return;
        if (event.getTo() == null) return;
        // Moves that stay inside the same block are skipped, such as head turns and small steps.
        // Limits are therefore checked only when the player crosses a block boundary.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;

        Player player = event.getPlayer();
        World  world  = event.getTo().getWorld();
        if (!shouldEnforce(player, world)) return;

        double maxY = maxYFor(world);
        double minY = minYFor(world);
        double newY = event.getTo().getY();

        // The raw target Y is recorded before any correction, so the stats can hold a value past
        // the limit.
        stats.updateMaxY(player.getUniqueId(), newY);

        if (newY > maxY || (config.isMinYEnabled() && newY < minY)) {
            Location dest = clampedLocation(event.getTo(), maxY, minY, world);
            event.setTo(dest);
            // limitY is the bound that was crossed, and currentY is the corrected Y. For example,
            // with newY 300, maxY 256 and teleporting off, the destination is at 256 and the call
            // is handleLimitHit(player, 256, 256). With teleporting on, currentY is the configured
            // teleport Y.
            handleLimitHit(player, newY > maxY ? maxY : minY, dest.getY());
        } else {
            maybeSendWarn(player, maxY, newY);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Uses the same logic as onPlayerMove but without the same-block filter, so every teleport
        // target is checked. It is gated by the movement-check flag as well.
        if (!config.isMovementCheckEnabled()) return;
        if (event.getTo() == null) return;

        Player player = event.getPlayer();
        World  world  = event.getTo().getWorld();
        if (!shouldEnforce(player, world)) return;

        double maxY = maxYFor(world);
        double minY = minYFor(world);
        double newY = event.getTo().getY();

        stats.updateMaxY(player.getUniqueId(), newY);

        if (newY > maxY || (config.isMinYEnabled() && newY < minY)) {
            Location dest = clampedLocation(event.getTo(), maxY, minY, world);
            // Replacing the target redirects the teleport itself, either to the clamped position
            // or to the configured destination.
            event.setTo(dest);
            handleLimitHit(player, newY > maxY ? maxY : minY, dest.getY());
        } else {
            maybeSendWarn(player, maxY, newY);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!config.isBlockBuildingAboveLimit()) return;

        Player player = event.getPlayer();
        World  world  = event.getBlock().getWorld();
        if (!shouldEnforce(player, world)) return;

        double maxY    = maxYFor(world);
        double minY    = minYFor(world);
        int    blockY  = event.getBlock().getY();

        // The integer block Y is compared with double limits. For example, with maxY 255.5, a
        // block at 256 is cancelled and a block at 255 is allowed.
        if (blockY > maxY || (config.isMinYEnabled() && blockY < minY)) {
            event.setCancelled(true);
            handleBuildBlocked(player, blockY > maxY ? maxY : minY, blockY);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!config.isBlockBuildingAboveLimit()) return;

        Player player = event.getPlayer();
        World  world  = event.getBlock().getWorld();
        if (!shouldEnforce(player, world)) return;

        double maxY    = maxYFor(world);
        double minY    = minYFor(world);
        int    blockY  = event.getBlock().getY();

        if (blockY > maxY || (config.isMinYEnabled() && blockY < minY)) {
            // Breaking is blocked under the same rule as placing, so blocks outside the range can
            // be neither placed nor removed.
            event.setCancelled(true);
            handleBuildBlocked(player, blockY > maxY ? maxY : minY, blockY);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Per-session state is reset here, so the title is sent again after a rejoin. The
        // warningsDisabled set is not touched.
        messages.clearCooldown(uuid);
        titleSent.remove(uuid);
        stats.savePlayer(uuid); // persist stats on logout
    }

    // ── Public helpers for commands ───────────────────────────────────────────

    /** Returns detailed info about a single player. */
    public String getCheckInfo(Player target) {
        World  world = target.getWorld();
        double maxY  = maxYFor(world);
        double minY  = minYFor(world);
        // Y and the limits are truncated by the int casts. The min line appears only when the min
        // limit is enabled.
        return "§e=== BTEHeightFix Check: §f" + target.getName() + " §e===\n"
                + "§7Bedrock: §f" + (floodgate.isBedrock(target) ? "yes" : "no") + "\n"
                + "§7World: §f" + world.getName() + "\n"
                + "§7Current Y: §f" + (int) target.getLocation().getY() + "\n"
                + "§7Max limit: §f" + (int) maxY + "\n"
                + (config.isMinYEnabled() ? "§7Min limit: §f" + (int) minY + "\n" : "")
                + "§7Gamemode enforced: §f" + (isGamemodeEnforced(target) ? "yes" : "no") + "\n"
                + "§7Bypass: §f" + (hasBypass(target) ? "yes" : "no") + "\n"
                + "§7Warnings: §f" + (areWarningsEnabled(target) ? "enabled" : "disabled");
    }

    /** Delegates to StatsManager for a player's stats output. */
    public String getStatsInfo(Player target) {
        return stats.getStatsInfo(target);
    }

    /** Toggles warnings for a player. */
    public boolean toggleWarningsCmd(UUID uuid) {
        // Delegates to toggleWarnings, so the return value is the same new enabled state.
        return toggleWarnings(uuid);
    }
}
