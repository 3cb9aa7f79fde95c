// Stand-in of the server API: a command that plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
