/**
 * Subclass of RendererDelegate that adds no members and changes no behaviour.
 */
public class NullHandler extends RendererDelegate {}
