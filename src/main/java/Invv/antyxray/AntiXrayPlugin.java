/*
 * Hides configured ore blocks from players by following each outgoing chunk packet with per-player
 * fake block changes, then shows the real blocks once they become visible. A main-thread task
 * scans the sent chunk and fakes every hidden ore whose six neighbours all occlude. Block break
 * and damage events rescan a cube around the block and send the real data of hidden ores now
 * touching air or a non-occluding block to nearby players. The command, packet listener and event
 * handlers share the enabled flag, engine mode, radius and material sets, which loadConfiguration
 * fills before any listener is registered.
 */
package Invv.antyxray;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiXrayPlugin extends JavaPlugin implements Listener {

    private ProtocolManager protocolManager;
    /**
     * Materials treated as ores to hide; rebuilt on every loadConfiguration call, so names that
     * failed to parse are simply absent.
     */
    private final Set<Material> hiddenBlocks = new HashSet<>();
    /**
     * Replacement pool, consulted only when engineMode is not 1.
     */
    private final Set<Material> obfuscateWith = new HashSet<>();
    private boolean enabled;
    private int engineMode;
    /**
     * Half-width of the cube rescanned around a broken or damaged block; 2 gives a 5 by 5 by 5
     * cube of 125 positions.
     */
    private int updateRadius;
    /**
     * Only the six face neighbours are checked, so an ore touching air only at an edge or corner
     * counts as buried.
     */
    private static final BlockFace[] ADJACENT_FACES = {
            BlockFace.UP, BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST, BlockFace.WEST
    };

    @Override
    public void onEnable() {
        // Returning here leaves protocolManager null, which onDisable checks before removing
        // listeners.
        if (!Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            getLogger().severe("ProtocolLib not found! Plugin will be disabled.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        protocolManager = ProtocolLibrary.getProtocolManager();

        // saveDefaultConfig writes the bundled config only when none exists; loading must come
        // before listener registration so the fields are set before any packet or event arrives.
        saveDefaultConfig();
        loadConfiguration();

        Bukkit.getPluginManager().registerEvents(this, this);

        registerPacketListeners();

        // requireNonNull stops enabling with a NullPointerException if the command is not declared
        // in the plugin descriptor.
        Objects.requireNonNull(getCommand("antixray")).setExecutor((sender, command, label, args) -> {
            if (!sender.hasPermission("antixray.admin")) {
                sender.sendMessage("§cNo permission!");
                return true;
            }

            if (args.length == 0) {
                sender.sendMessage("§e=== AntiXray ===");
                sender.sendMessage("§e/antixray reload - Reload configuration");
                sender.sendMessage("§e/antixray toggle - Enable/disable plugin");
                sender.sendMessage("§e/antixray mode <1|2> - Change engine mode");
                sender.sendMessage("§eStatus: " + (enabled ? "§aENABLED" : "§cDISABLED"));
                sender.sendMessage("§eMode: §b" + engineMode);
                return true;
            }

            if (args[0].equalsIgnoreCase("reload")) {
                // reloadConfig rereads the file and loadConfiguration refills both sets; the
                // enabled flag also returns to the file's value, discarding any earlier toggle.
                reloadConfig();
                loadConfiguration();
                sender.sendMessage("§aConfiguration reloaded!");
                return true;
            }

            if (args[0].equalsIgnoreCase("toggle")) {
                // Only the in-memory flag changes; it is not written to the config.
                enabled = !enabled;
                sender.sendMessage(enabled ? "§aAntiXray enabled!" : "§cAntiXray disabled!");
                return true;
            }

            // "mode" without a number, like any unknown subcommand, falls through to the final
            // return with no message.
            if (args[0].equalsIgnoreCase("mode") && args.length > 1) {
                try {
                    int newMode = Integer.parseInt(args[1]);
                    if (newMode < 1 || newMode > 2) {
                        sender.sendMessage("§cMode must be 1 or 2!");
                        return true;
                    }
                    engineMode = newMode;
                    // The mode is written back so it survives reloads and restarts.
                    getConfig().set("engine-mode", newMode);
                    saveConfig();
                    sender.sendMessage("§aEngine mode changed to: " + engineMode);
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid mode number!");
                }
                return true;
            }

            return true;
        });

        getLogger().info("AntiXray plugin enabled!");
        getLogger().info("Engine Mode: " + engineMode);
        getLogger().info("Hidden blocks: " + hiddenBlocks.size());
    }

    @Override
    public void onDisable() {
        if (protocolManager != null) {
            protocolManager.removePacketListeners(this);
        }
        getLogger().info("AntiXray plugin disabled!");
    }

    /**
     * Defaults are enabled true, mode 1 and radius 2. A missing or empty list falls back to the
     * built-in list, whereas a list whose entries are all unknown leaves the set empty.
     */
    private void loadConfiguration() {
        FileConfiguration config = getConfig();

        enabled = config.getBoolean("enabled", true);
        engineMode = config.getInt("engine-mode", 1);
        updateRadius = config.getInt("update-radius", 2);

        hiddenBlocks.clear();
        List<String> hidden = config.getStringList("hidden-blocks");
        if (hidden.isEmpty()) {
            hidden = Arrays.asList(
                    "DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE",
                    "EMERALD_ORE", "DEEPSLATE_EMERALD_ORE",
                    "GOLD_ORE", "DEEPSLATE_GOLD_ORE",
                    "IRON_ORE", "DEEPSLATE_IRON_ORE",
                    "COAL_ORE", "DEEPSLATE_COAL_ORE",
                    "LAPIS_ORE", "DEEPSLATE_LAPIS_ORE",
                    "REDSTONE_ORE", "DEEPSLATE_REDSTONE_ORE",
                    "COPPER_ORE", "DEEPSLATE_COPPER_ORE",
                    "ANCIENT_DEBRIS"
            );
        }
        for (String s : hidden) {
            try {
                // Upper-casing lets "diamond_ore" match DIAMOND_ORE; names that still match no
                // constant are logged and skipped.
                Material material = Material.valueOf(s.toUpperCase());
                hiddenBlocks.add(material);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Unknown material: " + s);
            }
        }

        obfuscateWith.clear();
        List<String> obfuscate = config.getStringList("obfuscate-with");
        // The fallback pool applies only to an empty list; in mode 1 this set is not used at all.
        if (obfuscate.isEmpty()) {
            obfuscate = Arrays.asList("STONE", "DEEPSLATE");
        }
        for (String s : obfuscate) {
            try {
                Material material = Material.valueOf(s.toUpperCase());
                obfuscateWith.add(material);
            } catch (IllegalArgumentException e) {
                getLogger().warning("Unknown material: " + s);
            }
        }
    }

    private void registerPacketListeners() {
        protocolManager.addPacketListener(new PacketAdapter(
                this,
                PacketType.Play.Server.MAP_CHUNK
        ) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Read on each packet, so a toggle takes effect from the next chunk sent.
                if (!enabled) return;

                Player player = event.getPlayer();
                PacketContainer packet = event.getPacket();

                try {
                    // The packet itself is never modified or cancelled; only follow-up block
                    // changes are sent after it.
                    obfuscateChunkPacket(player, packet);
                } catch (Exception e) {
                    getLogger().warning("Error obfuscating chunk: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        protocolManager.addPacketListener(new PacketAdapter(
                this,
                PacketType.Play.Server.MULTI_BLOCK_CHANGE
        ) {
            @Override
            public void onPacketSending(PacketEvent event) {
                if (!enabled) return;
            }
        });
    }

    private void obfuscateChunkPacket(Player player, PacketContainer packet) {
        try {
            // Integer fields 0 and 1 of the chunk packet are read as the chunk's X and Z
            // coordinates.
            int chunkX = packet.getIntegers().read(0);
            int chunkZ = packet.getIntegers().read(1);
            World world = player.getWorld();

            // Fake blocks are sent on the main thread after the chunk packet went out
            Bukkit.getScheduler().runTask(this, () -> {
                // The loaded check keeps getChunkAt from loading or generating a chunk; if the
                // chunk has unloaded by the time the task runs, nothing is sent.
                if (world.isChunkLoaded(chunkX, chunkZ)) {
                    Chunk chunk = world.getChunkAt(chunkX, chunkZ);
                    obfuscateChunk(player, chunk);
                }
            });

        } catch (Exception e) {
            getLogger().warning("Error processing chunk packet: " + e.getMessage());
        }
    }

    /**
     * Scans every column over the full world height with chunk-relative x and z from 0 to 15; for
     * a world spanning -64 to 320 that is 16 × 16 × 384 = 98,304 blocks, each hidden ore costing
     * up to six neighbour lookups.
     */
    private void obfuscateChunk(Player player, Chunk chunk) {
        World world = chunk.getWorld();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                    Block block = chunk.getBlock(x, y, z);

                    // Ores already visible keep their real look; only buried ones receive a fake.
                    if (isHiddenOre(block) && !isExposedToAir(block)) {
                        sendFakeBlock(player, block);
                    }
                }
            }
        }
    }

    private boolean isHiddenOre(Block block) {
        Material type = block.getType();
        return !type.isAir() && hiddenBlocks.contains(type);
    }

    /**
     * Returns true at the first neighbour that is air or not fully occluding, such as glass or
     * water; false only when all six neighbours occlude.
     */
    private boolean isExposedToAir(Block block) {
        for (BlockFace face : ADJACENT_FACES) {
            Block adjacent = block.getRelative(face);
            Material adjType = adjacent.getType();

            if (adjType.isAir() || !adjType.isOccluding()) {
                return true;
            }
        }
        return false;
    }

    private void sendFakeBlock(Player player, Block block) {
        Material fakeType = getObfuscationMaterial(block);
        // createBlockData yields the material's default state.
        BlockData fakeData = fakeType.createBlockData();

        // sendBlockChange alters only this player's client view; the world keeps the real ore, so
        // mining it still drops the ore.
        player.sendBlockChange(block.getLocation(), fakeData);
    }

    private Material getObfuscationMaterial(Block block) {
        if (engineMode == 1) {
            int y = block.getY();
            // Example: an ore at y = -5 becomes DEEPSLATE, while one at y = 0 or above becomes
            // STONE.
            return y < 0 ? Material.DEEPSLATE : Material.STONE;

        } else {
            if (obfuscateWith.isEmpty()) {
                return Material.STONE;
            }

            // The set is copied and an index from 0 to size - 1 is drawn on each call, so
            // neighbouring ores can receive different fakes.
            List<Material> materials = new ArrayList<>(obfuscateWith);
            Random random = new Random();
            return materials.get(random.nextInt(materials.size()));
        }
    }

    /**
     * With MONITOR priority and ignoreCancelled, cancelled breaks reveal nothing and other plugins
     * have already decided the outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!enabled) return;

        Block block = event.getBlock();

        // Wait one tick so the broken block is already gone
        Bukkit.getScheduler().runTaskLater(this, () -> {
            revealNewlyExposedOres(block);
        }, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event) {
        if (!enabled) return;

        Block block = event.getBlock();
        // Damage fires when a player starts hitting a block, before any removal, so this runs at
        // once without the one-tick delay used for breaks.
        revealNewlyExposedOres(block);
    }

    /**
     * Visits every position in the cube of side 2 × updateRadius + 1 centred on the origin; with
     * radius 2 and origin (10, 64, 10), x and z run from 8 to 12 and y from 62 to 66.
     */
    private void revealNewlyExposedOres(Block originBlock) {
        World world = originBlock.getWorld();
        int centerX = originBlock.getX();
        int centerY = originBlock.getY();
        int centerZ = originBlock.getZ();

        for (int x = centerX - updateRadius; x <= centerX + updateRadius; x++) {
            for (int y = centerY - updateRadius; y <= centerY + updateRadius; y++) {
                for (int z = centerZ - updateRadius; z <= centerZ + updateRadius; z++) {
                    // Layers outside the world's height range are skipped before getBlockAt is
                    // called.
                    if (y < world.getMinHeight() || y >= world.getMaxHeight()) continue;

                    Block block = world.getBlockAt(x, y, z);

                    // The real block data, including its state, is resent to undo any fake sent
                    // earlier.
                    if (hiddenBlocks.contains(block.getType()) && isExposedToAir(block)) {
                        Location loc = block.getLocation();

                        // Only players within 256 blocks get the real block
                        for (Player player : world.getPlayers()) {
                            // 65536 is 256 squared; comparing squared distances avoids a square
                            // root per player.
                            if (player.getLocation().distanceSquared(loc) < 65536) {
                                player.sendBlockChange(loc, block.getBlockData());
                            }
                        }
                    }
                }
            }
        }
    }
}
