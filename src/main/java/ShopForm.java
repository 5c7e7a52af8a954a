/**
 * A menu that fills a loaded layout with a text block and a span below it. initialize stores the
 * position, the two tab modes and the text index, and draw reads them after the base draw. draw
 * copies the modes to controls 6 and 7, puts text textId into the first item of scrollbox 4, fits
 * spans using span 3's height plus 8, and then positions text and span.
 */
public class ShopForm extends BaseMenu {
    public int endValue;
    public int textId;
    public int startValue;

    public void draw() {
        super.draw();
        // Objects are looked up by fixed indices in the loader held in x: 3 span, 4 text
        // scrollbox, 6 and 7 tabs.
        SerialReader lm = this.x;
        ControlRouter tabSelect = ControlRouter.castFrom2(lm.getObject(6));
        ControlRouter tabDeselect = ControlRouter.castFrom2(lm.getObject(7));
        // The modes are truncated to a byte.
        tabSelect.mode = (byte) this.startValue;
        tabDeselect.mode = (byte) this.endValue;
        ByteString text = ByteString.cast(lm.getObject(this.textId));
        Scrollbox textList = Scrollbox.cast2(lm.getObject(4));
        TextBlock tbText = (TextBlock) textList.getItem(0);
        tbText.setText(text);
        SelectionList span = SelectionList.cast3(lm.getObject(3));
        short spanHeight = span.height;
        int rowHeight = (8 + spanHeight) - 0;
        SpanFitter.fitSpans(textList, rowHeight);
        span.setOwner(textList);
        // Reads the visibility of the first child of the scrollbox's first child, after fitSpans
        // has run.
        boolean isScrollable = ((Container) textList.getChild(0)).getChild(0).visible;
        int y = 0;
        // When the text fits, center it vertically together with the span below it.
        if (isScrollable) {
            // When scrollable, the span is placed just below the text block's owner.
            y = tbText.owner.height;
        } else {
            // Centers text plus span in 160 units: text height 40, span 20 and owner absolute y 30
            // give (160-60)/2-30 = 20, so the text is at 20 and the span at 60.
            y = ((160 - (tbText.height + spanHeight)) / 2) - tbText.owner.getAbsoluteY();
            if (y < 0) {
                // Clamped so the text never starts above its owner's top.
                y = 0;
            }
            tbText.setPosition(tbText.x, (short) y);
            y += tbText.height;
        }
        span.setPosition(span.x, (short) y);
    }

    public ShopForm() {
        super(0);
        setStyle(16);
    }

    /**
     * Must be called before draw, which reads the stored values.
     */
    public final void initialize(int x, int y, int bActiveFrame, int bInActiveFrame, int iTextIndex) {
        super.setPosition(x, y);
        this.startValue = bActiveFrame;
        this.endValue = bInActiveFrame;
        this.textId = iTextIndex;
    }
}
