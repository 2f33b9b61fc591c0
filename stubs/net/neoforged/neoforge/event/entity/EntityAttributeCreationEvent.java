// Stand-in for net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent {
}
