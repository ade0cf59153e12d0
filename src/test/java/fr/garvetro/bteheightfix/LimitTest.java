package fr.garvetro.bteheightfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

class LimitTest extends ServerTest {
    static final String LIMIT = "chat: [BTEHeightFix] You cannot go past Y 512 on Bedrock.";
    static final String TITLE = "title: Height limit reached | You are limited to 512 on Bedrock.";

    String stats(String name) { return plain(run(server.getConsoleSender(), "bteheightfix stats " + name)); }

    @Test
    void job3_moveAboveTheMaximumEndsAtTheLimitWithMessageTitleStaffNoticeAndStats() throws Exception {
        start("log-to-console", true);
        Player steve = bedrock("Steve");
        steve.permissions.add("bteheightfix.notify");
        Player mod = server.join("Mod", false, at("world", 64));
        mod.permissions.add("bteheightfix.notify");

        assertEquals(512, moveTo(steve, 600));
        assertEquals(LIMIT + "\n" + TITLE, plain(steve.received));
        assertEquals("chat: [BTEHeightFix] Steve hit the height limit in world at Y 512.", plain(mod.received));
        assertTrue(server.log.contains("[BTEHeightFix] INFO: Steve hit the height limit in world at Y 512."));
        assertTrue(stats("Steve").contains("Limit hits: 1"));
    }

    @Test
    void aSecondHitInTheCooldownIsCountedWithoutMessageAndTheTitleComesOnce() throws Exception {
        start("use-actionbar", true);
        Player steve = bedrock("Steve");
        moveTo(steve, 600);
        moveTo(steve, 600);
        assertEquals(LIMIT.replace("chat", "actionbar") + "\n" + TITLE, plain(steve.received));
        assertTrue(stats("Steve").contains("Limit hits: 2"));
    }

    @Test
    void javaPlayersAndBypassHoldersAreNeverLimited() throws Exception {
        start();
        Player alex = server.join("Alex", false, at("world", 64));
        Player steve = bedrock("Steve");
        steve.permissions.add("bteheightfix.bypass");
        assertEquals(600, moveTo(alex, 600));
        assertEquals(600, moveTo(steve, 600));
        assertTrue(alex.received.isEmpty() && steve.received.isEmpty());
    }

    @Test
    void onlyEnforcedGamemodesAreLimitedAndUnknownNamesAreSkipped() throws Exception {
        start("enforce-gamemodes", Map.of("survival", false, "creative", true, "hardcore", true));
        Player steve = bedrock("Steve");
        assertEquals(600, moveTo(steve, 600));
        steve.setGameMode(GameMode.CREATIVE);
        assertEquals(512, moveTo(steve, 700));
        assertTrue(server.log.contains("[BTEHeightFix] WARNING: Unknown gamemode in config: hardcore"));
    }

    @Test
    void worldFilterAndPerWorldLimitsMatchWorldNamesWhateverTheirCase() throws Exception {
        start("apply-only-in-worlds", List.of("World_Nether"), "enable-min-y-check", true,
                "per-world-limits", Map.of("WORLD_NETHER", 128), "per-world-min-limits", Map.of("world_Nether", 10));
        Player steve = server.join("Steve", true, at("world_nether", 64));
        assertEquals(128, moveTo(steve, 200));
        assertEquals(10, moveTo(steve, 0));
        server.move(steve, at("world", 600));
        assertEquals(600, steve.getLocation().getY());
    }

    @Test
    void job4_moveBelowTheMinimumEndsAtTheMinimum() throws Exception {
        start("enable-min-y-check", true);
        Player steve = bedrock("Steve");
        assertEquals(-64, moveTo(steve, -100));
        assertTrue(plain(steve.received).startsWith("chat: [BTEHeightFix] You cannot go past Y -64 on Bedrock."));
    }

    @Test
    void withTheMinimumCheckOffThereIsNoMinimum() throws Exception {
        start();
        Player steve = bedrock("Steve");
        assertEquals(-500, moveTo(steve, -500));
        assertFalse(placeCancelled(steve, -500));
    }

    @Test
    void job5_aViolationTeleportsToTheConfiguredPlaceInTheCurrentWorldWhileItsWorldIsUnknown() throws Exception {
        start("teleport-on-violation", Map.of("enabled", true, "world", "spawn",
                "x", 10.5, "y", 100.0, "z", -3.5, "yaw", 90.0, "pitch", 15.0));
        Player steve = bedrock("Steve");
        moveTo(steve, 600);
        assertEquals("world 10.5 100.0 -3.5", steve.getLocation().toString());

        server.createWorld("spawn");
        moveTo(steve, 600);
        Location to = steve.getLocation();
        assertEquals("spawn 10.5 100.0 -3.5 90.0 15.0",
                to + " " + to.getYaw() + " " + to.getPitch());
    }

    @Test
    void job6_aTeleportPastTheLimitIsRedirectedToTheLimit() throws Exception {
        start();
        Player steve = bedrock("Steve");
        assertTrue(steve.teleport(at("world", 900)));
        assertEquals(512, steve.getLocation().getY());
        assertEquals(LIMIT + "\n" + TITLE, plain(steve.received));
    }

    @Test
    void job7_aMoveNearTheLimitWarns() throws Exception {
        start();
        Player steve = bedrock("Steve");
        assertEquals(500, moveTo(steve, 500));
        assertEquals("chat: [BTEHeightFix] Careful, Steve: you are at Y 500, the limit is Y 512.", plain(steve.received));
    }

    @Test
    void job8_buildingPastTheLimitsIsCancelledWithMessageAndCounted() throws Exception {
        start("enable-min-y-check", true, "message-cooldown-ms", 0);
        Player steve = bedrock("Steve");
        assertTrue(placeCancelled(steve, 513));
        assertTrue(cancelled(new BlockBreakEvent(new Block(steve.getWorld(), 0, -65, 0), steve)));
        assertFalse(placeCancelled(steve, 512));
        assertEquals("chat: [BTEHeightFix] You cannot build past Y 512 on Bedrock.\n"
                + "chat: [BTEHeightFix] You cannot build past Y -64 on Bedrock.", plain(steve.received));
        assertTrue(stats("Steve").contains("Builds blocked: 2"));
    }

    @Test
    void buildingIsLeftAloneWhenBlockingIsOff() throws Exception {
        start("block-building-above-limit", false);
        assertFalse(placeCancelled(bedrock("Steve"), 600));
    }

    @Test
    void job9_aBedrockPlayerJoiningAboveTheLimitIsMovedToIt() throws Exception {
        start();
        assertEquals(512, server.join("Steve", true, at("world", 600)).getLocation().getY());
    }

    @Test
    void job10_quitSavesStatsAndResetsCooldownAndTitle() throws Exception {
        start();
        Player steve = bedrock("Steve");
        moveTo(steve, 600);
        server.quit(steve);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("stats.yml"));
        assertEquals(1, saved.getInt(steve.getUniqueId() + ".limitHits", 0));

        Player again = bedrock("Steve");
        moveTo(again, 600);
        assertEquals(LIMIT + "\n" + TITLE, plain(again.received));
    }
}
