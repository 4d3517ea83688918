// Stand-in of the Bukkit API.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    /**
     * Keys stay flat; Bukkit resolves dotted paths into nested sections.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number value ? value.intValue() : def;
    }

    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void loadFromString(String contents) {
        Map<String, Object> loaded = new Yaml().load(contents);
        if (loaded != null) values.putAll(loaded);
    }

    public String saveToString() {
        return new Yaml().dump(values);
    }
}
