/*
 * Turns a finished task into a result and may throw I/O or JSON errors.
 */
package app.tasks;

import java.io.IOException;

import org.json.JSONException;

public interface Continuation {
    Object then(Task task) throws IOException, JSONException;
}
