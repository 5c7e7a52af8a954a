/**
 * Static helpers around a Counter used as a stack of actors.
 */
public final class NodeStack {

    public static Counter newContainer() {

        return new Counter();

    }

    public static void clearAll(Counter stack) {

        popUntilPriority(0, stack);

    }

    public static void pushNode(Actor node, Counter stack) {

        stack.push(node);

    }

    /**
     *
     * @param stack stack
     * @return actor
     */
    public static Actor headNode(Counter stack) {

        return stack.head;

    }

    public static void popNode(Counter stack) {

        stack.pop();

    }

    /**
     * Pops at least once, then keeps popping until the head carries the tag or the stack is empty.
     * @param stack Counter to clear
     * @param tag tag to stop at
     */
    private static void popUntilPriority(int tag, Counter stack) {

        do {
            popNode(stack);
        } while (headNode(stack) != null && headNode(stack).originX != tag);

    }

}
