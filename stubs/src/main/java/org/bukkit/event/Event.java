// Stand-in for the Paper (Bukkit) API, not the real server. The cancelled flag is kept here for
// every event; only the move, teleport, place and break events are ever cancelled.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
