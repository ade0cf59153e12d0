package fr.garvetro.bteheightfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void job1_enableWritesConfigCreatesStatsAndSetsTheCommand() throws Exception {
        start();
        assertEquals(Files.readString(BUILT.toPath().resolve("config.yml")),
                Files.readString(dataFile("config.yml").toPath()));
        assertTrue(dataFile("stats.yml").isFile());
        assertTrue(server.log.contains("[BTEHeightFix] INFO: BTEHeightFix enabled — default Bedrock limit: 512.0"));
        assertEquals("§e=== BTEHeightFix Help ===", run(server.getConsoleSender(), "/bteheightfix").get(0));
        assertEquals(5, server.tabComplete(server.getConsoleSender(), "bteheightfix ").size());
    }

    @Test
    void job2_disableWritesEveryPlayersStatsAndTheNextEnableReadsThem() throws Exception {
        start();
        Player steve = bedrock("Steve");
        moveTo(steve, 600);
        server.stop();
        YamlConfiguration stats = YamlConfiguration.loadConfiguration(dataFile("stats.yml"));
        assertEquals(1, stats.getInt(steve.getUniqueId() + ".limitHits", 0));

        start();
        bedrock("Steve");
        assertTrue(run(server.getConsoleSender(), "bteheightfix stats Steve").get(0).contains("Limit hits: §f1"));
    }

    @Test
    void statsKeysThatAreNoUuidAreSkipped() throws Exception {
        dataFile("stats.yml").getParentFile().mkdirs();
        Files.writeString(dataFile("stats.yml").toPath(), "not-a-uuid:\n  limitHits: 5\n"
                + new UUID(0L, "Steve".hashCode()) + ":\n  limitHits: 3\n");
        start();
        bedrock("Steve");
        assertTrue(run(server.getConsoleSender(), "bteheightfix stats Steve").get(0).contains("Limit hits: §f3"));
    }
}
