package app.noop;

/**
 * Options given to NoopCloseable's constructor, which ignores them.
 */
interface Options {
}
