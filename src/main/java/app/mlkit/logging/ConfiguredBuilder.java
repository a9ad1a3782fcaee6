/*
 * Creates a Configured value at run time, with the count set here and the mode always DEFAULT, and
 * makes that value behave like a declared annotation in comparisons, hashing and printing.
 */
package app.mlkit.logging;

import java.lang.annotation.Annotation;

/**
 * Builds a Configured value, the property that gives an encoder field its number.
 */
final class ConfiguredBuilder {
    /**
     * Stays 0 when setCount is never called.
     */
    private int count;

    void setCount(int count) {
        this.count = count;
    }

    Configured build() {
        return new ConfiguredValue(this.count, ParticipantTable.DEFAULT);
    }

    /**
     * A Configured value made at run time; equals and hashCode follow the rules of annotations.
     */
    private static final class ConfiguredValue implements Configured {
        private final int count;
        private final ParticipantTable mode;

        ConfiguredValue(int count, ParticipantTable mode) {
            this.count = count;
            this.mode = mode;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return Configured.class;
        }

        @Override
        public int count() {
            return this.count;
        }

        @Override
        public ParticipantTable mode() {
            return this.mode;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Configured)) {
                return false;
            }
            Configured other = (Configured) obj;
            // Any Configured counts, so a built value equals a declared annotation that has the
            // same count and mode.
            return this.count == other.count() && this.mode.equals(other.mode());
        }

        @Override
        public int hashCode() {
            // Adds (127 * member name hash) XOR member value hash for each member; an int's hash
            // is the int itself, so count 3 contributes (127 * "count".hashCode()) ^ 3.
            return ((127 * "count".hashCode()) ^ this.count) + ((127 * "mode".hashCode()) ^ this.mode.hashCode());
        }

        @Override
        public String toString() {
            return "@app.mlkit.logging.Configured(count=" + this.count + ", mode=" + this.mode + ")";
        }
    }
}
