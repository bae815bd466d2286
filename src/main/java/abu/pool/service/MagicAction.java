/*
 * Marker Action subtype with no methods of its own; such actions still run after another action
 * returns 1.
 */
package abu.pool.service;

public interface MagicAction extends Action {
}
