/*
 * DEFAULT is the only constant, and ConfiguredBuilder always builds with it.
 */
package app.mlkit.logging;

/**
 * How a Configured field's integers are encoded; DEFAULT is the plain encoding.
 */
public enum ParticipantTable {
    DEFAULT
}
