// Stand-in of the server API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
    String getName();

    UUID getUniqueId();

    /** The locale that the client sent, or null where it sent none. */
    String getLocale();

    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();
}
