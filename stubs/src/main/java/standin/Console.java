// Stand-in server console, not a real server: loads a plugin jar into the stand-in Server, runs
// the lines read from standard input until "stop" or the end of input, then disables the plugin.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public final class Console {
    private final Server server;

    private Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java -jar server-standin.jar <plugin jar> [--without-floodgate]");
            System.exit(2);
        }
        boolean floodgate = !List.of(args).contains("--without-floodgate");
        Server server = new Server(new File(System.getProperty("user.dir")), floodgate, System.out);
        server.load(new File(args[0]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                console.run(line);
            } catch (RuntimeException e) {
                server.print("Cannot run \"" + line + "\": " + e.getMessage());
            }
        }
        server.stop();
    }

    private void run(String line) {
        String[] w = line.strip().split(" ");
        // Lines starting with as, tab, join, move, teleport, place, break, gamemode, perm or quit
        // are handled here and never reach command dispatch, so the console sender cannot run a
        // plugin command with one of those names. Only other lines are dispatched as console
        // commands, whereas a Paper console dispatches every line it reads.
        switch (w[0]) {
            case "as" -> server.dispatch(player(w, 1), line.strip().split(" ", 3)[2]);
            case "tab" -> server.print("completions: "
                    + server.tabComplete(sender(w[1]), line.stripLeading().split(" ", 3)[2]));
            case "join" -> {
                World world = w.length > 6 ? server.createWorld(w[6]) : server.getWorld("world");
                Location at = w.length > 3 ? new Location(world, num(w, 3), num(w, 4), num(w, 5), 0f, 0f)
                        : new Location(world, 0.5, 64, 0.5, 0f, 0f);
                if (!w[2].equals("bedrock") && !w[2].equals("java")) throw new IllegalArgumentException("bedrock or java?");
                whereIs(server.join(w[1], w[2].equals("bedrock"), at), true);
            }
            case "move" -> whereIs(player(w, 1), server.move(player(w, 1), target(w)));
            case "teleport" -> whereIs(player(w, 1), player(w, 1).teleport(target(w)));
            case "place", "break" -> {
                Player player = player(w, 1);
                Block block = new Block(player.getWorld(), (int) num(w, 2), (int) num(w, 3), (int) num(w, 4));
                Event event = w[0].equals("place") ? new BlockPlaceEvent(block, player) : new BlockBreakEvent(block, player);
                server.getPluginManager().callEvent(event);
                server.print(event.isCancelled() ? "-> cancelled" : "-> " + w[0] + " done at " + block);
            }
            case "gamemode" -> player(w, 1).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
            case "perm" -> player(w, 1).permissions.add(w[2]);
            case "quit" -> server.quit(player(w, 1));
            default -> server.dispatch(server.getConsoleSender(), line.strip());
        }
    }

    private void whereIs(Player player, boolean done) {
        server.print(done ? "-> " + player.getName() + " at " + player.getLocation() : "-> cancelled");
    }

    /** x y z [world] from index 2, keeping the player's yaw and pitch. */
    private Location target(String[] w) {
        Location from = player(w, 1).getLocation();
        World world = w.length > 5 ? server.createWorld(w[5]) : from.getWorld();
        return new Location(world, num(w, 2), num(w, 3), num(w, 4), from.getYaw(), from.getPitch());
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? server.getConsoleSender() : player(new String[] {name}, 0);
    }

    private Player player(String[] w, int i) {
        if (w.length <= i) throw new IllegalArgumentException("a player name is missing");
        Player player = server.getPlayerExact(w[i]);
        if (player == null) throw new IllegalArgumentException(w[i] + " is not online");
        return player;
    }

    private static double num(String[] w, int i) {
        if (w.length <= i) throw new IllegalArgumentException("a number is missing");
        try {
            return Double.parseDouble(w[i]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(w[i] + " is not a number");
        }
    }
}
