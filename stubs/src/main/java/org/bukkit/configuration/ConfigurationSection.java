// Stand-in for Paper's ConfigurationSection: string-keyed YAML values read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values;

    protected ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String path, String def) {
        Object value = value(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return value(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return value(path) instanceof Boolean bool ? bool : def;
    }

    public boolean isList(String path) {
        return value(path) instanceof List;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object element : list(path)) {
            if (element != null) result.add(element.toString());
        }
        return result;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (Object element : list(path)) {
            // Keeps only numbers in this stub, while Bukkit's getIntegerList also parses numeric
            // strings and converts characters.
            if (element instanceof Number number) result.add(number.intValue());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return value(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    /** Only the direct keys: the plugin never asks for deep ones. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = values;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    private Object value(String path) {
        Object current = values;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(key);
        }
        return current;
    }

    private List<?> list(String path) {
        return value(path) instanceof List<?> list ? list : List.of();
    }
}
