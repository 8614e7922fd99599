// Stand-in for Paper's Command: a command the server can run for a sender.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
