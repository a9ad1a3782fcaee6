// Stand-in for the shrunk k7.c_2, Firebase components' Component (not served here): a provided
// type, its dependencies and the factory that makes it. Static c(type) is builder, m(type)
// intoSetBuilder, l(value, type) intoSet; i() is getName, h() getFactory, r(factory) withFactory.
// On the Builder, b(dependency) is add, f(factory) factory, d() build.
package k7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class c_2<T> {
    private final String name;
    private final Class<? super T> type;
    private final List<q_2> dependencies;
    private final ComponentFactory<T> factory;
    private final boolean intoSet;

    private c_2(String name, Class<? super T> type, List<q_2> dependencies, ComponentFactory<T> factory,
            boolean intoSet) {
        this.name = name;
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
        this.intoSet = intoSet;
    }

    public static <T> Builder<T> c(Class<T> type) {
        return new Builder<>(type, false);
    }

    public static <T> Builder<T> m(Class<T> type) {
        return new Builder<>(type, true);
    }

    public static <T> c_2<T> l(T value, Class<T> type) {
        return m(type).f(container -> value).d();
    }

    public String i() {
        return name;
    }

    public ComponentFactory<T> h() {
        return factory;
    }

    public c_2<T> r(ComponentFactory<T> newFactory) {
        return new c_2<>(name, type, dependencies, newFactory, intoSet);
    }

    public static final class Builder<T> {
        private final Class<? super T> type;
        private final boolean intoSet;
        private final List<q_2> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        private Builder(Class<? super T> type, boolean intoSet) {
            this.type = type;
            this.intoSet = intoSet;
        }

        public Builder<T> b(q_2 dependency) {
            // Any dependency is taken here; the library's builder throws IllegalArgumentException
            // when a component depends on a type it provides itself.
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> f(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public c_2<T> d() {
            if (factory == null) throw new IllegalStateException("Missing required property: factory.");
            return new c_2<>(null, type, Collections.unmodifiableList(new ArrayList<>(dependencies)), factory, intoSet);
        }
    }
}
