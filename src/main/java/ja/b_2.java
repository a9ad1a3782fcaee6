/*
 * Exposes d_2 publicly as an abstract class adding no members.
 */
package ja;

public abstract class b_2 extends d_2 {
}
