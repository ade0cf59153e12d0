package fr.garvetro.bteheightfix;

import java.io.File;
import java.io.PrintStream;
import java.io.OutputStream;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin from its built classes and resources the way the stand-in server loads a jar. */
abstract class ServerTest {
    static final File BUILT = new File("target/classes");

    @TempDir
    File dir;
    Server server;

    File dataFile(String name) { return new File(dir, "plugins/BTEHeightFix/" + name); }

    /** The bundled config.yml with these path, value pairs changed, then the plugin enabled. */
    Server start(Object... settings) throws Exception { return startWithFloodgate(true, settings); }

    Server startWithFloodgate(boolean floodgate, Object... settings) throws Exception {
        if (settings.length > 0) configure(settings);
        server = new Server(dir, floodgate, new PrintStream(OutputStream.nullOutputStream()));
        server.load(BUILT);
        return server;
    }

    void configure(Object... settings) throws Exception {
        File file = dataFile("config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(
                file.exists() ? file : new File(BUILT, "config.yml"));
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        file.getParentFile().mkdirs();
        config.save(file);
    }

    Location at(String world, double y) { return new Location(server.createWorld(world), 0.5, y, 0.5, 0f, 0f); }

    Player bedrock(String name) { return server.join(name, true, at("world", 64)); }

    Player admin(String name) {
        Player admin = server.join(name, false, at("world", 64));
        admin.permissions.add("bteheightfix.admin");
        return admin;
    }

    double moveTo(Player player, double y) {
        server.move(player, at(player.getWorld().getName(), y));
        return player.getLocation().getY();
    }

    boolean placeCancelled(Player player, int y) {
        return cancelled(new BlockPlaceEvent(new Block(player.getWorld(), 0, y, 0), player));
    }

    boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /** Lines joined by newlines, without colour codes. */
    static String plain(List<String> lines) { return String.join("\n", lines).replaceAll("§.", ""); }

    /** What the sender received while running the command line. */
    List<String> run(CommandSender sender, String line) {
        List<String> received = sender instanceof Player p ? p.received : server.getConsoleSender().received;
        int before = received.size();
        server.dispatch(sender, line);
        return List.copyOf(received.subList(before, received.size()));
    }
}
