// Stand-in for the Paper (Bukkit) API, not the real server: a world is only its name.
package org.bukkit;

public final class World {
    private final String name;

    public World(String name) { this.name = name; }

    public String getName() { return name; }
}
