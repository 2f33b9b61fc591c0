// Stand-in for net.neoforged.neoforge.registries.DeferredHolder, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> {
}
