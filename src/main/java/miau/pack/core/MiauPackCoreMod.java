/*
 * Adjusts two kinds of machine entities from the immersive_machinery mod on each server-side
 * entity tick. For redstone sheep, the pre-tick handler picks a harvest target inside a box around
 * the sheep: a mature rice panicle, or a pumpkin, melon or gloomgourd next to one of its stems. It
 * keeps that target in a map keyed by UUID and writes the position to move toward into the sheep's
 * private task field. The post-tick handler refreshes the target, tracks movement, drops stuck or
 * old assists and, once in reach, harvests the patch straight into the sheep's inventory. For
 * bamboo bees, the pre-tick handler recomputes a task whose source slot no longer holds a matching
 * item. All access to those entities' private members goes through reflection handles resolved
 * when the class loads.
 */
package miau.pack.core;

import immersive_machinery.config.Config;
import immersive_machinery.entity.BambooBee;
import immersive_machinery.entity.MachineEntity;
import immersive_machinery.entity.RedstoneSheep;
import immersive_machinery.entity.misc.PilotNavigator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * NeoForge constructs this class as the entry point for the given mod id; everything else hangs
 * off the two tick listeners registered in the constructor.
 */
@Mod("miau_pack_core")
public final class MiauPackCoreMod {
    /**
     * Compile-time switches: the first gates the sheep assist in both tick handlers, the event-log
     * flags gate the matching debugLog overload, and the resync flag decides whether a stale bee
     * task is replaced or left as is.
     */
    private static final boolean ENABLE_ASSISTED_REDSTONE_SHEEP = true;
    private static final boolean ENABLE_ASSISTED_REDSTONE_SHEEP_EVENT_LOGS = true;
    private static final boolean ENABLE_ASSISTED_REDSTONE_SHEEP_DIAGNOSTICS = false;
    private static final boolean ENABLE_BAMBOO_BEE_SLOT_RESYNC = true;
    private static final boolean ENABLE_BAMBOO_BEE_EVENT_LOGS = false;

    /**
     * Ids are compared against BuiltInRegistries.BLOCK keys; an id from a mod that is not loaded
     * simply never matches any block.
     */
    private static final ResourceLocation SWEET_BERRY_BUSH = ResourceLocation.parse("minecraft:sweet_berry_bush");
    private static final ResourceLocation RICE_PANICLES = ResourceLocation.parse("farmersdelight:rice_panicles");
    private static final ResourceLocation PUMPKIN = ResourceLocation.parse("minecraft:pumpkin");
    private static final ResourceLocation MELON = ResourceLocation.parse("minecraft:melon");
    private static final ResourceLocation GLOOMGOURD = ResourceLocation.parse("undergarden:gloomgourd");
    private static final ResourceLocation PUMPKIN_STEM = ResourceLocation.parse("minecraft:pumpkin_stem");
    private static final ResourceLocation ATTACHED_PUMPKIN_STEM = ResourceLocation.parse("minecraft:attached_pumpkin_stem");
    private static final ResourceLocation MELON_STEM = ResourceLocation.parse("minecraft:melon_stem");
    private static final ResourceLocation ATTACHED_MELON_STEM = ResourceLocation.parse("minecraft:attached_melon_stem");
    private static final ResourceLocation GLOOMGOURD_STEM = ResourceLocation.parse("undergarden:gloomgourd_stem");
    private static final ResourceLocation ATTACHED_GLOOMGOURD_STEM = ResourceLocation.parse("undergarden:gloomgourd_stem_attached");
    /**
     * Age-based crops: ready when the sheep's own maturity test passes, and reset to age 0 rather
     * than removed when harvested.
     */
    private static final Set<ResourceLocation> ASSISTED_CROPS = Set.of(RICE_PANICLES);
    /**
     * Each fruit block maps to the stem blocks that make it harvestable; a fruit is ready only
     * when one of these stems is one of its four horizontal neighbours.
     */
    private static final Map<ResourceLocation, Set<ResourceLocation>> ASSISTED_FRUITS = Map.of(
            PUMPKIN,
            Set.of(PUMPKIN_STEM, ATTACHED_PUMPKIN_STEM),
            MELON,
            Set.of(MELON_STEM, ATTACHED_MELON_STEM),
            GLOOMGOURD,
            Set.of(GLOOMGOURD_STEM, ATTACHED_GLOOMGOURD_STEM)
    );
    /**
     * The scan box spans ±8 blocks horizontally and ±2 vertically around the sheep's block, so a
     * full scan reads 17 × 17 × 5 = 1445 positions.
     */
    private static final int ASSISTED_SCAN_HORIZONTAL = 8;
    private static final int ASSISTED_SCAN_VERTICAL = 2;
    /**
     * Caps each horizontal flood fill: collectConnectedCropPositions stops at 64 matching blocks,
     * while collectConnectedPatch stops at 64 visited positions, non-matching neighbours included.
     */
    private static final int MAX_PATCH_SIZE = 64;
    /**
     * Reach values are squared distances to block centres: 4.0 is 2 blocks, 2.25 is 1.5 blocks and
     * 6.25 is 2.5 blocks.
     */
    private static final double STAND_POSITION_REACH_SQR = 4.0D;
    private static final double CROP_POSITION_REACH_SQR = 2.25D;
    private static final double SWEET_BERRY_STAND_REACH_SQR = 6.25D;
    private static final double RICE_CROP_POSITION_REACH_SQR = 4.0D;
    /**
     * Block positions differ by whole numbers, so a squared radius below 1 keeps only the target
     * block itself; collectHarvestEntries treats any radius up to this value that way.
     */
    private static final double TARGET_ONLY_PATCH_RADIUS_SQR = 0.25D;
    /**
     * Squared radius 2.25 admits offsets whose squared length is 0, 1 or 2, that is the target and
     * its eight neighbours on the same layer: at most a 3 × 3 square of rice.
     */
    private static final double RICE_PATCH_RADIUS_SQR = 2.25D;
    /**
     * Written into the sheep's rescanning counter whenever an assist starts or is cleared.
     */
    private static final int ASSISTED_SUPPRESSION_TICKS = 20;
    /**
     * Counted in post-tick checks, one per entity tick while an assist is active. An assist ends
     * after 200 checks in total or after 120 consecutive checks without movement, and 20 stale
     * checks allow a repath in the pre tick.
     */
    private static final int ASSISTED_STATE_TIMEOUT_CHECKS = 200;
    private static final int ASSISTED_STUCK_CHECKS = 120;
    private static final int ASSISTED_REPATH_CHECKS = 20;
    /**
     * 0.0025 is 0.05 squared: moving 0.05 blocks or less between two checks counts as no progress.
     */
    private static final double ASSISTED_MIN_PROGRESS_SQR = 0.0025D;
    private static final int ASSISTED_DEBUG_INTERVAL = 40;
    /**
     * Per-sheep assist state keyed by entity UUID. The map is static, so one map serves every
     * level, and every path that adds or removes entries starts in a tick handler.
     */
    private static final Map<UUID, AssistedPathState> ACTIVE_ASSISTS = new HashMap<>();
    /**
     * Private members of the other mod's entities, resolved once during class initialisation. A
     * name that is not found throws IllegalStateException there, so the class fails to load
     * instead of failing later on a tick.
     */
    private static final Field TASK_FIELD = resolveRedstoneSheepField("task");
    private static final Field WORKING_SET_FIELD = resolveRedstoneSheepField("workingSet");
    private static final Field BACKLOG_SET_FIELD = resolveRedstoneSheepField("backlogSet");
    private static final Field RESCANNING_TICKS_FIELD = resolveRedstoneSheepField("rescanningTicks");
    private static final Field RELOADING_TICKS_FIELD = resolveRedstoneSheepField("reloadingTicks");
    private static final Field NAVIGATOR_TARGET_FIELD = resolvePilotNavigatorField("target");
    private static final Field NAVIGATOR_CURRENT_PATH_FIELD = resolvePilotNavigatorField("currentPath");
    private static final Field NAVIGATOR_STUCK_TIME_FIELD = resolvePilotNavigatorField("stuckTime");
    private static final Method WORK_METHOD = resolveRedstoneSheepMethod("work", BlockPos.class);
    private static final Field BAMBOO_BEE_CURRENT_TASK_FIELD = resolveBambooBeeField("currentTask");
    private static final Field BAMBOO_BEE_SEARCH_COOLDOWN_FIELD = resolveBambooBeeField("searchCooldown");
    private static final Method BAMBOO_BEE_GET_TASK_METHOD = resolveBambooBeeMethod("getTask");

