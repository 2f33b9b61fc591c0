// Stand-in for net.neoforged.neoforge.items.IItemHandlerModifiable, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.items;

public interface IItemHandlerModifiable {
}
