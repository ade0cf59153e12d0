// Stand-in for the Paper (Bukkit) API, not the real server.
package org.bukkit.event;

public interface Listener { }
