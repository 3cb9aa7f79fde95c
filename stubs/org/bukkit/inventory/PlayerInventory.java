// Stand-in of the server API.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    /** The first empty slot, or -1 when every slot holds something. */
    int firstEmpty();

    /** The items that did not fit, by their index in the arguments. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
