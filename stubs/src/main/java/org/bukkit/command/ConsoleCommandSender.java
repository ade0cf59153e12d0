// Stand-in for the Paper (Bukkit) API, not the real server: the console holds every permission
// and keeps and prints what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public final class ConsoleCommandSender implements CommandSender {
    public final List<String> received = new ArrayList<>();
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.print("[console] " + message);
    }
}