    /**
     * Pre runs before each entity's own tick and Post after it. The pre handler can therefore set
     * the sheep's task before its logic runs, and the post handler sees where that tick moved it.
     */
    public MiauPackCoreMod() {
        NeoForge.EVENT_BUS.addListener(this::onEntityTickPre);
        NeoForge.EVENT_BUS.addListener(this::onEntityTickPost);
    }

    /**
     * Bees and sheep are handled independently. A living server-side sheep with fuel and an
     * existing assist gets its target refreshed and its task rewritten. Without an assist, a
     * target is taken from the sheep's current task or from a scan, and default crop work is
     * suppressed before the assist is registered.
     */
    private void onEntityTickPre(EntityTickEvent.Pre event) {
        if (event.getEntity() instanceof BambooBee bambooBee) {
            handleBambooBeePre(bambooBee);
        }

        if (!(event.getEntity() instanceof RedstoneSheep sheep)) {
            return;
        }

        UUID uuid = sheep.getUUID();
        // A dead sheep only loses its map entry; nothing is written to the entity.
        if (!sheep.isAlive()) {
            ACTIVE_ASSISTS.remove(uuid);
            return;
        }

        // The pattern binding supplies the ServerLevel that block scans and loot rolls need.
        if (sheep.level().isClientSide || !(sheep.level() instanceof ServerLevel level)) {
            return;
        }

        // Without enough fuel, an active assist is cleared, which also suppresses default crop
        // work. A sheep with no assist is left untouched, so its own logic keeps running.
        if (ENABLE_ASSISTED_REDSTONE_SHEEP && !canAssistHarvest(sheep)) {
            if (ACTIVE_ASSISTS.containsKey(uuid)) {
                clearAssistedState(uuid, sheep, "no-fuel-pre");
            }
            return;
        }

        AssistedPathState state = ACTIVE_ASSISTS.get(uuid);
        if (state != null) {
            if (!ENABLE_ASSISTED_REDSTONE_SHEEP) {
                clearAssistedState(uuid, sheep, "assist-disabled");
                return;
            }
            // The block may have been harvested or changed since the last tick.
            // refreshAssistedTarget then falls back to the nearest ready block of the same crop
            // id, so the assist ends only when nothing of that crop is ready in range.
            Optional<AssistedTarget> refreshed = refreshAssistedTarget(level, sheep, state.target());
            if (refreshed.isEmpty()) {
                clearAssistedState(uuid, sheep, "lost-target-pre");
                return;
            }

            state.setTarget(refreshed.get());
            BlockPos navigationTarget = getNavigationTarget(state.target());

            // Repath only when the sheep has been stale for at least 20 checks, is still out of
            // reach, and its navigator reports no path.
            if (state.staleChecks() >= ASSISTED_REPATH_CHECKS
                    && !isWithinAssistedHarvestReach(sheep.position(), state.target())
                    && !sheep.navigator.hasPath()) {
                // Clearing the navigator's target, path and stuck time and restarting the stale
                // count grants another 20 checks before the next repath. The lifetime count keeps
                // running, so the 200-check timeout still applies.
                resetNavigatorState(sheep);
                state.resetProgressWindow(sheep.position());
                debugLog(sheep, "repath target=" + formatTarget(state.target()) + ", navTarget=" + formatBlockPos(navigationTarget) + ", pos=" + formatVec3(sheep.position()));
            }

            // The field is rewritten whenever it differs, so the sheep stays pointed at the
            // assisted position even if its own tick changed the task.
            if (!navigationTarget.equals(getTask(sheep))) {
                setField(TASK_FIELD, sheep, navigationTarget);
            }
            return;
        }

        if (!ENABLE_ASSISTED_REDSTONE_SHEEP) {
            return;
        }

        // An existing task wins only if it is a ready assisted block; otherwise the box is scanned
        // for any assisted crop. acquireSource only feeds the log.
        BlockPos existingTask = getTask(sheep);
        Optional<AssistedTarget> target = Optional.empty();
        String acquireSource = "scan";
        if (existingTask != null) {
            target = resolveAssistedTarget(level, sheep, existingTask);
            if (target.isPresent()) {
                acquireSource = "task";
            }
        }
        if (target.isEmpty()) {
            target = findNearestAssistedTarget(level, sheep);
            acquireSource = "scan";
        }
        if (target.isEmpty()) {
            return;
        }

        // suppressDefaultCropAi sets the task to null, so it must run before the task is set to
        // the navigation target below; the new state starts its progress window at the current
        // position.
        suppressDefaultCropAi(sheep);
        ACTIVE_ASSISTS.put(uuid, new AssistedPathState(target.get(), sheep.position()));
        setField(TASK_FIELD, sheep, getNavigationTarget(target.get()));
        debugLog(sheep, "acquired target=" + formatTarget(target.get()) + ", source=" + acquireSource);

    }

