// Stand-in for net.minecraft.client.gui.components.EditBox, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.components;

public class EditBox {
}
