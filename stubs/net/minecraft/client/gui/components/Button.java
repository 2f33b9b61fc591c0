// Stand-in for net.minecraft.client.gui.components.Button, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components;

public class Button {
}
