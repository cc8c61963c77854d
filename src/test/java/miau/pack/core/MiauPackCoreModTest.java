/*
 * Tests how the mod changes Redstone Sheep and Bamboo Bee behaviour: the mod is constructed once,
 * and then each machine gets a tick as a Pre and a Post entity tick event. Sheep tests lay a dirt
 * floor with pumpkins or rice panicles and check what one tick harvests, what it leaves and how
 * much fuel it costs. Bee tests give each bee a task for slot 0 of a chest, change the chest, and
 * check whether one tick keeps, replaces or clears that task and its search cooldown.
 */
package miau.pack.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import immersive_machinery.entity.BambooBee;
import immersive_machinery.entity.RedstoneSheep;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

final class MiauPackCoreModTest {
    /**
     * Blocks go into the shared static registry when the class loads, and that registry gives the
     * ids that the toString asserts below compare.
     */
    private static final Block DIRT = BuiltInRegistries.BLOCK.register("minecraft:dirt", new Block(true));
    private static final Block PUMPKIN = BuiltInRegistries.BLOCK.register("minecraft:pumpkin", new Block(true));
    private static final Block PUMPKIN_STEM = BuiltInRegistries.BLOCK.register("minecraft:pumpkin_stem", new StemBlock());
    private static final IntegerProperty RICE_AGE = IntegerProperty.create("age", 0, 3);
    private static final Block RICE = BuiltInRegistries.BLOCK.register("farmersdelight:rice_panicles", new Block(false, RICE_AGE));
    /**
     * FRUIT is two blocks east of the sheep's x 0 column, and gourd puts its stem one block west
     * of it, at (1, 1, 0).
     */
    private static final BlockPos FRUIT = new BlockPos(2, 1, 0);
    private static final BlockPos CHEST = new BlockPos(0, 1, 0);
    private static final BlockPos TARGET = new BlockPos(0, 1, 5);

    @BeforeAll
    static void constructMod() {
        // tick below only posts events, so every effect the tests check has to come from what this
        // construction sets up.
        new MiauPackCoreMod();
    }

