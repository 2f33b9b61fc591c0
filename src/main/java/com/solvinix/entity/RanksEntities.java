/*
 * Declares the mod's two entity types under the "ranks" namespace and hooks them into the mod
 * event bus. register must be called with that bus, so that the deferred entries get created and
 * the attribute listener is added. Both types are tracked by clients within 12 chunks. The
 * familiar sends updates every tick and the event creature every third tick. Only the event
 * creature receives attributes, because the familiar is a plain entity, not a living one.
 */
package com.solvinix.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registre des entités du mod : familiers (cosmétiques) et créatures d'événement. */
public final class RanksEntities {

    /**
     * Holders created through this register resolve only after register has attached it to the mod
     * bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "ranks");

    /** Familier flottant (non-monstre, non-sauvegardé, pas de collision). */
    public static final DeferredHolder<EntityType<?>, EntityType<FamiliarEntity>> FAMILIAR =
            ENTITIES.register("familiar",
                    () -> EntityType.Builder.of(FamiliarEntity::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f)
                            .clientTrackingRange(12)
                            .updateInterval(1)
                            .build("familiar"));

    /** Créature d'événement générique (apparence + stats selon EventCreatures). */
    public static final DeferredHolder<EntityType<?>, EntityType<EventCreatureEntity>> EVENT_CREATURE =
            ENTITIES.register("event_creature",
                    () -> EntityType.Builder.of(EventCreatureEntity::new, MobCategory.MONSTER)
                            .sized(0.8f, 1.6f)
                            .fireImmune()
                            .clientTrackingRange(12)
                            .updateInterval(3)
                            .build("event_creature"));

    private RanksEntities() {}

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        // Adds the listener that supplies the attribute set the event creature's type needs as a
        // living entity.
        modEventBus.addListener(RanksEntities::onAttributes);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // The attribute set is built from EventCreatureEntity's defaults; setVariant later changes
        // the base values on each instance.
        event.put(EVENT_CREATURE.get(), EventCreatureEntity.createAttributes().build());
    }
}
