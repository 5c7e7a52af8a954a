/**
 * Declares a HandlerContainer subtype that adds no members of its own.
 */
public class BaseSceneLayer extends HandlerContainer {

}
