/**
 * Static helpers over NodeList. clear removes the head at least once, then keeps removing until
 * the list empties or a node with index 0 reaches the head.
 */
public final class LinkedQueues {
   private static void skipUntil(int index, NodeList list) {
      do {
         list.removeFirst();
      } while(head(list) != null && head(list).index != index);

   }

   public static NodeList newQueue() {
      return new NodeList();
   }

   public static void clear(NodeList list) {
      skipUntil(0, list);
   }

   public static Widget2 head(NodeList list) {
      return list.head;
   }

   public static void addNode(Widget2 node, NodeList list) {
      list.addLast(node);
   }

   public static void pop(NodeList list) {
      list.removeFirst();
   }
}
