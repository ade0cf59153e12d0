package fr.garvetro.bteheightfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    CommandSender console() { return server.getConsoleSender(); }

    @Test
    void job11_helpForAdminsPermissionLineForOthersAndUnknownSubcommands() throws Exception {
        start();
        assertEquals("""
                === BTEHeightFix Help ===
                /bteheightfix reload - Reload the configuration
                /bteheightfix info - Show configuration overview
                /bteheightfix check [player] - Show height info for a player
                /bteheightfix stats [player] - Show stats for a player
                /bteheightfix togglewarnings [player] - Toggle warnings for a player""",
                plain(run(console(), "bteheightfix")));
        assertEquals("chat: You do not have permission to use this command.",
                plain(run(bedrock("Steve"), "bteheightfix reload")));
        assertEquals("Unknown subcommand. Use /bteheightfix for help.", plain(run(console(), "bteheightfix fly")));
    }

    @Test
    void job12_reloadReadsTheChangedConfig() throws Exception {
        start();
        Player steve = bedrock("Steve");
        configure("max-bedrock-y", 300.0);
        assertEquals("BTEHeightFix configuration reloaded successfully.", plain(run(console(), "bteheightfix reload")));
        assertEquals(300, moveTo(steve, 400));
    }

    @Test
    void job13_infoShowsTheSettings() throws Exception {
        start("apply-only-in-worlds", List.of("World"));
        assertEquals("""
                === BTEHeightFix Info ===
                Default Bedrock limit: 512.0
                Min Y check: disabled
                World filter: enabled
                Limited worlds: world
                Build blocking: yes
                Movement check: yes
                Action bar: no
                Warn at Y: 492.0
                Fix on join: yes
                Staff notify: yes
                Log to console: no""", plain(run(console(), "bteheightfix info")));
    }

    @Test
    void job14_checkReportsAnOnlinePlayerAndAsksForANameOtherwise() throws Exception {
        start();
        Player steve = bedrock("Steve");
        moveTo(steve, 100);
        assertEquals("""
                chat: === BTEHeightFix Check: Steve ===
                Bedrock: yes
                World: world
                Current Y: 100
                Max limit: 512
                Gamemode enforced: yes
                Bypass: no
                Warnings: enabled""", plain(run(admin("Alex"), "bteheightfix check Steve")));
        String ask = "Specify a player: /bteheightfix check <player>";
        assertEquals(ask, plain(run(console(), "bteheightfix check")));
        assertEquals(ask, plain(run(console(), "bteheightfix check Nobody")));
    }

    @Test
    void job15_statsShowHitsBuildsAndMaxYOrNoData() throws Exception {
        start();
        Player steve = bedrock("Steve");
        assertEquals("Stats for Steve: no data yet.", plain(run(console(), "bteheightfix stats Steve")));
        moveTo(steve, 600);
        assertEquals("""
                chat: === BTEHeightFix Stats: Steve ===
                Limit hits: 1
                Builds blocked: 0
                Max Y seen: 600""", plain(run(admin("Alex"), "bteheightfix stats Steve")));
    }

    @Test
    void job16_togglewarningsSwitchesAPlayersWarningsAndTellsBoth() throws Exception {
        start();
        Player steve = bedrock("Steve");
        assertEquals("chat: Warnings for Steve: disabled", plain(run(admin("Alex"), "bteheightfix togglewarnings Steve")));
        assertEquals("chat: Your height warnings have been disabled by an admin.", plain(steve.received));
        moveTo(steve, 500);
        assertEquals(1, steve.received.size());
        assertEquals("Warnings for Steve: enabled", plain(run(console(), "bteheightfix togglewarnings Steve")));
    }

    @Test
    void job17_tabCompletesSubcommandsAndPlayerNamesForAdminsOnly() throws Exception {
        start();
        Player steve = bedrock("Steve");
        admin("Alex");
        assertEquals(List.of("stats"), server.tabComplete(console(), "bteheightfix st"));
        assertEquals(List.of("Steve", "Alex"), server.tabComplete(console(), "bteheightfix togglewarnings "));
        assertEquals(List.of("Alex"), server.tabComplete(console(), "bteheightfix check a"));
        assertEquals(List.of(), server.tabComplete(console(), "bteheightfix info "));
        assertEquals(List.of(), server.tabComplete(steve, "bteheightfix "));
    }

    @Test
    void job18_withoutFloodgateAWarningIsLoggedAndNobodyIsLimited() throws Exception {
        startWithFloodgate(false);
        assertTrue(server.log.contains(
                "[BTEHeightFix] WARNING: Floodgate not found or incompatible — Bedrock limitation will not work."));
        assertEquals(600, moveTo(bedrock("Steve"), 600));
    }
}
