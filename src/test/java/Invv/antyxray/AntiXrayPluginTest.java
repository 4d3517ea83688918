/*
 * Boots the stub server on the compiled plugin, fills a stone world with ores through console
 * lines, and checks what the plugin logs and which blocks each player is shown. Every test calls
 * start first, which captures System.out and joins Steve; run then returns only the output of
 * later console lines.
 */
package Invv.antyxray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Server;

public class AntiXrayPluginTest implements Listener {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    File plugins;
    private Server server;

    /** Steve joins by enclosed ores above and below y 0, an open iron ore and coal by glass. */
    private String start(boolean protocolLib) throws Exception {
        System.setOut(new PrintStream(out, true));
        server = new Server(plugins, protocolLib, new File("target/classes"));
        // The stone cube spans -8..8 and -20..20, so diamond at y 10 and gold at y -5 are
        // enclosed, iron at y 20 has air above it, and coal has glass above it.
        run("fill -8 -20 -8 8 20 8 STONE", "fill 2 10 2 2 10 2 DIAMOND_ORE", "fill 3 -5 3 3 -5 3 GOLD_ORE",
                "fill 4 20 4 4 20 4 IRON_ORE", "fill 5 5 5 5 5 5 COAL_ORE", "fill 5 6 5 5 6 5 GLASS",
                "join Steve 0 30 0");
        return out.toString();
    }

    private String run(String... lines) throws Exception {
        // Slicing from the size before the commands keeps earlier output, such as Steve's join,
        // out of the result.
        int from = out.size();
        for (String line : lines) server.console(line);
        return out.toString().substring(from);
    }

    @Test
    void startsOnlyWithProtocolLib() throws Exception {
        assertTrue(start(false).endsWith("Plugin will be disabled.\nINFO: [AntiXray] AntiXray plugin disabled!\n"));
    }

    @Test
    void commandShowsStatusTogglesAndSavesTheMode() throws Exception {
        start(true);
        assertTrue(run("antixray toggle", "antixray").endsWith("Status: DISABLED\nMode: 1\n"));
        // 7 is out of range, x is not a number, and Steve, unlike the console, holds no
        // permission.
        assertEquals("Engine mode changed to: 2\nMode must be 1 or 2!\nInvalid mode number!\nNo permission!\n",
                run("antixray mode 2", "antixray mode 7", "antixray mode x", "as Steve antixray"));
        // Reload brings back ENABLED but keeps mode 2, so the mode was saved to config.yml and the
        // toggle was not.
        assertTrue(run("antixray reload", "antixray").endsWith("Status: ENABLED\nMode: 2\n"));
    }

    @Test
    void chunksHideEnclosedOres() throws Exception {
        assertTrue(start(true).endsWith("Hidden blocks: 17\nSteve sees STONE at 2 10 2\nSteve sees DEEPSLATE at 3 -5 3\n"));
        Files.writeString(new File(plugins, "AntiXray/config.yml").toPath(),
                "engine-mode: 2\nhidden-blocks: [gold_ore, shiny_ore]\nobfuscate-with: [dirt, andesite]");
        String seen = run("antixray reload", "join Alex 0 30 0");
        assertTrue(seen.matches("WARNING: .*shiny_ore\n.*reloaded!\nAlex sees (DIRT|ANDESITE) at 3 -5 3\n"), seen);
        assertEquals("AntiXray disabled!\n", run("antixray toggle", "join Bob 0 30 0", "mine Bob 3 -4 3"));
    }

    @Test
    void miningShowsExposedOresToPlayersNearby() throws Exception {
        start(true);
        // Alex, 400 blocks away, gets no update, while Steve sees the diamond after mining right
        // above it.
        assertEquals("Steve sees DIAMOND_ORE at 2 10 2\n", run("join Alex 400 30 0", "mine Steve 2 11 2"));
        Files.writeString(new File(plugins, "AntiXray/config.yml").toPath(), "update-radius: 0");
        // With radius 0, mining beside the gold reveals nothing, so only the reload message
        // prints.
        assertEquals("Configuration reloaded!\n", run("antixray reload", "mine Steve 3 -4 3"));
    }

    @EventHandler
    public void cancel(BlockBreakEvent event) {
        event.setCancelled(true);
    }

    @Test
    void cancelledBreakRevealsNothing() throws Exception {
        start(true);
        Bukkit.getPluginManager().registerEvents(this, null);
        // Only the start of mining shows the open iron ore
        assertEquals("Steve sees IRON_ORE at 4 20 4\n", run("mine Steve 4 19 4"));
    }
}
