/*
 * Keeps per-player counters in an in-memory map keyed by UUID and mirrors them into stats.yml in
 * the plugin's data folder. The constructor fills the map from the file, and the record methods
 * change map entries, creating an entry on first use. Nothing reaches disk until saveAll or
 * savePlayer copies entries into the loaded configuration and writes the whole file. Both save
 * methods rely on dataConfig having been assigned by load.
 */
package fr.garvetro.bteheightfix.stats;

import fr.garvetro.bteheightfix.BTEHeightFixPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Tracks per-player statistics and persists them to stats.yml.
 * Stats include: limit hits, builds blocked, and max Y seen.
 */
public final class StatsManager {

    private final BTEHeightFixPlugin plugin;
    private final File dataFile;
    /**
     * Reassigned on every load; both save methods write into this object, so keys in the file that
     * were never cached are written back unchanged.
     */
    private FileConfiguration dataConfig;

    // In-memory cache — flushed to disk on save
    private final Map<UUID, PlayerStats> cache = new HashMap<>();

    public StatsManager(BTEHeightFixPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    // -------------------------------------------------------------------------
    // Load / Save
    // -------------------------------------------------------------------------

    public void load() {
        if (!dataFile.exists()) {
            try {
                // If creation fails, only a log line is written and loading continues on the
                // missing file.
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create stats.yml: " + e.getMessage());
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // Only top-level keys are read. The map is not cleared first, so a repeated load replaces
        // entries for UUIDs found in the file and keeps entries for all other UUIDs.
        for (String key : dataConfig.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerStats stats = new PlayerStats();
                stats.limitHits      = dataConfig.getInt(key + ".limitHits", 0);
                stats.buildBlocked   = dataConfig.getInt(key + ".buildBlocked", 0);
                // A stored value is read back as is, so an entry saved with no height comes back
                // as 0, not negative infinity, and the summary then shows 0 instead of none.
                stats.maxYSeen       = dataConfig.getDouble(key + ".maxYSeen", Double.NEGATIVE_INFINITY);
                cache.put(uuid, stats);
            } catch (IllegalArgumentException ignored) {
                // Keys that are not UUIDs are skipped
            }
        }
    }

    public void saveAll() {
        cache.forEach((uuid, stats) -> {
            String key = uuid.toString();
            dataConfig.set(key + ".limitHits",    stats.limitHits);
            dataConfig.set(key + ".buildBlocked", stats.buildBlocked);
            // Negative infinity is written as 0 instead of being stored directly.
            dataConfig.set(key + ".maxYSeen",      stats.maxYSeen == Double.NEGATIVE_INFINITY ? 0 : stats.maxYSeen);
        });
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save stats.yml: " + e.getMessage());
        }
    }

    /**
     * Only this player's keys are copied into the configuration before the full file is saved, so
     * other players' cached changes not yet copied are not written.
     */
    public void savePlayer(UUID uuid) {
        PlayerStats stats = cache.get(uuid);
        if (stats == null) return;
        String key = uuid.toString();
        dataConfig.set(key + ".limitHits",    stats.limitHits);
        dataConfig.set(key + ".buildBlocked", stats.buildBlocked);
        dataConfig.set(key + ".maxYSeen",      stats.maxYSeen == Double.NEGATIVE_INFINITY ? 0 : stats.maxYSeen);
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save stats.yml: " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // Recording events
    // -------------------------------------------------------------------------

    public void recordLimitHit(UUID uuid, double y) {
        PlayerStats stats = getOrCreate(uuid);
        stats.limitHits++;
        // The starting value of negative infinity makes the first recorded y the maximum, for
        // example max(-inf, 64) gives 64, and a later 50 leaves it at 64.
        stats.maxYSeen = Math.max(stats.maxYSeen, y);
    }

    public void recordBuildBlocked(UUID uuid, double y) {
        PlayerStats stats = getOrCreate(uuid);
        stats.buildBlocked++;
        stats.maxYSeen = Math.max(stats.maxYSeen, y);
    }

    public void updateMaxY(UUID uuid, double y) {
        PlayerStats stats = getOrCreate(uuid);
        stats.maxYSeen = Math.max(stats.maxYSeen, y);
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    public PlayerStats getStats(UUID uuid) {
        // An unknown player gets a fresh object that is not stored, so changes to it are lost;
        // getOrCreate stores the new entry instead.
        return cache.getOrDefault(uuid, new PlayerStats());
    }

    public boolean hasStats(UUID uuid) {
        return cache.containsKey(uuid);
    }

    private PlayerStats getOrCreate(UUID uuid) {
        return cache.computeIfAbsent(uuid, k -> new PlayerStats());
    }

    /**
     * Formats a stats summary string for a player.
     */
    public String getStatsInfo(Player target) {
        if (!hasStats(target.getUniqueId())) {
            return "§eStats for §f" + target.getName() + "§7: no data yet.";
        }
        PlayerStats s = getStats(target.getUniqueId());
        return "§e=== BTEHeightFix Stats: §f" + target.getName() + " §e===\n"
                + "§7Limit hits: §f" + s.limitHits + "\n"
                + "§7Builds blocked: §f" + s.buildBlocked + "\n"
                + "§7Max Y seen: §f" + (s.maxYSeen > Double.NEGATIVE_INFINITY ? (int) s.maxYSeen : "none");
    }

    // -------------------------------------------------------------------------

    public static final class PlayerStats {
        public int    limitHits    = 0;
        public int    buildBlocked = 0;
        public double maxYSeen     = Double.NEGATIVE_INFINITY;
    }
}
