// Stand-in for Immersive Machinery's BambooBee: carries stacks from a source container to a target, one task at a time.
package immersive_machinery.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BambooBee extends MachineEntity {
    private final BlockPos source;
    private final BlockPos target;
    private final Configuration configuration;
    private Task currentTask;
    private int searchCooldown;

    public BambooBee(Level level, Vec3 position, BlockPos source, BlockPos target, Configuration configuration) {
        super(level, position, 1);
        this.source = source;
        this.target = target;
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    public Task getCurrentTask() {
        return this.currentTask;
    }

    public int getSearchCooldown() {
        return this.searchCooldown;
    }

    public void setCurrentTask(Task task, int searchCooldown) {
        this.currentTask = task;
        this.searchCooldown = searchCooldown;
    }

    private Task getTask() {
        if (!(level().getBlockEntity(this.source) instanceof Container container)) {
            return null;
        }
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty() && container.canTakeItem(container, slot, stack)) {
                return new Task(this.source, slot, this.target, stack.copy());
            }
        }
        return null;
    }

    public record Task(BlockPos source, int slot, BlockPos target, ItemStack stack) {
    }

    public static final class Configuration {
        public boolean compareTag;
    }
}
