// Stand-in of a Minecraft server with ProtocolLib: one world, its players and a console on stdin.
package server;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.*;
import com.comphenix.protocol.reflect.StructureModifier;

import static com.comphenix.protocol.PacketType.Play.Server.MAP_CHUNK;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler, World, ProtocolManager {
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> enabled = new HashSet<>();
    private final List<PacketListener> packetListeners = new ArrayList<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final JavaPlugin plugin;
    private long currentTick;

    public Server(File pluginsFolder, boolean protocolLib, File pluginFile) throws Exception {
        Bukkit.pluginManager = this;
        Bukkit.scheduler = this;
        ProtocolLibrary.manager = this;
        if (protocolLib) enabled.add("ProtocolLib");
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        String name = (String) description.get("name");
        for (String label : ((Map<String, ?>) description.get("commands")).keySet()) {
            commands.put(label, new PluginCommand());
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        Logger logger = new Logger(name, null) {
            public void log(LogRecord record) {
                print(record.getLevel() + ": [" + name + "] " + record.getMessage());
            }
        };
        plugin.init(logger, new File(pluginsFolder, name), commands);
        enabled.add(name);
        // No depend list from plugin.yml is checked before enabling, unlike Bukkit.
        plugin.onEnable();
    }

    /** Arguments: [--without-protocollib] JAR */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), !args[0].startsWith("--"), new File(args[args.length - 1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.console(line);
        }
        server.disablePlugin(server.plugin);
    }

    public void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        int[] n = Arrays.stream(words).mapToInt(word -> word.matches("-?\\d+") ? Integer.parseInt(word) : 0).toArray();
        switch (words[0]) {
            case "fill" -> {
                Material material = Material.valueOf(words[7].toUpperCase());
                for (int x = n[1]; x <= n[4]; x++) {
                    for (int y = n[2]; y <= n[5]; y++) {
                        for (int z = n[3]; z <= n[6]; z++) {
                            blocks.put(List.of(x, y, z), material);
                        }
                    }
                }
            }
            case "join" -> {
                Player player = new ServerPlayer(words[1], new Location(this, n[2], n[3], n[4]));
                players.put(words[1], player);
                // Only the 3 by 3 chunks around the player load, each handed straight to matching
                // packet listeners; x 400 gives chunks 24 to 26.
                for (int x = (n[2] >> 4) - 1; x <= (n[2] >> 4) + 1; x++) {
                    for (int z = (n[4] >> 4) - 1; z <= (n[4] >> 4) + 1; z++) {
                        loadedChunks.add(List.of(x, z));
                        PacketContainer packet = new PacketContainer(MAP_CHUNK, new StructureModifier<>(List.of(x, z)));
                        for (PacketListener listener : packetListeners) {
                            if (listener.getSendingTypes().contains(packet.type())) {
                                listener.onPacketSending(new PacketEvent(packet, player));
                            }
                        }
                    }
                }
            }
            case "mine" -> {
                Block block = getBlockAt(n[2], n[3], n[4]);
                // Damage and break fire back to back, with no player attached.
                callEvent(new BlockDamageEvent(block));
                BlockBreakEvent event = new BlockBreakEvent(block);
                callEvent(event);
                if (!event.isCancelled()) blocks.put(List.of(n[2], n[3], n[4]), Material.AIR);
            }
            case "as" -> command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
            default -> command(new ServerPlayer(null, null), words);
        }
        // Scheduled tasks run right after each console line, one tick per loop, until none remain,
        // rather than on a running clock.
        while (!tasks.isEmpty()) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due <= currentTick && tasks.remove(task)) task.run.run();
            }
        }
    }

    private void command(CommandSender sender, String[] words) {
        commands.get(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static void print(String text) {
        // Drops the § colour codes a console would render.
        System.out.println(text.replaceAll("\u00a7.", ""));
    }

    public boolean isPluginEnabled(String name) { return enabled.contains(name); }

    /**
     * Only calls onDisable; Bukkit also cancels the plugin's tasks and unregisters its listeners.
     */
    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin.getName())) plugin.onDisable();
    }

    public void addPacketListener(PacketListener listener) { packetListeners.add(listener); }

    public void removePacketListeners(Plugin plugin) {
        packetListeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    /**
     * Accepts a null plugin, which Bukkit rejects.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new RegisteredHandler(handler, method, listener));
        }
        handlers.sort(Comparator.comparing(registered -> registered.handler.priority()));
    }

    private void callEvent(Object event) throws Exception {
        for (RegisteredHandler registered : handlers) {
            boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
            boolean skip = cancelled && registered.handler.ignoreCancelled();
            if (registered.method.getParameterTypes()[0].isInstance(event) && !skip) {
                registered.method.invoke(registered.listener, event);
            }
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task scheduled = new Task(currentTick + delay, task);
        tasks.add(scheduled);
        return scheduled;
    }

    public boolean isChunkLoaded(int x, int z) { return loadedChunks.contains(List.of(x, z)); }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk() {
            public World getWorld() { return Server.this; }

            public Block getBlock(int blockX, int y, int blockZ) {
                return getBlockAt((x << 4) + blockX, y, (z << 4) + blockZ);
            }
        };
    }

    /**
     * Fixed heights; Bukkit reports each world's own.
     */
    public int getMinHeight() { return -64; }

    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block() {
            public Material getType() { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

            public Block getRelative(BlockFace face) {
                return getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
            }

            public Location getLocation() { return new Location(Server.this, x, y, z); }

            public BlockData getBlockData() { return getType().createBlockData(); }

            public int getX() { return x; }

            public int getY() { return y; }

            public int getZ() { return z; }

            public World getWorld() { return Server.this; }
        };
    }

    /**
     * Every player, since there is only one world.
     */
    public List<Player> getPlayers() { return List.copyOf(players.values()); }

    private record RegisteredHandler(EventHandler handler, Method method, Listener listener) { }

    private record Task(long due, Runnable run) implements BukkitTask { }

    /** A player; with no name, the console, which holds every permission. */
    private record ServerPlayer(String name, Location location) implements Player {
        public void sendMessage(String message) { print(message); }

        /**
         * Only the nameless console holds permissions; players hold none.
         */
        public boolean hasPermission(String permission) { return name == null; }

        public World getWorld() { return location.world(); }

        public Location getLocation() { return location; }

        /**
         * Prints the change instead of sending it to a client.
         */
        public void sendBlockChange(Location loc, BlockData block) {
            print(name + " sees " + block.getMaterial() + " at " + (int) loc.x() + " " + (int) loc.y() + " "
                    + (int) loc.z());
        }
    }
}
