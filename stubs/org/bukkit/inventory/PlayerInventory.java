// Stand-in of the server API.
package org.bukkit.inventory;

public interface PlayerInventory {
    /** The first empty slot, or -1 when every slot holds something. */
    int firstEmpty();

    void addItem(ItemStack... items);
}
