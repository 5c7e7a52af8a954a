/**
 * Singly linked chain of widgets joined through their parent field. addLast calls enter, makes the
 * node the new head and points it at the old head. removeFirst unlinks the head and calls exit, so
 * nodes leave in reverse order of arrival. tail holds the first node added until the list empties.
 */
public final class NodeList {
    public Widget2 head;
    public Widget2 tail;
    public int size;

    public final void removeFirst() {
        Widget2 node;
        if ((node = this.head) != null) {
            if (node == this.tail) {
                this.head = null;
                this.tail = null;
            } else {
                this.head = node.parent;
                node.parent = null;
            }

            node.exit();
            --this.size;
        }
    }

    public final void addLast(Widget2 node) {
        node.enter();
        if (this.tail == null) {
            this.tail = this.head = node;
        } else {
            node.parent = this.head;
            this.head = node;
        }

        ++this.size;
    }
}