    /**
     * Checks a bee's current task only on the server, and only while the bee's first slot is
     * empty. The task is recomputed if the source block no longer holds a container, or if the
     * task's slot is empty, cannot be taken from, or holds a different item.
     */
    private static void handleBambooBeePre(BambooBee bambooBee) {
        if (!bambooBee.isAlive() || bambooBee.level().isClientSide) {
            return;
        }

        BambooBee.Task task = getBambooBeeTask(bambooBee);

        if (task == null) {
            return;
        }

        if (!bambooBee.getSlot(0).get().isEmpty()) {
            return;
        }

        // getBlockEntity yields null when no block entity exists, and the instanceof test then
        // fails. A missing block entity and a non-container therefore both count as the source
        // being gone.
        if (!(bambooBee.level().getBlockEntity(task.source()) instanceof Container container)) {
            if (ENABLE_BAMBOO_BEE_SLOT_RESYNC) {
                resyncBambooBeeTask(bambooBee, task, "source-gone");
            }
            return;
        }

        ItemStack current = container.getItem(task.slot());
        // canTakeItem is asked with the container itself as the destination, and matching follows
        // the bee's configuration through bambooBeeMatches.
        if (current.isEmpty() || !container.canTakeItem(container, task.slot(), current) || !bambooBeeMatches(bambooBee, task.stack(), current)) {
            if (ENABLE_BAMBOO_BEE_SLOT_RESYNC) {
                resyncBambooBeeTask(bambooBee, task, "slot-drift");
            }
        }
    }

    /**
     * Runs after the sheep's own tick, and only for sheep with an active assist. It re-checks fuel
     * and the target, records movement, ends the assist on timeout and, once the target is in
     * reach, makes one harvest attempt. Every attempt, successful or skipped, clears the assist,
     * so the next pre tick starts with a fresh acquisition.
     */
    private void onEntityTickPost(EntityTickEvent.Post event) {
        if (!ENABLE_ASSISTED_REDSTONE_SHEEP) {
            return;
        }
        if (!(event.getEntity() instanceof RedstoneSheep sheep)) {
            return;
        }

        UUID uuid = sheep.getUUID();
        if (!sheep.isAlive()) {
            ACTIVE_ASSISTS.remove(uuid);
            return;
        }

        if (sheep.level().isClientSide || !(sheep.level() instanceof ServerLevel level)) {
            return;
        }

        AssistedPathState state = ACTIVE_ASSISTS.get(uuid);
        if (state == null) {
            return;
        }

        if (!canAssistHarvest(sheep)) {
            clearAssistedState(uuid, sheep, "no-fuel-post");
            return;
        }

        // Records compare by value, so the retarget log fires only when the crop position, stand
        // position or id actually changed.
        AssistedTarget previousTarget = state.target();
        Optional<AssistedTarget> refreshed = refreshAssistedTarget(level, sheep, state.target());
        if (refreshed.isEmpty()) {
            clearAssistedState(uuid, sheep, "lost-target-post");
            return;
        }

        state.setTarget(refreshed.get());
        if (!previousTarget.equals(state.target())) {
            debugLog(sheep, "retargeted " + formatTarget(previousTarget) + " -> " + formatTarget(state.target()));
        }
        // Progress is measured here, after the entity's own tick has moved it, once per tick.
        state.trackProgress(sheep.position());
        if (state.isExpired()) {
            clearAssistedState(uuid, sheep, "expired stale=" + state.staleChecks() + ", lifetime=" + state.lifetimeChecks());
            return;
        }

        // Out of reach: keep the assist and let the next pre tick steer again.
        if (!isWithinAssistedHarvestReach(sheep.position(), state.target())) {
            return;
        }

        String result = performAssistedHarvest(level, sheep, state.target());
        // The result string becomes part of the clear reason, for example harvest-success or
        // harvest-skip-inventory-full.
        clearAssistedState(uuid, sheep, "harvest-" + result);
    }

    /**
     * Requires both the sheep's own crop test and membership in ASSISTED_CROPS.
     */
    private static boolean isAssistedCrop(BlockState state) {
        Block block = state.getBlock();
        if (!RedstoneSheep.isCrop(block)) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return ASSISTED_CROPS.contains(id);
    }

    /**
     * A null crop id lets the scan accept any ready assisted block.
     */
    private static Optional<AssistedTarget> findNearestAssistedTarget(ServerLevel level, RedstoneSheep sheep) {
        return findNearestAssistedTarget(level, sheep, null);
    }

    /**
     * Walks the scan box and flood-fills the horizontal patch of each ready block not yet covered,
     * matching by id. The whole patch is marked as scanned, so each patch is evaluated once. Each
     * patch's best target is compared by squared distance from the sheep to its stand position,
     * and strict less-than keeps the first target found on ties. Patch fills are not bounded by
     * the box, so a chosen crop can lie outside it.
     */
    private static Optional<AssistedTarget> findNearestAssistedTarget(ServerLevel level, RedstoneSheep sheep, ResourceLocation cropId) {
        BlockPos center = sheep.blockPosition();
        AssistedTarget bestTarget = null;
        double bestDistance = Double.MAX_VALUE;
        Set<BlockPos> scanned = new HashSet<>();

        for (int y = -ASSISTED_SCAN_VERTICAL; y <= ASSISTED_SCAN_VERTICAL; y++) {
            for (int x = -ASSISTED_SCAN_HORIZONTAL; x <= ASSISTED_SCAN_HORIZONTAL; x++) {
                for (int z = -ASSISTED_SCAN_HORIZONTAL; z <= ASSISTED_SCAN_HORIZONTAL; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    if (scanned.contains(pos)) {
                        continue;
                    }

                    BlockState state = level.getBlockState(pos);
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // With a crop id given, blocks of other ids are skipped before the more
                    // expensive readiness check.
                    if (cropId != null && !cropId.equals(id)) {
                        continue;
                    }
                    if (!isHarvestReady(level, pos, state, id)) {
                        continue;
                    }

                    // The fill matches by id only, so immature neighbours are marked as scanned
                    // too and never start a fill of their own.
                    Set<BlockPos> patch = collectConnectedCropPositions(level, pos, id);
                    scanned.addAll(patch);
                    Optional<AssistedTarget> target = findBestAssistedTarget(level, patch, id, sheep.position());
                    if (target.isEmpty()) {
                        continue;
                    }

                    double distance = sheep.position().distanceToSqr(target.get().standPos().getCenter());
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestTarget = target.get();
                    }
                }
            }
        }

