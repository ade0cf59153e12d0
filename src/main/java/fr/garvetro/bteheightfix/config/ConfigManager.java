/*
 * Reads config.yml into typed fields on each reload and exposes them through getters. Per-world
 * height limits are stored under lower-cased world names. The lookup methods lower-case the
 * requested name and fall back to the global defaults. Until reload runs, the fields hold Java
 * defaults (0, false, null), except the world set and gamemode set, which start empty. Defaults
 * for several keys are derived from the max Y that was just read, so the order of reads inside
 * reload matters.
 */
package fr.garvetro.bteheightfix.config;

import fr.garvetro.bteheightfix.BTEHeightFixPlugin;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Loads and exposes all plugin settings from {@code config.yml}.
 *
 * <p>
 * Call {@link #reload()} to hot-reload without restarting the server.
 * </p>
 */
public final class ConfigManager {

    private final BTEHeightFixPlugin plugin;

    // ── Height limits ──
    private double defaultMaxY;
    private double defaultMinY;
    private boolean minYEnabled;
    /**
     * Both maps are cleared and refilled on every reload, so a world removed from the file stops
     * being limited.
     */
    private final Map<String, Double> perWorldMaxLimits = new HashMap<>();
    private final Map<String, Double> perWorldMinLimits = new HashMap<>();

    // ── World filter ──
    private boolean worldFilterEnabled;
    /**
     * Starts as an empty set so getApplyWorlds never returns null, even before the first reload.
     */
    private Set<String> applyWorlds = Collections.emptySet();

    // ── Messages ──
    private String prefix;
    private String limitMessage;
    private String buildBlockedMessage;
    private String warnMessage;
    private String staffNotifyMessage;

    // ── Behaviour ──
    private boolean movementCheckEnabled;
    private boolean blockBuildingAboveLimit;
    /**
     * Read from "message-cooldown-ms"; 2000 when the key is absent.
     */
    private long messageCooldownMs;
    private boolean useActionBar;
    private double warnAtY;
    private String bypassPermission;
    private boolean staffNotify;
    private String staffNotifyPermission;
    private boolean logToConsole;

    // ── Teleport ──
    private boolean tpEnabled;
    private String tpWorldName;
    private double tpX, tpY, tpZ;
    private float tpYaw, tpPitch;

    // ── Join fix ──
    private boolean fixOnJoin;

    // ── Title ──
    private boolean sendTitleOnFirstViolation;
    private String titleMain;
    private String titleSubtitle;

    // ── Warnings ──
    private boolean warningsEnabledByDefault;

    // ── Gamemode enforcement ──
    private Set<GameMode> enforcedGamemodes = EnumSet.noneOf(GameMode.class);

    public ConfigManager(BTEHeightFixPlugin plugin) {
        this.plugin = plugin;
    }

    /** Reloads all settings from {@code config.yml}. */
    public void reload() {
        // reloadConfig re-reads the file from disk; getConfig must be called after it to get the
        // fresh object.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // The max Y must be read first: the defaults for warn-at-y and the teleport Y below are
        // derived from it. With 512 those are 492 and 502.
        defaultMaxY = config.getDouble("max-bedrock-y", 512.0);
        minYEnabled = config.getBoolean("enable-min-y-check", false);
        // The min Y is read even when the check is off; getMinYFor is the place where a disabled
        // check takes effect.
        defaultMinY = config.getDouble("min-bedrock-y", -64.0);

        // Messages
        prefix = config.getString("prefix", "");
        limitMessage = config.getString("limit-message", "");
        buildBlockedMessage = config.getString("build-blocked-message", "");
        warnMessage = config.getString("warn-message", "");
        staffNotifyMessage = config.getString("staff-notify-message", "");

        // Behaviour
        movementCheckEnabled = config.getBoolean("movement-check-enabled", true);
        blockBuildingAboveLimit = config.getBoolean("block-building-above-limit", true);
        messageCooldownMs = config.getLong("message-cooldown-ms", 2000L);
        useActionBar = config.getBoolean("use-actionbar", false);
        warnAtY = config.getDouble("warn-at-y", defaultMaxY - 20.0);
        bypassPermission = config.getString("bypass-permission", "bteheightfix.bypass");
        staffNotify = config.getBoolean("staff-notify", true);
        staffNotifyPermission = config.getString("staff-notify-permission", "bteheightfix.notify");
        logToConsole = config.getBoolean("log-to-console", false);

        // Teleport
        tpEnabled = config.getBoolean("teleport-on-violation.enabled", false);
        tpWorldName = config.getString("teleport-on-violation.world", "");
        tpX = config.getDouble("teleport-on-violation.x", 0.5);
        tpY = config.getDouble("teleport-on-violation.y", defaultMaxY - 10.0);
        tpZ = config.getDouble("teleport-on-violation.z", 0.5);
        // YAML numbers are read as double and narrowed to float for yaw and pitch.
        tpYaw = (float) config.getDouble("teleport-on-violation.yaw", 0.0);
        tpPitch = (float) config.getDouble("teleport-on-violation.pitch", 0.0);

        // Join
        fixOnJoin = config.getBoolean("fix-on-join", true);

        // Title
        sendTitleOnFirstViolation = config.getBoolean("send-title-on-first-violation", true);
        titleMain = config.getString("title-main", "§cHeight limit reached");
        titleSubtitle = config.getString("title-subtitle", "§7You are limited to %maxy% on Bedrock.");

        // Warnings
        warningsEnabledByDefault = config.getBoolean("warnings-enabled-by-default", true);

        // These run after the defaults are set, so missing per-world values fall back to this
        // reload's defaultMaxY and defaultMinY.
        loadWorldFilter(config);
        loadPerWorldLimits(config);
        loadGamemodes(config);
    }

    private void loadWorldFilter(FileConfiguration config) {
        List<String> worlds = config.getStringList("apply-only-in-worlds");
        // An absent or empty list turns the filter off entirely rather than matching no worlds.
        if (worlds == null || worlds.isEmpty()) {
            this.applyWorlds = Collections.emptySet();
            this.worldFilterEnabled = false;
        } else {
            Set<String> lowercasedWorlds = new HashSet<>();
            // Null entries are dropped and names are lower-cased, so "World" and "world" collapse
            // into one entry.
            worlds.stream().filter(Objects::nonNull).map(String::toLowerCase).forEach(lowercasedWorlds::add);
            // A new set replaces the old one, so a set handed out before this reload keeps its old
            // contents.
            this.applyWorlds = Collections.unmodifiableSet(lowercasedWorlds);
            this.worldFilterEnabled = true;
        }
    }

    private void loadPerWorldLimits(FileConfiguration config) {
        perWorldMaxLimits.clear();
        ConfigurationSection maxSection = config.getConfigurationSection("per-world-limits");
        if (maxSection != null) {
            // getKeys(false) reads only direct children; a value that is not a number gets the
            // global max instead.
            maxSection.getKeys(false).forEach(key ->
                    perWorldMaxLimits.put(key.toLowerCase(), maxSection.getDouble(key, defaultMaxY)));
        }

        perWorldMinLimits.clear();
        ConfigurationSection minSection = config.getConfigurationSection("per-world-min-limits");
        if (minSection != null) {
            // Min-limit keys are lower-cased the same way, and a value that is not a number falls
            // back to defaultMinY.
            minSection.getKeys(false).forEach(key ->
                    perWorldMinLimits.put(key.toLowerCase(), minSection.getDouble(key, defaultMinY)));
        }
    }

    private void loadGamemodes(FileConfiguration config) {
        enforcedGamemodes.clear();
        ConfigurationSection gmSection = config.getConfigurationSection("enforce-gamemodes");
        // Without the section the set stays empty after the clear above.
        if (gmSection == null) return;

        for (String key : gmSection.getKeys(false)) {
            try {
                // Keys are upper-cased with Locale.ROOT to match enum names, so "creative" maps to
                // CREATIVE. A false value leaves the mode out, and a value that is not a boolean
                // counts as true.
                GameMode gm = GameMode.valueOf(key.toUpperCase(Locale.ROOT));
                if (gmSection.getBoolean(key, true)) enforcedGamemodes.add(gm);
            } catch (IllegalArgumentException e) {
                // An unknown name is logged and skipped, and the remaining keys still load.
                plugin.getLogger().warning("Unknown gamemode in config: " + key);
            }
        }
    }

    // ── Getters ──────────────────────────────────────────────────────────────

    public double getDefaultMaxY() { return defaultMaxY; }

    public double getDefaultMinY() { return defaultMinY; }

    public boolean isMinYEnabled() { return minYEnabled; }

    /**
     * The lookup is case-insensitive: "World_Nether" finds a key written as "world_nether", and an
     * unlisted world gets defaultMaxY.
     */
    public double getMaxYFor(String worldName) {
        return perWorldMaxLimits.getOrDefault(worldName.toLowerCase(), defaultMaxY);
    }

    public double getMinYFor(String worldName) {
        // When the check is disabled, negative infinity is returned, so no finite Y lies below it.
        if (!minYEnabled) return Double.NEGATIVE_INFINITY;
        return perWorldMinLimits.getOrDefault(worldName.toLowerCase(), defaultMinY);
    }

    public boolean isWorldFilterEnabled() { return worldFilterEnabled; }

    public Set<String> getApplyWorlds() { return applyWorlds; }

    public String getPrefix() { return prefix; }

    public String getLimitMessage() { return limitMessage; }

    public String getBuildBlockedMessage() { return buildBlockedMessage; }

    public String getWarnMessage() { return warnMessage; }

    public String getStaffNotifyMessage() { return staffNotifyMessage; }

    public boolean isMovementCheckEnabled() { return movementCheckEnabled; }

    public boolean isBlockBuildingAboveLimit() { return blockBuildingAboveLimit; }

    public long getMessageCooldownMs() { return messageCooldownMs; }

    public boolean isUseActionBar() { return useActionBar; }

    public double getWarnAtY() { return warnAtY; }

    public String getBypassPermission() { return bypassPermission; }

    public boolean isStaffNotify() { return staffNotify; }

    public String getStaffNotifyPermission() { return staffNotifyPermission; }

    public boolean isLogToConsole() { return logToConsole; }

    public boolean isTpEnabled() { return tpEnabled; }

    public String getTpWorldName() { return tpWorldName; }

    public double getTpX() { return tpX; }

    public double getTpY() { return tpY; }

    public double getTpZ() { return tpZ; }

    public float getTpYaw() { return tpYaw; }

    public float getTpPitch() { return tpPitch; }

    public boolean isFixOnJoin() { return fixOnJoin; }

    public boolean isSendTitleOnFirstViolation() { return sendTitleOnFirstViolation; }

    public String getTitleMain() { return titleMain; }

    public String getTitleSubtitle() { return titleSubtitle; }

    public boolean isWarningsEnabledByDefault() { return warningsEnabledByDefault; }

    public Set<GameMode> getEnforcedGamemodes() {
        // The view is read-only, but it is backed by the live set, so callers see later reloads.
        return Collections.unmodifiableSet(enforcedGamemodes);
    }

}
