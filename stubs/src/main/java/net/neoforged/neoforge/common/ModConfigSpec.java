// Stand-in for NeoForge's ModConfigSpec: typed config values kept in a TOML file (night-config).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Unlike NeoForge's spec, which the loader's config tracker loads, this one is loaded by calling
 * load(Path) directly; getValues returns a flat list, where NeoForge returns a config keyed by
 * path.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedConfig config;
    private volatile boolean loaded;

    private ModConfigSpec() {}

    public boolean isLoaded() { return loaded; }

    /** Every value in definition order. */
    public List<ConfigValue<?>> getValues() { return Collections.unmodifiableList(values); }

    /**
     * Reads the TOML file (writing it with defaults when missing), resets every value that is
     * missing, of the wrong type or invalid to its default, drops unknown entries and saves the
     * corrected file, then marks the spec loaded. Calling it again re-reads the file.
     */
    public synchronized void load(Path file) {
        Path parent = file.toAbsolutePath().getParent();
        try {
            if (parent != null) Files.createDirectories(parent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig cfg = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build();
        if (Files.exists(file)) cfg.load();
        List<Object> raws = new ArrayList<>();
        for (ConfigValue<?> v : values) raws.add(rawAt(cfg, v.path));
        cfg.clear();
        for (int i = 0; i < values.size(); i++) {
            ConfigValue<?> v = values.get(i);
            Object raw = raws.get(i);
            if (!v.valid.test(raw)) raw = v.defaultValue instanceof List<?> l ? new ArrayList<>(l) : v.defaultValue;
            cfg.set(v.path, raw);
            cfg.setComment(v.path, v.fileComment);
            v.accept(raw);
        }
        cfg.save();
        cfg.close();
        config = cfg;
        loaded = true;
    }

    /** The value at path, or null when it or a parent table is missing or not a table. */
    private static Object rawAt(CommentedConfig cfg, List<String> path) {
        CommentedConfig c = cfg;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(c.valueMap().get(key) instanceof CommentedConfig sub)) return null;
            c = sub;
        }
        return c.valueMap().get(path.get(path.size() - 1));
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;
        private String translationKey;

        public Builder() {}

        public Builder push(String path) {
            currentPath.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop too many times");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Pending comment for the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** Pending translation key for the next value defined. */
        public Builder translation(String key) {
            this.translationKey = key;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(this, path, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(this, path, defaultValue, type::isInstance, null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, path, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> valid = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            // The supplier is called once, here, and its list kept as the default; NeoForge keeps
            // the supplier and calls it whenever the default is needed.
            return add(new ConfigValue<>(this, path, defaultSupplier.get(), valid, null));
        }

        /** Runs the consumer against this builder and returns its result with the spec built. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, spec);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final ModConfigSpec spec;
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private final String comment;
        private final String translationKey;
        private final String fileComment;
        private volatile T value;

        /** Takes (and clears) the builder's pending comment and translation key. */
        ConfigValue(Builder builder, String name, T defaultValue, Predicate<Object> valid, String range) {
            this.spec = builder.spec;
            List<String> p = new ArrayList<>(builder.currentPath);
            p.addAll(split(name));
            this.path = Collections.unmodifiableList(p);
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.comment = builder.comment;
            this.translationKey = builder.translationKey;
            String c = comment == null ? "" : comment;
            this.fileComment = range == null ? c : (c.isEmpty() ? "" : c + "\n") + "Range: " + range;
            builder.comment = null;
            builder.translationKey = null;
        }

        @Override
        public T get() {
            if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        /** Changes the loaded value and the in-memory config (the file is saved on the next load only). */
        public void set(T value) {
            if (!spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded.");
            this.value = value;
            spec.config.set(path, value);
        }

        public List<String> getPath() { return path; }

        public String getTranslationKey() { return translationKey; }

        public String getComment() { return comment; }

        public T getDefault() { return defaultValue; }

        /** Converts a raw file value (already validated) into the value type. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        private void accept(Object raw) { value = convert(raw); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue, o -> o instanceof Boolean, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max, min + " ~ " + max);
        }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String name, double defaultValue, double min, double max) {
            super(builder, name, defaultValue, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max, min + " ~ " + max);
        }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
}
