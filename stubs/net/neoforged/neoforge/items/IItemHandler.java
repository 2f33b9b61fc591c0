// Stand-in for net.neoforged.neoforge.items.IItemHandler, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.items;

public interface IItemHandler {
}
