// Stand-in for Immersive Machinery's RedstoneSheep: a crop harvesting machine, its AI fields left idle.
package immersive_machinery.entity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import immersive_machinery.entity.misc.PilotNavigator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class RedstoneSheep extends MachineEntity {
    public final PilotNavigator navigator = new PilotNavigator();
    private final Set<BlockPos> workingSet = new HashSet<>();
    private final Set<BlockPos> backlogSet = new HashSet<>();
    private BlockPos task;
    private int rescanningTicks;
    private int reloadingTicks;

    public RedstoneSheep(Level level, Vec3 position) {
        super(level, position, 9);
    }

    public static boolean isCrop(Block block) {
        return getAgeProperty(block.defaultBlockState()).isPresent();
    }

    public static boolean isMature(BlockState state) {
        return getAgeProperty(state)
                .map(age -> state.getValue(age).equals(Collections.max(age.getPossibleValues())))
                .orElse(false);
    }

    @SuppressWarnings("unchecked")
    public static Optional<Property<Integer>> getAgeProperty(BlockState state) {
        return state.getProperties().stream()
                .filter(property -> property instanceof IntegerProperty && property.getName().equals("age"))
                .map(property -> (Property<Integer>) property)
                .findFirst();
    }

    private void work(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        Block.getDrops(state, level(), pos, level().getBlockEntity(pos), this, ItemStack.EMPTY).forEach(this::addItem);
        getAgeProperty(state).ifPresent(age -> level().setBlockAndUpdate(pos, state.setValue(age, 0)));
    }
}