        return Optional.ofNullable(bestTarget);
    }

    /**
     * Breadth-first fill over the four horizontal neighbours on the starting layer, keeping blocks
     * whose id matches regardless of maturity. Neighbours may be queued several times; the visited
     * set drops the repeats. The fill stops once 64 matching blocks are kept, and it returns an
     * empty set if the start block itself does not match.
     */
    private static Set<BlockPos> collectConnectedCropPositions(ServerLevel level, BlockPos start, ResourceLocation cropId) {
        Set<BlockPos> visited = new HashSet<>();
        Set<BlockPos> positions = new HashSet<>();
        Deque<BlockPos> toVisit = new ArrayDeque<>();
        toVisit.add(start);

        while (!toVisit.isEmpty() && positions.size() < MAX_PATCH_SIZE) {
            BlockPos current = toVisit.removeFirst();
            if (!visited.add(current)) {
                continue;
            }

            BlockState state = level.getBlockState(current);
            if (!matchesCrop(state, cropId)) {
                continue;
            }

            positions.add(current);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                toVisit.addLast(current.relative(direction));
            }
        }

        return positions;
    }

    /**
     * Among ready blocks of the patch that have a stand position, picks the one whose stand
     * position is nearest to from. Equal stand distances fall back to the nearer crop block, and
     * the set's iteration order decides ties on both.
     */
    private static Optional<AssistedTarget> findBestAssistedTarget(ServerLevel level, Set<BlockPos> positions, ResourceLocation cropId, Vec3 from) {
        AssistedTarget bestTarget = null;
        double bestDistance = Double.MAX_VALUE;
        double bestCropDistance = Double.MAX_VALUE;

        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            if (!matchesCrop(state, cropId) || !isHarvestReady(level, pos, state, cropId)) {
                continue;
            }

            // Blocks with no usable floor beside them are skipped, so a patch can yield no target
            // at all.
            Optional<BlockPos> standTarget = findBestStandTarget(level, pos, from);
            if (standTarget.isEmpty()) {
                continue;
            }

            double standDistance = from.distanceToSqr(standTarget.get().getCenter());
            double cropDistance = from.distanceToSqr(pos.getCenter());
            if (standDistance < bestDistance || (standDistance == bestDistance && cropDistance < bestCropDistance)) {
                bestDistance = standDistance;
                bestCropDistance = cropDistance;
                bestTarget = new AssistedTarget(pos, standTarget.get(), cropId);
            }
        }

        return Optional.ofNullable(bestTarget);
    }

    /**
     * Tries each horizontal neighbour of the crop as a floor, or else the block below it, and
     * keeps the candidate nearest to from. Example: a crop at 10,64,10 with air at 11,64,10, solid
     * ground at 11,63,10 and free space above gives the candidate 11,63,10.
     */
    private static Optional<BlockPos> findBestStandTarget(ServerLevel level, BlockPos cropPos, Vec3 from) {
        BlockPos bestTarget = null;
        double bestDistance = Double.MAX_VALUE;
        Set<BlockPos> seen = new HashSet<>();

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Optional<BlockPos> standTarget = findStandTarget(level, cropPos.relative(direction));
            if (standTarget.isEmpty() || !seen.add(standTarget.get())) {
                continue;
            }

            double distance = from.distanceToSqr(standTarget.get().getCenter());
            if (distance < bestDistance) {
                bestDistance = distance;
                bestTarget = standTarget.get();
            }
        }

        return Optional.ofNullable(bestTarget);
    }

    private static Optional<BlockPos> findStandTarget(ServerLevel level, BlockPos start) {
        if (isStandFloor(level, start)) {
            return Optional.of(start);
        }

        BlockPos below = start.below();
        if (isStandFloor(level, below)) {
            return Optional.of(below);
        }

        return Optional.empty();
    }

    /**
     * A floor needs a collision shape and no fluid, and must not itself be an assisted crop or
     * fruit. It also needs two free blocks above it, with no fluid and no collision at feet and
     * head height.
     */
    private static boolean isStandFloor(ServerLevel level, BlockPos floor) {
        BlockState floorState = level.getBlockState(floor);
        BlockState feetState = level.getBlockState(floor.above());
        BlockState headState = level.getBlockState(floor.above(2));
        ResourceLocation floorId = BuiltInRegistries.BLOCK.getKey(floorState.getBlock());

        // Excluding these ids stops a solid fruit block, such as a pumpkin, from being chosen as
        // somewhere to stand.
        if (ASSISTED_CROPS.contains(floorId) || ASSISTED_FRUITS.containsKey(floorId)) {
            return false;
        }

        if (!floorState.getFluidState().isEmpty()) {
            return false;
        }

        if (floorState.getCollisionShape(level, floor).isEmpty()) {
            return false;
        }

        if (!feetState.getFluidState().isEmpty() || !feetState.getCollisionShape(level, floor.above()).isEmpty()) {
            return false;
        }

        return headState.getFluidState().isEmpty() && headState.getCollisionShape(level, floor.above(2)).isEmpty();
    }

    /**
     * If the stored crop is still the same block and still ready, only its stand position is
     * recomputed from the sheep's current position; that side can switch as the sheep moves.
     * Otherwise the nearest ready block of the same id in the scan box replaces it.
     */
    private static Optional<AssistedTarget> refreshAssistedTarget(ServerLevel level, RedstoneSheep sheep, AssistedTarget target) {
        BlockState state = level.getBlockState(target.cropPos());
        if (matchesCrop(state, target.cropId()) && isHarvestReady(level, target.cropPos(), state, target.cropId())) {
            Optional<BlockPos> standTarget = findBestStandTarget(level, target.cropPos(), sheep.position());
            if (standTarget.isPresent()) {
                return Optional.of(new AssistedTarget(target.cropPos(), standTarget.get(), target.cropId()));
            }
        }

        return findNearestAssistedTarget(level, sheep, target.cropId());
    }

    /**
     * Squared comparison: true within 2 blocks of the crop block's centre.
     */
    private static boolean isWithinReach(Vec3 sheepPos, BlockPos cropPos) {
        return sheepPos.distanceToSqr(cropPos.getCenter()) <= STAND_POSITION_REACH_SQR;
    }

    /**
     * Rice and the fruit ids return true before any distance is measured. Any other id counts as
     * in reach when the sheep is close enough to either the stand position or the crop block,
     * using the per-id values from getStandReachSqr and getCropReachSqr.
     */
    private static boolean isWithinAssistedHarvestReach(Vec3 sheepPos, AssistedTarget target) {
        if (RICE_PANICLES.equals(target.cropId()) || ASSISTED_FRUITS.containsKey(target.cropId())) {
            return true;
        }

        double standReachSqr = getStandReachSqr(target.cropId());
        double cropReachSqr = getCropReachSqr(target.cropId());
        return sheepPos.distanceToSqr(target.standPos().getCenter()) <= standReachSqr
                || sheepPos.distanceToSqr(target.cropPos().getCenter()) <= cropReachSqr;
    }

    /**
     * Prints a one-line summary of the scan box: ready blocks counted by kind, how many patches
     * were filled, how many of them offer a stand position, the nearest candidate and the sheep's
     * active assist. Ready blocks are counted before the scanned check, so every ready block is
     * counted, even one inside an already filled patch.
     */
    private static void logAssistedTargetDiagnostics(ServerLevel level, RedstoneSheep sheep) {
        BlockPos center = sheep.blockPosition();
        Set<BlockPos> scanned = new HashSet<>();
        int matureBerries = 0;
        int matureRice = 0;
        int harvestableFruit = 0;
        int patchCount = 0;
        int standablePatchCount = 0;
        AssistedTarget nearestTarget = null;
        double bestDistance = Double.MAX_VALUE;

        for (int y = -ASSISTED_SCAN_VERTICAL; y <= ASSISTED_SCAN_VERTICAL; y++) {
            for (int x = -ASSISTED_SCAN_HORIZONTAL; x <= ASSISTED_SCAN_HORIZONTAL; x++) {
                for (int z = -ASSISTED_SCAN_HORIZONTAL; z <= ASSISTED_SCAN_HORIZONTAL; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    if (!isHarvestReady(level, pos, state, id)) {
                        continue;
                    }

                    if (SWEET_BERRY_BUSH.equals(id)) {
                        matureBerries++;
                    } else if (RICE_PANICLES.equals(id)) {
                        matureRice++;
                    } else if (ASSISTED_FRUITS.containsKey(id)) {
                        harvestableFruit++;
                    }

                    if (scanned.contains(pos)) {
                        continue;
                    }

                    Set<BlockPos> patch = collectConnectedCropPositions(level, pos, id);
                    scanned.addAll(patch);
                    patchCount++;

                    Optional<AssistedTarget> candidate = findBestAssistedTarget(level, patch, id, sheep.position());
                    if (candidate.isEmpty()) {
                        continue;
                    }

                    standablePatchCount++;
                    double distance = sheep.position().distanceToSqr(candidate.get().standPos().getCenter());
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        nearestTarget = candidate.get();
                    }
                }
            }
        }

        AssistedPathState state = ACTIVE_ASSISTS.get(sheep.getUUID());
        String nearestCrop = nearestTarget == null ? "none" : nearestTarget.cropId() + "@" + formatBlockPos(nearestTarget.cropPos());
        String nearestStand = nearestTarget == null ? "none" : formatBlockPos(nearestTarget.standPos());
        String active = state == null ? "none" : state.target().cropId() + "@" + formatBlockPos(state.target().cropPos()) + " via " + formatBlockPos(state.target().standPos());
        System.out.println("[MiauPackCore] Sheep " + sheep.getId()
                + " diagnostics at " + formatBlockPos(sheep.blockPosition())
                + " -> matureBerry=" + matureBerries
                + ", matureRice=" + matureRice
                + ", harvestableFruit=" + harvestableFruit
                + ", patches=" + patchCount
                + ", standablePatches=" + standablePatchCount
                + ", nearestCrop=" + nearestCrop
                + ", nearestStand=" + nearestStand
                + ", activeTarget=" + active
                + ", activeStale=" + (state == null ? 0 : state.staleChecks())
                + ", activeLifetime=" + (state == null ? 0 : state.lifetimeChecks()));
    }

    /**
     * Same horizontal fill as collectConnectedCropPositions, but it keeps only ready blocks,
     * together with the state read at fill time; immature matching blocks still carry the fill
     * onward. The 64 limit counts visited positions, boundary neighbours included: a 3 × 3 patch
     * visits its 9 blocks plus the 12 around them, 21 in all.
     */
    private static List<HarvestEntry> collectConnectedPatch(ServerLevel level, BlockPos start, ResourceLocation cropId) {
        List<HarvestEntry> entries = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> toVisit = new ArrayDeque<>();
        toVisit.add(start);

        while (!toVisit.isEmpty() && visited.size() < MAX_PATCH_SIZE) {
            BlockPos current = toVisit.removeFirst();
            if (!visited.add(current)) {
                continue;
            }

            BlockState state = level.getBlockState(current);
            if (!matchesCrop(state, cropId)) {
                continue;
            }

            if (isHarvestReady(level, current, state, cropId)) {
                entries.add(new HarvestEntry(current, state));
            }

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                toVisit.addLast(current.relative(direction));
            }
        }

        return entries;
    }

    /**
     * connectedCount is the number of ready blocks the fill found, before filtering by radius.
     * Example for rice at 0,64,0: a ready block at 1,64,1 has squared distance 2 and is kept,
     * while one at 2,64,0 has 4 and is dropped. For every other id only the target block survives.
     */
    private static HarvestSelection collectHarvestEntries(ServerLevel level, AssistedTarget target) {
        List<HarvestEntry> patch = collectConnectedPatch(level, target.cropPos(), target.cropId());
        double maxDistanceSqr = getPatchRadiusSqr(target.cropId());
        if (maxDistanceSqr <= TARGET_ONLY_PATCH_RADIUS_SQR) {
            List<HarvestEntry> filtered = patch.stream()
                    .filter(entry -> entry.pos().equals(target.cropPos()))
                    .toList();
            return new HarvestSelection(patch.size(), filtered);
        }

        List<HarvestEntry> filtered = patch.stream()
                .filter(entry -> entry.pos().distSqr(target.cropPos()) <= maxDistanceSqr)
                .toList();
        return new HarvestSelection(patch.size(), filtered);
    }

    /**
     * Compares registry keys, so blocks are matched by id and not by state.
     */
    private static boolean matchesCrop(BlockState state, ResourceLocation cropId) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(cropId);
    }

    /**
     * Loot is rolled once here, with the sheep as the breaking entity and an empty tool, so the
     * capacity check and the insertion both work on the same stacks.
     */
    private static List<ItemStack> collectPatchDrops(ServerLevel level, MachineEntity sheep, List<HarvestEntry> entries) {
        List<ItemStack> drops = new ArrayList<>();
        for (HarvestEntry entry : entries) {
            drops.addAll(Block.getDrops(entry.state(), level, entry.pos(), level.getBlockEntity(entry.pos()), sheep, ItemStack.EMPTY));
        }
        return drops;
    }

    /**
     * Simulates insertion on copies of every slot without touching the sheep. Each drop first tops
     * up stacks of the same item and components, up to the smaller max stack size; its remainder
     * then goes whole into the first empty slot. Results carry over to later drops. Example: a
     * slot with 60 rice and a drop of 10 takes 4, and the other 6 need an empty slot or the method
     * returns false.
     */
    private static boolean canAcceptAllDrops(RedstoneSheep sheep, List<ItemStack> drops) {
        List<ItemStack> sandbox = new ArrayList<>(sheep.getContainerSize());

        for (int slot = 0; slot < sheep.getContainerSize(); slot++) {
            sandbox.add(sheep.getItem(slot).copy());
        }

        for (ItemStack drop : drops) {
            if (drop.isEmpty()) {
                continue;
            }

            ItemStack remaining = drop.copy();

            for (ItemStack stack : sandbox) {
                if (remaining.isEmpty()) {
                    break;
                }

                if (!ItemStack.isSameItemSameComponents(stack, remaining)) {
                    continue;
                }

                int capacity = Math.min(stack.getMaxStackSize(), remaining.getMaxStackSize()) - stack.getCount();
                if (capacity <= 0) {
                    continue;
                }

                int toMove = Math.min(capacity, remaining.getCount());
                stack.grow(toMove);
                remaining.shrink(toMove);
            }

            for (int i = 0; i < sandbox.size() && !remaining.isEmpty(); i++) {
                if (sandbox.get(i).isEmpty()) {
                    sandbox.set(i, remaining.copy());
                    remaining.setCount(0);
                }
            }

            if (!remaining.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when fewer than three slots are empty: with 9 slots, 7 or more occupied slots count as
     * near full.
     */
    private static boolean isInventoryNearFull(RedstoneSheep sheep) {
        int occupied = 0;
        for (int slot = 0; slot < sheep.getContainerSize(); slot++) {
            if (!sheep.getItem(slot).isEmpty()) {
                occupied++;
            }
        }

        return occupied > sheep.getContainerSize() - 3;
    }

    /**
     * Assisting needs some fuel utilization and a fuel level the sheep does not report as low.
     */
    private static boolean canAssistHarvest(RedstoneSheep sheep) {
        return sheep.getFuelUtilization() > 0.0F && !sheep.isFuelLow();
    }

    /**
     * Resets the sheep's own crop-work state: no task, empty working and backlog sets, rescanning
     * counter set to 20, reloading counter set to 0, and a cleared navigator. The casts assume
     * both set fields hold Set instances.
     */
    private static void suppressDefaultCropAi(RedstoneSheep sheep) {
        setField(TASK_FIELD, sheep, null);
        ((Set<?>) getField(WORKING_SET_FIELD, sheep)).clear();
        ((Set<?>) getField(BACKLOG_SET_FIELD, sheep)).clear();
        setIntField(RESCANNING_TICKS_FIELD, sheep, ASSISTED_SUPPRESSION_TICKS);
        setIntField(RELOADING_TICKS_FIELD, sheep, 0);
        resetNavigatorState(sheep);
    }

    /**
     * getDeclaredField sees only members declared on that exact class, not inherited ones. Access
     * is opened once here so the cached handle works on every tick.
     */
    private static Field resolvePilotNavigatorField(String name) {
        try {
            Field field = PilotNavigator.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to access PilotNavigator field: " + name, exception);
        }
    }

    private static Field resolveBambooBeeField(String name) {
        try {
            Field field = BambooBee.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to access BambooBee field: " + name, exception);
        }
    }

    private static Field resolveRedstoneSheepField(String name) {
        try {
            Field field = RedstoneSheep.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to access RedstoneSheep field: " + name, exception);
        }
    }

    private static Method resolveBambooBeeMethod(String name, Class<?>... parameterTypes) {
        try {
            Method method = BambooBee.class.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to access BambooBee method: " + name, exception);
        }
    }

    private static Method resolveRedstoneSheepMethod(String name, Class<?>... parameterTypes) {
        try {
            Method method = RedstoneSheep.class.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to access RedstoneSheep method: " + name, exception);
        }
    }

    /**
     * Reflection access failures become IllegalStateException, which propagates out of the tick
     * handler.
     */
    private static Object getField(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to read field: " + field.getName(), exception);
        }
    }

    /**
     * An IllegalArgumentException for a wrong target or value type is unchecked and passes through
     * unwrapped.
     */
    private static void setField(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to write field: " + field.getName(), exception);
        }
    }

    /**
     * Writes a primitive field directly, without boxing the value.
     */
    private static void setIntField(Field field, Object target, int value) {
        try {
            field.setInt(target, value);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Failed to write field: " + field.getName(), exception);
        }
    }

    /**
     * Clears the navigator's target and current path and zeroes its stuck timer.
     */
    private static void resetNavigatorState(RedstoneSheep sheep) {
        PilotNavigator navigator = sheep.navigator;
        setField(NAVIGATOR_TARGET_FIELD, navigator, null);
        setField(NAVIGATOR_CURRENT_PATH_FIELD, navigator, null);
        setIntField(NAVIGATOR_STUCK_TIME_FIELD, navigator, 0);
    }

    /**
     * The sheep's current task position; it is null after suppressDefaultCropAi.
     */
    private static BlockPos getTask(RedstoneSheep sheep) {
        return (BlockPos) getField(TASK_FIELD, sheep);
    }

    /**
     * The bee's current task, possibly null, in which case handleBambooBeePre does nothing.
     */
    private static BambooBee.Task getBambooBeeTask(BambooBee bambooBee) {
        return (BambooBee.Task) getField(BAMBOO_BEE_CURRENT_TASK_FIELD, bambooBee);
    }

    /**
     * Runs the bee's own task lookup. An exception thrown inside it arrives as
     * InvocationTargetException and is rethrown wrapped in IllegalStateException.
     */
    private static BambooBee.Task invokeBambooBeeGetTask(BambooBee bambooBee) {
        try {
            return (BambooBee.Task) BAMBOO_BEE_GET_TASK_METHOD.invoke(bambooBee);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke BambooBee getTask()", exception);
        }
    }

    /**
     * Rice and berry targets steer the sheep to the stand position; fruits steer it to the fruit
     * block itself.
     */
    private static BlockPos getNavigationTarget(AssistedTarget target) {
        if (RICE_PANICLES.equals(target.cropId()) || SWEET_BERRY_BUSH.equals(target.cropId())) {
            return target.standPos();
        }
        return target.cropPos();
    }

    /**
     * With compareTag set, both the item and its data components must match. When it is unset, or
     * there is no configuration, the item type alone decides.
     */
    private static boolean bambooBeeMatches(BambooBee bambooBee, ItemStack expected, ItemStack current) {
        BambooBee.Configuration configuration = bambooBee.getConfiguration();
        if (configuration != null && configuration.compareTag) {
            return ItemStack.isSameItemSameComponents(expected, current);
        }
        return ItemStack.isSameItem(expected, current);
    }

    /**
     * Replaces the current task with a freshly computed one, which may be null, and zeroes the
     * search cooldown; the old task is used only for the log line.
     */
    private static void resyncBambooBeeTask(BambooBee bambooBee, BambooBee.Task oldTask, String reason) {
        BambooBee.Task newTask = invokeBambooBeeGetTask(bambooBee);
        setField(BAMBOO_BEE_CURRENT_TASK_FIELD, bambooBee, newTask);
        setIntField(BAMBOO_BEE_SEARCH_COOLDOWN_FIELD, bambooBee, 0);
        debugLog(bambooBee, "resynced task reason=" + reason + ", from=" + formatBambooBeeTask(oldTask) + ", to=" + formatBambooBeeTask(newTask));
    }

    /**
     * Invokes the sheep's private work method on the given position, wrapping reflective failures.
     */
    private static void invokeWork(RedstoneSheep sheep, BlockPos target) {
        try {
            WORK_METHOD.invoke(sheep, target);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke RedstoneSheep work()", exception);
        }
    }

    /**
     * Checks fuel, selects blocks, rolls drops and verifies they all fit, each skip returning its
     * reason. Only the final step changes blocks, inventory and fuel.
     */
    private static String performAssistedHarvest(ServerLevel level, RedstoneSheep sheep, AssistedTarget target) {
        if (!canAssistHarvest(sheep)) {
            debugLog(sheep, "harvest skip target=" + formatTarget(target) + ", reason=no-fuel");
            return "skip-no-fuel";
        }

        HarvestSelection patch = collectHarvestEntries(level, target);
        List<HarvestEntry> entries = patch.entries();
        if (entries.isEmpty()) {
            debugLog(sheep, "harvest skip target=" + formatTarget(target) + ", reason=patch-empty, connected=" + patch.connectedCount());
            return "skip-patch-empty";
        }

        List<ItemStack> drops = collectPatchDrops(level, sheep, entries);
        if (!canAcceptAllDrops(sheep, drops)) {
            debugLog(sheep, "harvest skip target=" + formatTarget(target) + ", reason=inventory-full, connected=" + patch.connectedCount() + ", selected=" + entries.size() + ", dropStacks=" + countNonEmptyStacks(drops));
            return "skip-inventory-full";
        }

        harvestPatch(level, sheep, entries, drops);
        debugLog(sheep, "harvest success target=" + formatTarget(target) + ", connected=" + patch.connectedCount() + ", selected=" + entries.size() + ", dropStacks=" + countNonEmptyStacks(drops));
        return "success";
    }

    /**
     * Logs only when an entry existed, but suppresses default crop work either way.
     */
    private static void clearAssistedState(UUID uuid, RedstoneSheep sheep, String reason) {
        AssistedPathState removed = ACTIVE_ASSISTS.remove(uuid);
        if (removed != null) {
            debugLog(sheep, "cleared assist reason=" + reason + ", target=" + formatTarget(removed.target()));
        }
        suppressDefaultCropAi(sheep);
    }

    /**
     * Used when the sheep already has a task. A ready task block yields the nearest ready target
     * of the same id in the scan box. If the box holds none, the task block itself is used with a
     * stand position found around it, or the result is empty when there is no such position.
     */
    private static Optional<AssistedTarget> resolveAssistedTarget(ServerLevel level, RedstoneSheep sheep, BlockPos taskPos) {
        BlockState state = level.getBlockState(taskPos);
        ResourceLocation cropId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!isHarvestReady(level, taskPos, state, cropId)) {
            return Optional.empty();
        }

        Optional<AssistedTarget> nearestTarget = findNearestAssistedTarget(level, sheep, cropId);
        if (nearestTarget.isPresent()) {
            return nearestTarget;
        }

        collectConnectedCropPositions(level, taskPos, cropId);

        return findBestStandTarget(level, taskPos, sheep.position()).map(standPos -> new AssistedTarget(taskPos, standPos, cropId));
    }

    /**
     * Rice needs the sheep's crop test plus its maturity test, and fruits need an adjacent stem;
     * any other id is never ready.
     */
    private static boolean isHarvestReady(ServerLevel level, BlockPos pos, BlockState state, ResourceLocation cropId) {
        if (ASSISTED_CROPS.contains(cropId)) {
            return isAssistedCrop(state) && RedstoneSheep.isMature(state);
        }

        if (ASSISTED_FRUITS.containsKey(cropId)) {
            return hasAdjacentFruitStem(level, pos, cropId);
        }

        return false;
    }

    /**
     * Berry stand positions get 2.5 blocks of reach; everything else gets 2 blocks.
     */
    private static double getStandReachSqr(ResourceLocation cropId) {
        if (SWEET_BERRY_BUSH.equals(cropId)) {
            return SWEET_BERRY_STAND_REACH_SQR;
        }
        return STAND_POSITION_REACH_SQR;
    }

    /**
     * Rice crop blocks get 2 blocks of reach; everything else gets 1.5 blocks.
     */
    private static double getCropReachSqr(ResourceLocation cropId) {
        if (RICE_PANICLES.equals(cropId)) {
            return RICE_CROP_POSITION_REACH_SQR;
        }
        return CROP_POSITION_REACH_SQR;
    }

    /**
     * Only rice harvests around its target; other ids get the target-only radius.
     */
    private static double getPatchRadiusSqr(ResourceLocation cropId) {
        if (RICE_PANICLES.equals(cropId)) {
            return RICE_PATCH_RADIUS_SQR;
        }
        return TARGET_ONLY_PATCH_RADIUS_SQR;
    }

    /**
     * Any listed stem counts, attached or not. Example: a pumpkin at 5,64,5 is ready when 4,64,5
     * holds a pumpkin stem or an attached pumpkin stem.
     */
    private static boolean hasAdjacentFruitStem(ServerLevel level, BlockPos cropPos, ResourceLocation cropId) {
        Set<ResourceLocation> stems = ASSISTED_FRUITS.get(cropId);
        if (stems == null) {
            return false;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            ResourceLocation stemId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(cropPos.relative(direction)).getBlock());
            if (stems.contains(stemId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts every non-empty drop first. If one leaves a remainder, the method returns before any
     * block or fuel changes, and stacks already inserted stay. Entries with an age property are
     * then reset to age 0, and the rest are destroyed without drops, since their loot was already
     * collected, with the sheep as breaker. Fuel is consumed once per harvest, however many blocks
     * were taken.
     */
    private static void harvestPatch(ServerLevel level, MachineEntity sheep, List<HarvestEntry> entries, List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (!drop.isEmpty()) {
                ItemStack remaining = sheep.addItem(drop.copy());
                if (!remaining.isEmpty()) {
                    return;
                }
            }
        }

        for (HarvestEntry entry : entries) {
            Optional<Property<Integer>> ageProperty = RedstoneSheep.getAgeProperty(entry.state());
            if (ageProperty.isPresent()) {
                resetCropAge(level, entry.pos(), entry.state(), ageProperty.get());
            } else {
                level.destroyBlock(entry.pos(), false, sheep, 512);
            }
        }

        sheep.consumeFuel(getHarvestFuelCost());
    }

    /**
     * The cost per harvest comes from the other mod's config value fuelTicksPerHarvest.
     */
    private static float getHarvestFuelCost() {
        return Config.getInstance().fuelTicksPerHarvest;
    }

    /**
     * Uses the state captured during the fill, so only the age changes and every other property
     * keeps its fill-time value.
     */
    private static void resetCropAge(ServerLevel level, BlockPos pos, BlockState state, Property<Integer> property) {
        level.setBlockAndUpdate(pos, state.setValue(property, 0));
    }

    private static int countNonEmptyStacks(List<ItemStack> drops) {
        int count = 0;
        for (ItemStack drop : drops) {
            if (!drop.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    private static String formatBlockPos(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static String formatVec3(Vec3 pos) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale.
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", pos.x, pos.y, pos.z);
    }

    private static String formatTarget(AssistedTarget target) {
        return target.cropId() + "@" + formatBlockPos(target.cropPos()) + " via " + formatBlockPos(target.standPos());
    }

    /**
     * A null task prints as none.
     */
    private static String formatBambooBeeTask(BambooBee.Task task) {
        if (task == null) {
            return "none";
        }

        return formatBlockPos(task.source()) + "#" + task.slot() + " -> " + formatBlockPos(task.target()) + " [" + task.stack().getItem() + "]";
    }

    /**
     * Both overloads print to standard output rather than to a logger, and only when their flag is
     * set.
     */
    private static void debugLog(BambooBee bambooBee, String message) {
        if (!ENABLE_BAMBOO_BEE_EVENT_LOGS) {
            return;
        }
        System.out.println("[MiauPackCore] BambooBee " + bambooBee.getId() + " " + message);
    }

    private static void debugLog(RedstoneSheep sheep, String message) {
        if (!ENABLE_ASSISTED_REDSTONE_SHEEP_EVENT_LOGS) {
            return;
        }
        System.out.println("[MiauPackCore] Sheep " + sheep.getId() + " " + message);
    }

    /**
     * cropPos is the block to harvest, standPos the floor block chosen beside it, and cropId the
     * id used for matching and readiness; value equality lets a change of target be detected with
     * equals.
     */
    private record AssistedTarget(BlockPos cropPos, BlockPos standPos, ResourceLocation cropId) {
    }

    /**
     * The state is captured when the fill reads the block, and it later drives both loot and the
     * age reset.
     */
    private record HarvestEntry(BlockPos pos, BlockState state) {
    }

    /**
     * connectedCount only feeds the log; entries are what gets harvested.
     */
    private record HarvestSelection(int connectedCount, List<HarvestEntry> entries) {
    }

    /**
     * Mutable per-sheep record of the current target and of movement between post-tick checks.
     */
    private static final class AssistedPathState {
        private AssistedTarget target;
        private Vec3 lastPos;
        private int staleChecks;
        private int lifetimeChecks;

        private AssistedPathState(AssistedTarget target, Vec3 lastPos) {
            this.target = target;
            this.lastPos = lastPos;
        }

        private AssistedTarget target() {
            return this.target;
        }

        private void setTarget(AssistedTarget target) {
            this.target = target;
        }

        /**
         * Example: a move from 0,64,0 to 0.03,64,0.03 has squared distance 0.0018, at most 0.0025,
         * so the stale count rises; a larger step resets it to 0. lastPos moves to the new
         * position on every call.
         */
        private void trackProgress(Vec3 currentPos) {
            this.lifetimeChecks++;
            if (currentPos.distanceToSqr(this.lastPos) <= ASSISTED_MIN_PROGRESS_SQR) {
                this.staleChecks++;
            } else {
                this.staleChecks = 0;
            }
            this.lastPos = currentPos;
        }

        /**
         * Either limit ends the assist: 200 checks in total, or 120 consecutive stale checks.
         */
        private boolean isExpired() {
            return this.lifetimeChecks >= ASSISTED_STATE_TIMEOUT_CHECKS || this.staleChecks >= ASSISTED_STUCK_CHECKS;
        }

        private int staleChecks() {
            return this.staleChecks;
        }

        private int lifetimeChecks() {
            return this.lifetimeChecks;
        }

        /**
         * Restarts stale counting from the current position without touching the lifetime count.
         */
        private void resetProgressWindow(Vec3 currentPos) {
            this.lastPos = currentPos;
            this.staleChecks = 0;
        }
    }
}
