// Stand-in of a server, not part of the plug-in: loads the plug-in that plugin.yml names and runs
// the commands typed on standard input, one a line: "console /gift", "NAME /gpls",
// "NAME@LOCALE /gpls auto", "NAME tab /gpls z", and "stop" or the end of input to stop.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Online> players = new HashMap<>();
    private final CommandSender console;
    private final World world;
    private final JavaPlugin plugin;

    private StandInServer(File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        console = message -> out.println("[console] " + message);
        // A drop only prints a line here, whereas Bukkit's World.dropItem spawns an item entity
        // and returns it.
        world = (location, item) -> out.println("dropped " + item + " at " + location);
        Map<String, Object> description = new Yaml().load(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new PluginCommand((String) command));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name), commands);
        Logger logger = plugin.getLogger();
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.onEnable();
    }

    /** Enables the plug-in, runs the lines of input, then disables it. */
    public static void serve(BufferedReader in, PrintStream out, File pluginsFolder) throws Exception {
        StandInServer server = new StandInServer(pluginsFolder, out);
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.run(line.trim().split("\\s+"));
        }
        server.plugin.onDisable();
    }

    private void run(String[] words) {
        if (words.length < 2) {
            return;
        }
        CommandSender sender = words[0].equals("console") ? console : player(words[0]);
        boolean tab = words[1].equals("tab") && words.length > 2;
        int at = tab ? 2 : 1;
        String label = words[at].replaceFirst("^/", "");
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            out.println("Unknown command: /" + label);
        } else if (!tab) {
            plugin.onCommand(sender, command, label, args);
        } else if (command.getTabCompleter() != null) {
            out.println("[tab] " + command.getTabCompleter().onTabComplete(sender, command, label,
                    args.length == 0 ? new String[] {""} : args));
        }
    }

    /** The player NAME, made at its first mention; NAME@LOCALE also sets the client locale. */
    private Online player(String word) {
        String[] parts = word.split("@", 2);
        Online player = players.computeIfAbsent(parts[0], Online::new);
        if (parts.length > 1) {
            player.locale = parts[1];
        }
        return player;
    }

    private final class Online implements Player, PlayerInventory {
        private final String name;
        private final List<ItemStack> slots = new ArrayList<>();
        private final Location location = new Location(0, 64, 0);
        private String locale;

        Online(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        /** The offline-mode UUID: the same name has the same UUID in every run. */
        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getLocale() {
            return locale;
        }

        @Override
        public PlayerInventory getInventory() {
            return this;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        /** 36 slots, an item a slot. */
        @Override
        public int firstEmpty() {
            return slots.size() < 36 ? slots.size() : -1;
        }

        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                if (firstEmpty() == -1) {
                    left.put(i, items[i]);
                } else {
                    // Each stack takes a slot of its own with no merging, unlike Bukkit's addItem,
                    // which first tops up partial stacks of the same item.
                    slots.add(items[i]);
                    out.println(name + " got " + items[i]);
                }
            }
            return left;
        }
    }

    public static void main(String[] args) throws Exception {
        serve(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)),
                new PrintStream(System.out, true, StandardCharsets.UTF_8), new File("plugins"));
    }
}
