/*
 * Runs an example scenario without a game client and prints what happens. It builds a server level
 * with a dirt floor, a fully grown pumpkin stem next to a pumpkin, a small rice field, two fuelled
 * redstone sheep and a bamboo bee. The bee's task points at a chest slot that is emptied before
 * any tick. Each of the three entities then gets one pre and one post tick event on the NeoForge
 * event bus. The sheep inventories, the blocks near them and the bee's task are printed, and then
 * the mod's WTHIT plugin is asked about four crop blocks in a separate client level at two light
 * levels.
 */
package miau.pack.example;

import java.util.List;

import immersive_machinery.entity.BambooBee;
import immersive_machinery.entity.MachineEntity;
import immersive_machinery.entity.RedstoneSheep;

import mcp.mobius.waila.Waila;

import miau.pack.core.MiauPackCoreMod;
import miau.pack.core.wthit.MiauPackCoreWthitPlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import quek.undergarden.block.UnderbeanBushBlock;

public final class MiauPackExample {
    private MiauPackExample() {
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        // Constructed before any tick event is posted below.
        new MiauPackCoreMod();
        ServerLevel level = new ServerLevel();
        Block dirt = BuiltInRegistries.BLOCK.register("minecraft:dirt", new Block(true));
        Block pumpkin = BuiltInRegistries.BLOCK.register("minecraft:pumpkin", new Block(true));
        StemBlock pumpkinStem = BuiltInRegistries.BLOCK.register("minecraft:pumpkin_stem", new StemBlock());
        // The rice block gets its own age property with values 0 to 3, and the same object is used
        // for every later setValue and getValue on rice.
        IntegerProperty riceAge = IntegerProperty.create("age", 0, 3);
        Block rice = BuiltInRegistries.BLOCK.register("farmersdelight:rice_panicles", new Block(false, riceAge));
        Block bamboo = BuiltInRegistries.BLOCK.register("minecraft:bamboo", new Block(true));

        // Lays dirt at y 0 from x -4 to 44 and z -4 to 4, so both crop sites (x 1 to 2 and x 40 to
        // 42) stand on it; the chest at x -40 lies outside it.
        for (int x = -4; x <= 44; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 0, z), dirt.defaultBlockState());
            }
        }
        BlockPos pumpkinPos = new BlockPos(2, 1, 0);
        level.setBlockAndUpdate(pumpkinPos, pumpkin.defaultBlockState());
        // Age 7 is the top value of AGE_7, so this stem is fully grown next to the pumpkin at x 2.
        level.setBlockAndUpdate(new BlockPos(1, 1, 0), pumpkinStem.defaultBlockState().setValue(BlockStateProperties.AGE_7, 7));
        List<BlockPos> ricePositions = List.of(new BlockPos(40, 1, 0), new BlockPos(41, 1, 0), new BlockPos(42, 1, 0), new BlockPos(40, 1, 1));
        for (BlockPos pos : ricePositions) {
            // Positions with z 0 get age 3, the top of the range, and (40, 1, 1) gets age 1, so
            // the field mixes ripe and unripe rice.
            level.setBlockAndUpdate(pos, rice.defaultBlockState().setValue(riceAge, pos.getZ() == 0 ? 3 : 1));
        }

        // Placed next to the stem and pumpkin; its block position floors to (0, 1, -2).
        RedstoneSheep gourdSheep = new RedstoneSheep(level, new Vec3(0.5D, 1.0D, -1.5D));
        // Placed next to the rice rows; its block position floors to (40, 1, -3).
        RedstoneSheep riceSheep = new RedstoneSheep(level, new Vec3(40.5D, 1.0D, -2.5D));
        // Both sheep start with the same fuel, so the printed fuel utilisation can be compared.
        gourdSheep.setFuel(500.0F);
        riceSheep.setFuel(500.0F);

        BlockPos chestPos = new BlockPos(-40, 1, 0);
        BlockPos beeTarget = new BlockPos(-40, 1, 5);
        ChestBlockEntity chest = new ChestBlockEntity();
        chest.setItem(0, new ItemStack(bamboo.asItem(), 16));
        chest.setItem(1, new ItemStack(bamboo.asItem(), 8));
        level.setBlockEntity(chestPos, chest);
        BambooBee bee = new BambooBee(level, new Vec3(-39.5D, 1.0D, 0.5D), chestPos, beeTarget, new BambooBee.Configuration());
        // The task holds a copy of slot 0, so emptying that slot afterwards leaves 16 bamboo in
        // the task.
        bee.setCurrentTask(new BambooBee.Task(chestPos, 0, beeTarget, chest.getItem(0).copy()), 20);
        System.out.println("bee task before: " + bee.getCurrentTask() + ", searchCooldown=" + bee.getSearchCooldown());
        // Emptied after the task is set, so the tick meets a task whose source slot no longer
        // holds its items; the before and after prints show how this is handled.
        chest.setItem(0, ItemStack.EMPTY);

        // Each entity gets exactly one Pre and then one Post event, in list order.
        for (Entity entity : List.of(gourdSheep, riceSheep, bee)) {
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }

        System.out.println("gourd sheep holds " + contents(gourdSheep) + ", fuel " + gourdSheep.getFuelUtilization());
        System.out.println("at " + pumpkinPos + ": " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pumpkinPos).getBlock()));
        System.out.println("rice sheep holds " + contents(riceSheep) + ", fuel " + riceSheep.getFuelUtilization());
        for (BlockPos pos : ricePositions) {
            System.out.println("at " + pos + ": " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()) + " age " + level.getBlockState(pos).getValue(riceAge));
        }
        System.out.println("bee task after: " + bee.getCurrentTask() + ", searchCooldown=" + bee.getSearchCooldown());

        Waila waila = new Waila();
        waila.loadPlugin(MiauPackCoreWthitPlugin.class);
        // A separate client-side level, so none of the server blocks above appear here.
        Level client = new Level(true);
        BlockPos bush = new BlockPos(0, 0, 0);
        // The four lookups cover x 0 to 3: an underbean bush at age 1, a gloomgourd stem at age 3,
        // an attached gloomgourd stem, and the pumpkin stem registered earlier at age 3.
        client.setBlockAndUpdate(bush, BuiltInRegistries.BLOCK.register("undergarden:underbean_bush", new UnderbeanBushBlock()).defaultBlockState().setValue(UnderbeanBushBlock.AGE, 1));
        StemBlock gloomgourdStem = BuiltInRegistries.BLOCK.register("undergarden:gloomgourd_stem", new StemBlock());
        client.setBlockAndUpdate(new BlockPos(1, 0, 0), gloomgourdStem.defaultBlockState().setValue(BlockStateProperties.AGE_7, 3));
        client.setBlockAndUpdate(new BlockPos(2, 0, 0), BuiltInRegistries.BLOCK.register("undergarden:gloomgourd_stem_attached", new AttachedStemBlock()).defaultBlockState());
        client.setBlockAndUpdate(new BlockPos(3, 0, 0), pumpkinStem.defaultBlockState().setValue(BlockStateProperties.AGE_7, 3));
        client.setLight(12);
        for (int x = 0; x <= 3; x++) {
            BlockPos pos = new BlockPos(x, 0, 0);
            System.out.println("WTHIT " + BuiltInRegistries.BLOCK.getKey(client.getBlockState(pos).getBlock()) + " in light 12: " + waila.lookAt(client, pos));
        }
        // Only the bush is looked at again under the lower light.
        client.setLight(4);
        System.out.println("WTHIT undergarden:underbean_bush in light 4: " + waila.lookAt(client, bush));
    }

    /**
     * Builds a bracketed list of the non-empty slots. A separator is added only once the builder
     * holds more than "[", so two stacks give "[16 a, 8 b]" and an empty machine gives "[]".
     */
    private static String contents(MachineEntity machine) {
        StringBuilder contents = new StringBuilder("[");
        for (int slot = 0; slot < machine.getContainerSize(); slot++) {
            if (!machine.getItem(slot).isEmpty()) {
                contents.append(contents.length() > 1 ? ", " : "").append(machine.getItem(slot));
            }
        }
        return contents.append("]").toString();
    }
}
