// Stand-in for Immersive Machinery's PilotNavigator: a machine's target and its path there.
package immersive_machinery.entity.misc;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class PilotNavigator {
    private BlockPos target;
    private List<BlockPos> currentPath;
    private int stuckTime;

    public boolean hasPath() {
        return this.currentPath != null && !this.currentPath.isEmpty();
    }
}
