// Stand-in for net.neoforged.neoforge.registries.DeferredRegister, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
