/*
 * Returns the COROUTINE_SUSPENDED marker from the static method e.
 */
package ja;

abstract class d_2 extends c_2 {
    public static Object e() {
        return a_2.COROUTINE_SUSPENDED;
    }
}
