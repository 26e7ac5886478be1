/*
 * Declares a class with no members that does not extend Container.
 */
package server.inventory;

public class ContainerMagicCombiner {

}
