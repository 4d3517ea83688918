// Stand-in of the Bukkit API.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/**
 * Far fewer constants than Bukkit's Material; valueOf rejects other names.
 */
public enum Material {
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    IRON_ORE, DEEPSLATE_IRON_ORE, COAL_ORE, DEEPSLATE_COAL_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE, ANCIENT_DEBRIS,
    STONE, DEEPSLATE, DIRT, ANDESITE, GLASS, WATER, AIR, CAVE_AIR, VOID_AIR;

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    public boolean isOccluding() { return this != GLASS && this != WATER && !isAir(); }

    public BlockData createBlockData() { return () -> this; }
}
