// Stand-in for WTHIT's vanilla plugin Options: the keys of the plant lines.
package mcp.mobius.waila.plugin.vanilla.config;

import net.minecraft.resources.ResourceLocation;

public final class Options {
    public static final ResourceLocation PLANT_CROP_PROGRESS = ResourceLocation.parse("waila:plant.crop_progress");
    public static final ResourceLocation PLANT_CROP_GROWABLE = ResourceLocation.parse("waila:plant.crop_growable");

    private Options() {
    }
}
