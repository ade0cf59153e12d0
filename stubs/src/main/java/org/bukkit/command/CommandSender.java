// Stand-in for the Paper (Bukkit) API, not the real server.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
