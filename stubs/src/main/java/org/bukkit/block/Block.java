// Stand-in for the Paper (Bukkit) API, not the real server: a block is only its position.
package org.bukkit.block;

import org.bukkit.World;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getY() { return y; }

    @Override
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
