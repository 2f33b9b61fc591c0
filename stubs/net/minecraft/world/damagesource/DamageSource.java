// Stand-in for net.minecraft.world.damagesource.DamageSource, the part the mod calls (see README: stubs/).
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** What hurt an entity: a kind (message id such as "mob" or "fall"), the entity that dealt it and the one behind it. */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    /** host: a damage of this kind, dealt by directEntity on behalf of causingEntity (both may be null). */
    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }

    /** The entity responsible (the shooter of an arrow, the attacking mob). */
    public Entity getEntity() { return causingEntity; }

    /** The entity that touched the victim (the arrow itself, or the attacker). */
    public Entity getDirectEntity() { return directEntity; }

    /** "<victim> was killed by <attacker>" or "<victim> died (<kind>)". */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String who = victim.getDisplayName().getString();
        // Plain English here; the real method returns a translatable death.attack message.
        if (causingEntity != null) return Component.literal(who + " was killed by " + causingEntity.getDisplayName().getString());
        return Component.literal(who + " died (" + msgId + ")");
    }
}
