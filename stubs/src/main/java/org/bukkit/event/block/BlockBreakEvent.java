// Stand-in for the Paper (Bukkit) API, not the real server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Block block, Player player) { super(block, player); }
}
