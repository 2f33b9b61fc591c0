// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
