// Stand-in for the Paper server: loads one plugin, keeps players, ticks the scheduler and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    private final File root;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager(plugins);
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> seen = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> labels = new HashMap<>();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private Map<String, Object> permissions = Map.of();
    private JavaPlugin plugin;

    /** The plugins/ folder is made under root, as Paper makes it in its working directory. */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
        plugins.put("PlaceholderAPI", () -> "PlaceholderAPI");
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.consoleLine(line);
            } catch (RuntimeException exception) {
                server.print("Error: " + exception.getMessage());
            }
        }
        server.stop();
    }

    /** Reads plugin.yml from the loader, makes the main class with its name, folder and commands, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            PluginCommand command = new PluginCommand();
            commands.put(entry.getKey(), command);
            labels.put(entry.getKey(), command);
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            if (aliases instanceof List<?> list) list.forEach(alias -> labels.put(alias.toString(), command));
        }
        permissions = (Map<String, Object>) description.getOrDefault("permissions", Map.of());
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), loader, commands);
        plugins.put(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
    }

    /** One console line, as DESIGN.md lists them. */
    public void consoleLine(String line) {
        String[] words = line.trim().split(" +", 3);
        String rest = words.length > 2 ? words[2] : "";
        if (words[0].startsWith("/")) {
            dispatchCommand(console, line.trim().substring(1));
            return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            dispatchCommand(player(words[0]), (words[1].substring(1) + " " + rest).trim());
            return;
        }
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "move" -> pluginManager.callEvent(new PlayerMoveEvent(player(words[1])));
            case "chat" -> chat(words[1], rest);
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "view" -> printInventory(player(words[1]));
            case "click" -> interact(player(words[1]), InventoryClickEvent::new, "click " + rest);
            case "drag" -> interact(player(words[1]), InventoryDragEvent::new, "drag " + rest);
            case "op" -> {
                ops.add(uuidOf(words[1]));
                print("Made " + words[1] + " a server operator");
            }
            case "papi" -> print(PlaceholderAPI.setPlaceholders(offlinePlayer(uuidOf(words[1])), rest));
            default -> print("Unknown console line: " + line);
        }
    }

    public Player join(String name) {
        Player player = new Player(this, uuidOf(name), name);
        seen.put(player.getUniqueId(), name);
        online.add(player);
        // The join line is fixed and printed before the event fires, while Paper shows the event's
        // join message after the handlers run, so a handler there can change or remove it.
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        Player player = player(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        print(name + " left the game");
    }

    public void chat(String name, String text) {
        // Printed before the event and whatever it does, and the event fires on this thread, while
        // Paper fires AsyncChatEvent off the main thread and shows the message only if no handler
        // cancels it.
        print("<" + name + "> " + text);
        pluginManager.callEvent(new AsyncChatEvent(player(name)));
    }

    /** Each tick lasts at least 1 ms, so database callbacks have time to land between ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            try {
                // Paper spaces ticks 50 ms apart, not 1 ms.
                Thread.sleep(1L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Every line the server printed, in order. */
    public List<String> output() {
        return output;
    }

    public void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager pluginManager() {
        return pluginManager;
    }

    public List<Player> onlinePlayers() {
        return List.copyOf(online);
    }

    public Player player(UUID uuid) {
        return online.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The online player itself, else one known by name, else one whose name is null. */
    public OfflinePlayer offlinePlayer(UUID uuid) {
        Player player = player(uuid);
        return player != null ? player : new OfflinePlayer(uuid, seen.get(uuid));
    }

    public CommandSender console() {
        return console;
    }

    public void broadcast(Component message) {
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    /** A plugin command by name or alias runs its executor; any other command is only printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = labels.get(words[0].toLowerCase());
        // Unlike Paper, a command that no plugin declares is neither run nor reported unknown, but
        // only printed and counted as handled, and the plugin:label form is not matched.
        if (command == null) {
            print("[server command] " + commandLine);
            return true;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Ops have every permission; other players only those plugin.yml gives with default: true. */
    public boolean hasPermission(Player player, String permission) {
        // Unlike Paper, an op here also gets permissions declared with default: false, a non-op
        // gets nothing from default: not op, and child permissions are never granted.
        return ops.contains(player.getUniqueId())
                || permissions.get(permission) instanceof Map<?, ?> declared && Boolean.TRUE.equals(declared.get("default"));
    }

    /** The title, then each slot that is not a filler pane: slot, material, name and lore. */
    public void printInventory(Player player) {
        Inventory inventory = player.getOpenInventory().getTopInventory();
        print("[" + player.getName() + "] menu: " + plain(inventory.title()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().name().endsWith("_STAINED_GLASS_PANE")) continue;
            ItemMeta meta = item.getItemMeta();
            String lore = meta.lore().stream().map(StandInServer::plain).collect(Collectors.joining(" | "));
            print("  " + slot + " " + item.getType() + " " + plain(meta.displayName()) + (lore.isEmpty() ? "" : " | " + lore));
        }
    }

    private void interact(Player player, Function<Inventory, InventoryInteractEvent> eventType, String action) {
        InventoryInteractEvent event = eventType.apply(player.getOpenInventory().getTopInventory());
        pluginManager.callEvent(event);
        print("[" + player.getName() + "] " + action.trim() + (event.isCancelled() ? " cancelled" : " not cancelled"));
    }

    private Player player(String name) {
        Player player = player(uuidOf(name));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Offline-mode UUIDs, as Paper gives them without a sign-in service. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
