// Stand-in of the server API: only the materials that StarterPack and its config.yml name.
package org.bukkit;

public enum Material {
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, IRON_SWORD, IRON_PICKAXE, IRON_AXE,
    IRON_SHOVEL, SHIELD, BREAD;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
