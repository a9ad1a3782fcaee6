/*
 * Empty public abstract class that can be subclassed but never instantiated directly.
 */
package app.mlkit.logging;

public abstract class ReservedTypeFourteen {}
