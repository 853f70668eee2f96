/*
 * Converts a response DTO into the app's own value object.
 */
package retrofit2.ext;

/**
 * A response DTO that turns itself into the value object the app works with.
 */
public interface Transformable<T> {
    T transform();
}
