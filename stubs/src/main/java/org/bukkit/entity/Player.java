// Stand-in for the Paper (Bukkit) API, not the real server: a player keeps and prints what it
// receives, holds only the permissions granted to it, and teleports through PlayerTeleportEvent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * A final class with a public constructor in this stub, whereas Bukkit's Player is an interface
 * that the server implements.
 */
public final class Player implements CommandSender {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    /** Everything received, as "chat: …", "actionbar: …" or "title: main | subtitle". */
    public final List<String> received = new ArrayList<>();
    public final Set<String> permissions = new HashSet<>();
    private final Server server;
    private final UUID uuid;
    private final String name;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(Server server, UUID uuid, String name, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    @Override
    public String getName() { return name; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location.clone(); }

    public void setLocation(Location location) { this.location = location; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        location = event.getTo();
        return true;
    }

    @Override
    public void sendMessage(String message) { receive("chat: " + message); }

    public void sendMessage(Component message) { receive("chat: " + LEGACY.serialize(message)); }

    public void sendActionBar(Component message) { receive("actionbar: " + LEGACY.serialize(message)); }

    public void showTitle(Title title) {
        receive("title: " + LEGACY.serialize(title.title()) + " | " + LEGACY.serialize(title.subtitle()));
    }

    private void receive(String line) {
        received.add(line);
        server.print("[" + name + "] " + line);
    }
}
