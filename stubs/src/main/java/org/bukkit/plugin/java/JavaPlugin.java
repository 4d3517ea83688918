// Stand-in of the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Logger logger;
    private File configFile;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    public final void init(Logger logger, File dataFolder, Map<String, PluginCommand> commands) {
        this.logger = logger;
        this.configFile = new File(dataFolder, "config.yml");
        this.commands = commands;
    }

    public String getName() { return logger.getName(); }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void saveDefaultConfig() {
        configFile.getParentFile().mkdirs();
        if (configFile.exists()) return;
        io(() -> Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath()));
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * A missing file throws here, whereas Bukkit yields an empty config and also applies the jar's
     * defaults.
     */
    public void reloadConfig() {
        config = new FileConfiguration();
        config.loadFromString(io(() -> Files.readString(configFile.toPath())));
    }

    public void saveConfig() {
        io(() -> Files.writeString(configFile.toPath(), getConfig().saveToString()));
    }

    public void onEnable() { }

    public void onDisable() { }

    private static <T> T io(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
