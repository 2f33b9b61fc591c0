// Stand-in for net.minecraft.core.component.DataComponents, the part the mod calls (see README: stubs/).
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemContainerContents;

/** The item component types the mod sets or reads. */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Component> CUSTOM_NAME = type("custom_name");
    public static final DataComponentType<ItemContainerContents> CONTAINER = type("container");
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = type("bundle_contents");
    public static final DataComponentType<Fireworks> FIREWORKS = type("fireworks");

    private static <T> DataComponentType<T> type(String name) {
        return new DataComponentType<>(ResourceLocation.withDefaultNamespace(name));
    }
}
