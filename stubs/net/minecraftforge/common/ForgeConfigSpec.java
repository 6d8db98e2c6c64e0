// Stand-in for the host: Forge's config spec, whose values read and write the loaded config and
// fall back to their defaults where the file holds none or an invalid one.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    /** Puts every absent or invalid value back to its default, with the spec's comment. */
    public void correct(CommentedConfig config) {
        this.config = config;
        // Keys in the config that the spec does not define stay in place here; Forge's correction
        // removes them.
        for (ConfigValue<?> value : values) {
            if (!value.valid.test(config.get(value.name))) {
                config.set(value.name, value.defaultValue);
            }
            if (value.comment != null) {
                config.setComment(value.name, value.comment);
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String name, Object defaultValue, Predicate<Object> valid) {
            value.name = name;
            value.defaultValue = defaultValue;
            value.valid = valid;
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, o -> o instanceof Boolean);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(), name, defaultValue, o -> o instanceof List<?> list && list.stream().allMatch(validator));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        ForgeConfigSpec spec;
        String name, comment;
        Object defaultValue;
        Predicate<Object> valid;

        @SuppressWarnings("unchecked")
        public T get() {
            // Before correct has run, this gives the default; Forge throws when a value is read
            // before its config is loaded.
            Object raw = spec.config == null ? null : spec.config.get(name);
            return (T) convert(raw == null ? defaultValue : raw);
        }

        Object convert(Object raw) {
            return raw;
        }

        public void set(T value) {
            spec.config.set(name, value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        @Override
        Object convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        @Override
        Object convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }
}
