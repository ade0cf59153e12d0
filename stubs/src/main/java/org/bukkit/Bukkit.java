// Stand-in for the Paper (Bukkit) API, not the real server: static access to the running Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    static void setServer(Server running) { server = running; }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
