/*
 * Annotation with a required count and a mode that defaults to ParticipantTable.DEFAULT when
 * omitted.
 */
package app.mlkit.logging;

public @interface Configured {
    int count();
    ParticipantTable mode() default ParticipantTable.DEFAULT;
}
