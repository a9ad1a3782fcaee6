package ja;

/**
 * Base of d_2 with no members of its own (the JVM part of kotlin's coroutine intrinsics).
 */
abstract class c_2 {
}