    private static void tick(Entity entity) {
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    private static ServerLevel floor() {
        ServerLevel level = new ServerLevel();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 0, z), DIRT.defaultBlockState());
            }
        }
        return level;
    }

    private static RedstoneSheep sheep(ServerLevel level, float fuel) {
        // The sheep stands in block (0, 1, -2), and getFuelUtilization reads the fuel back as fuel
        // / 1000, so 500 reads as 0.5.
        RedstoneSheep sheep = new RedstoneSheep(level, new Vec3(0.5D, 1.0D, -1.5D));
        sheep.setFuel(fuel);
        return sheep;
    }

    private static ServerLevel gourd() {
        ServerLevel level = floor();
        level.setBlockAndUpdate(FRUIT, PUMPKIN.defaultBlockState());
        level.setBlockAndUpdate(FRUIT.offset(-1, 0, 0), PUMPKIN_STEM.defaultBlockState());
        return level;
    }

    @Test
    void sheepHarvestsFruitBesideItsStem() {
        ServerLevel level = gourd();
        RedstoneSheep sheep = sheep(level, 500.0F);

        tick(sheep);

        // One tick moves the pumpkin into slot 0 and leaves air behind, which the registry also
        // reports for any block it has no id for.
        assertEquals("1 minecraft:pumpkin", sheep.getItem(0).toString());
        assertEquals("minecraft:air", BuiltInRegistries.BLOCK.getKey(level.getBlockState(FRUIT).getBlock()).toString());
        // 500 - 20 = 480, read as 0.48; the 20 matches Config's default fuelTicksPerHarvest.
        assertEquals(0.48F, sheep.getFuelUtilization(), 1.0E-6F);
    }

    @Test
    void sheepHarvestsMaturePaniclesNearTheTarget() {
        ServerLevel level = floor();
        // Three ripe panicles stand in a row and one is at age 1. One tick should cut only (0, 1,
        // 0) and (1, 1, 0), resetting them to 0 as RedstoneSheep.work does, while the ripe panicle
        // at x 2 stays at 3.
        Map<BlockPos, Integer> ages = Map.of(new BlockPos(0, 1, 0), 3, new BlockPos(1, 1, 0), 3, new BlockPos(2, 1, 0), 3, new BlockPos(0, 1, 1), 1);
        ages.forEach((pos, age) -> level.setBlockAndUpdate(pos, RICE.defaultBlockState().setValue(RICE_AGE, age)));
        RedstoneSheep sheep = sheep(level, 500.0F);

        tick(sheep);

        assertEquals("2 farmersdelight:rice_panicles", sheep.getItem(0).toString());
        Map<BlockPos, Integer> after = Map.of(new BlockPos(0, 1, 0), 0, new BlockPos(1, 1, 0), 0, new BlockPos(2, 1, 0), 3, new BlockPos(0, 1, 1), 1);
        after.forEach((pos, age) -> assertEquals(age, level.getBlockState(pos).getValue(RICE_AGE), pos.toString()));
    }

    @Test
    void sheepLeavesCropsWithoutFuelOrRoomForAllDrops() {
        ServerLevel level = floor();
        BlockPos second = FRUIT.offset(1, 0, 0);
        level.setBlockAndUpdate(FRUIT, RICE.defaultBlockState().setValue(RICE_AGE, 3));
        level.setBlockAndUpdate(second, RICE.defaultBlockState().setValue(RICE_AGE, 3));
        RedstoneSheep empty = sheep(level, 0.0F);
        RedstoneSheep full = sheep(level, 500.0F);
        // 64 × 8 = 512 dirt fills the eight slots before the last one, and the 63 rice put there
        // leaves room for a single item, yet both ripe panicles are expected to stay uncut.
        full.addItem(new ItemStack(DIRT.asItem(), 64 * (full.getContainerSize() - 1)));
        full.addItem(new ItemStack(RICE.asItem(), 63));

        tick(empty);
        tick(full);

        assertEquals(3, level.getBlockState(FRUIT).getValue(RICE_AGE));
        assertEquals(3, level.getBlockState(second).getValue(RICE_AGE));
        assertEquals("63 farmersdelight:rice_panicles", full.getItem(full.getContainerSize() - 1).toString());
        // The fuel is still 500 of 1000, so the skipped harvest costs nothing.
        assertEquals(0.5F, full.getFuelUtilization(), 1.0E-6F);
    }

    @Test
    void sheepFindsNoTargetWithoutStemOrStandSpot() {
        ServerLevel noStem = floor();
        noStem.setBlockAndUpdate(FRUIT, PUMPKIN.defaultBlockState());
        ServerLevel noFloor = new ServerLevel();
        // Ground exists only under the panicle itself and nowhere around it, and the ripe panicle
        // must stay at age 3.
        noFloor.setBlockAndUpdate(FRUIT.below(), DIRT.defaultBlockState());
        noFloor.setBlockAndUpdate(FRUIT, RICE.defaultBlockState().setValue(RICE_AGE, 3));
        RedstoneSheep first = sheep(noStem, 500.0F);
        RedstoneSheep second = sheep(noFloor, 500.0F);

        tick(first);
        tick(second);

        assertSame(PUMPKIN, noStem.getBlockState(FRUIT).getBlock());
        assertEquals(3, noFloor.getBlockState(FRUIT).getValue(RICE_AGE));
    }

    private static BambooBee bee(ServerLevel level, ChestBlockEntity chest, boolean compareTag, ItemStack taskStack) {
        level.setBlockEntity(CHEST, chest);
        BambooBee.Configuration configuration = new BambooBee.Configuration();
        configuration.compareTag = compareTag;
        BambooBee bee = new BambooBee(level, new Vec3(0.5D, 1.0D, 1.5D), CHEST, TARGET, configuration);
        // Every bee starts with a task for slot 0 and a search cooldown of 20, which the asserts
        // compare against.
        bee.setCurrentTask(new BambooBee.Task(CHEST, 0, TARGET, taskStack), 20);
        return bee;
    }

    private static ChestBlockEntity chest(ItemStack... stacks) {
        ChestBlockEntity chest = new ChestBlockEntity();
        for (int slot = 0; slot < stacks.length; slot++) {
            chest.setItem(slot, stacks[slot]);
        }
        return chest;
    }

    @Test
    void beeTakesAFreshTaskWhenItsSlotDrifts() {
        ServerLevel level = new ServerLevel();
        ChestBlockEntity chest = chest(new ItemStack(DIRT.asItem(), 4), ItemStack.EMPTY, new ItemStack(PUMPKIN.asItem(), 2));
        BambooBee bee = bee(level, chest, false, chest.getItem(0).copy());
        // Slot 0 is emptied after the task copied it, so the task the bee holds no longer matches
        // its slot.
        chest.setItem(0, ItemStack.EMPTY);

        tick(bee);

        // Slots 0 and 1 are empty, so the fresh task is slot 2 with its 2 pumpkins, the first
        // non-empty slot in the order BambooBee.getTask scans.
        assertEquals(2, bee.getCurrentTask().slot());
        assertEquals("2 minecraft:pumpkin", bee.getCurrentTask().stack().toString());
        assertEquals(0, bee.getSearchCooldown());
    }

    @Test
    void beeDropsItsTaskWhenTheSourceIsGone() {
        ServerLevel level = new ServerLevel();
        BambooBee bee = bee(level, chest(new ItemStack(DIRT.asItem(), 4)), false, new ItemStack(DIRT.asItem(), 4));
        // With the chest gone there is no Container at the source, which is the case where getTask
        // gives null, and the task is expected to be cleared.
        level.destroyBlock(CHEST, false, null, 512);

        tick(bee);

        assertNull(bee.getCurrentTask());
        assertEquals(0, bee.getSearchCooldown());
    }

    @Test
    void beeComparesComponentsOnlyWhenConfigured() {
        ItemStack named = new ItemStack(DIRT.asItem(), 4, Map.of("custom_name", "Soil"));
        ItemStack plain = new ItemStack(DIRT.asItem(), 4);
        BambooBee lenient = bee(new ServerLevel(), chest(named), false, plain);
        BambooBee strict = bee(new ServerLevel(), chest(named), true, plain);
        // Kept so identity can be checked after the tick, because Task is a record and equals
        // would also pass for a copy.
        BambooBee.Task kept = lenient.getCurrentTask();

        tick(lenient);
        tick(strict);

        // With components ignored, plain dirt still matches the named stack, so the same task and
        // the cooldown of 20 remain.
        assertSame(kept, lenient.getCurrentTask());
        assertEquals(20, lenient.getSearchCooldown());
        // With components compared, the custom name breaks the match, so a new task carries the
        // named stack and the cooldown drops to 0.
        assertEquals("4 minecraft:dirt {custom_name=Soil}", strict.getCurrentTask().stack().toString());
        assertEquals(0, strict.getSearchCooldown());
    }
}
