// Stand-in for Immersive Machinery's MachineEntity: a machine with an inventory and fuel.
package immersive_machinery.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class MachineEntity extends Entity implements Container {
    private static final float FUEL_CAPACITY = 1000.0F;
    private static final float LOW_FUEL = 100.0F;

    private final List<ItemStack> inventory;
    private float fuel;

    protected MachineEntity(Level level, Vec3 position, int inventorySize) {
        super(level, position);
        this.inventory = new ArrayList<>(Collections.nCopies(inventorySize, ItemStack.EMPTY));
    }

    @Override
    public int getContainerSize() {
        return this.inventory.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.inventory.get(slot);
    }

    public Supplier<ItemStack> getSlot(int slot) {
        return () -> getItem(slot);
    }

    public ItemStack addItem(ItemStack stack) {
        for (int slot = 0; slot < this.inventory.size() && !stack.isEmpty(); slot++) {
            ItemStack current = this.inventory.get(slot);
            if (current.isEmpty()) {
                ItemStack moved = stack.copy();
                moved.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                stack.shrink(moved.getCount());
                this.inventory.set(slot, moved);
            } else if (ItemStack.isSameItemSameComponents(current, stack)) {
                int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                current.grow(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    public void setFuel(float fuel) {
        this.fuel = fuel;
    }

    public void consumeFuel(float amount) {
        this.fuel = Math.max(0.0F, this.fuel - amount);
    }

    public float getFuelUtilization() {
        return this.fuel / FUEL_CAPACITY;
    }

    public boolean isFuelLow() {
        return this.fuel < LOW_FUEL;
    }
}
