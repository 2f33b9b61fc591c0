// Stand-in for net.neoforged.neoforge.common.ModConfigSpec, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

/** A config layout; each value answers its default until set. */
public class ModConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();

        /** Comments are accepted and dropped. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String section) {
            currentPath.add(section);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(path(name), defaultValue);
        }

        /**
         * min and max are ignored here, so set() takes any number, whereas NeoForge checks loaded
         * values against the range and falls back to the default.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(path(name), defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(path(name), defaultValue);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Section " + currentPath + " not popped");
            return new ModConfigSpec();
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(name);
            return List.copyOf(p);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The value set, else the default. */
        public T get() {
            // This gives the default before any load, where NeoForge's get() throws until the
            // config is loaded.
            return value != null ? value : defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** e.g. [fx, quality] */
        public List<String> getPath() {
            return path;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }
    }
}
