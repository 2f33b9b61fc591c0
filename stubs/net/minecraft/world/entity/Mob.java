// Stand-in for net.minecraft.world.entity.Mob, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/** A living entity with goals, a target and a navigation; plain holders (no AI runs) but for the walk to where it was sent. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    protected int xpReward;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.navigation = new PathNavigation(this, level);
        registerGoals();
    }

    /** Subclasses add their goals here; called once, from the constructor. */
    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }

    @Override
    public void tick() {
        super.tick();
        // Only the navigation ticks, and goals are never run; in Minecraft the goal selectors tick
        // each server step.
        if (!noAi && !level().isClientSide) navigation.tick();
    }

    public LivingEntity getTarget() { return target; }

    /** On the server the change is posted as a LivingChangeTargetEvent first; cancelled, the old target stays. */
    public void setTarget(LivingEntity target) {
        if (!level().isClientSide && NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target)).isCanceled()) return;
        this.target = target;
    }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }

    /** Spawn setup; nothing to set up here, the data is handed back. */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData data) {
        return data;
    }
}
