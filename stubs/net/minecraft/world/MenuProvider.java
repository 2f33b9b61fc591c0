// Stand-in for net.minecraft.world.MenuProvider, the part the mod calls (see README: stubs/).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What a player opens a menu from: the menu factory and the menu title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
