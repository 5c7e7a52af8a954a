// 리소스 인덱스로 라벨/버튼 텍스트를 채우는 패널
public final class LayoutPanel extends ExtendedScreen {

  /**
   * Each of these six ints is a key into this panel's reader, stored by setup; draw looks up a
   * text or a line value under each one.
   */
  public int rowIndex;
  public int startX;
  public int labelIndex;
  public int pageIndex;
  public int endY;
  public int startY;

  public LayoutPanel() {
    super();
  }

  /**
   * Stores the keys by position: resIdx1 into rowIndex, resIdx2 into startX, labelA into
   * labelIndex, labelB into pageIndex, labelC into endY and labelD into startY.
   */
  public final void setup(int viewX, int viewY, int resIdx1, int resIdx2,
                              int labelA, int labelB, int labelC, int labelD) {
    super.setPosition(viewX, viewY);
    this.rowIndex = resIdx1;
    this.startX = resIdx2;
    this.labelIndex = labelA;
    this.pageIndex = labelB;
    this.endY = labelC;
    this.startY = labelD;
  }

  @Override
  public final void draw() {
    super.draw();

    SerialReader r = this.reader;
    ByteString rowValue = ByteString.cast(r.getObject(this.rowIndex));
    TextBlock rowLabel = TextBlock.cast(r.getObject(4));
    rowLabel.setText(rowValue);

    Object key2 = r.getObject(startX);
    ByteString value = ByteString.cast(key2);
    TextBlock label = (TextBlock)screen.getItem(0);
    label.setText(value);
    // Span fitting on screen with 8 runs after the label text is replaced, so it works on the new
    // text.
    SpanFitter.fitSpans(screen, 8);

    ByteString pageLabelTextValue = ByteString.cast(r.getObject(this.pageIndex));
    primaryButton.setText(pageLabelTextValue);
    primaryButton.setLine(this.labelIndex);

    ByteString startYlabelTextValue = ByteString.cast(r.getObject(this.startY));
    secondaryButton.setText(startYlabelTextValue);
    secondaryButton.setLine(this.endY);

    Container container = (Container)screen.getChild(0);
    // 첫 자식이 보이지 않으면 라벨을 높이 160 안에서 세로 가운데로 이동
    if (!container.getChild(0).visible) {
      int containerHeight = 160;
      // Example: label.height 40 and bounds top 0 give ny = (160 - 40) / 2 - 0 = 60; subtracting
      // the bounds top offsets where the text sits inside the label.
      short ny = (short)((containerHeight - label.height) / 2 - label.bounds.getTop());
      label.setPosition(label.x, ny);
    }
  }
}
