// 상품 페이지 메뉴 — 목록 선택에 따라 페이지 내용과 버튼 갱신
public final class PagedMenu extends BaseMenu {

  /**
   * pageCount is the number of usable entries in pages; after rebuildPages it can be smaller than
   * the array length, and clearPages resets both.
   */
  public int pageCount;
  public VertexBuffers[] pages = null;

  public PagedMenu() {
    super(0);
  }

  @Override
  public boolean handleEvent(LayoutItem component, int actionId, int level) {
    boolean handled = super.handleEvent(component, actionId, level);

    // -127 at level 1 shows a page only when the event comes from the item currently selected in
    // the list; events from other items do nothing here.
    if (actionId == -127 && level == 1) {
      int idx = list.selectedIndex;
      if (idx != -1) {
        MenuItem selectedItem = list.getItem2(idx);
        if (component == selectedItem) {
          this.showPage2(idx);
        }
      }
    }

    // Every level-1 action other than -122, including the -127 case above, refreshes the list.
    if (actionId != -122 && level == 1) {
      list.refresh();
    }

    return handled;
  }

  @Override
  public final void draw() {
    // Order matters: pages are built from the reader and reordered before syncPages reads them
    // into the list, and page 0 is shown only after the base draw.
    this.buildPages();
    this.syncPages();
    super.draw();
    this.showPage2(0);
  }

  // -79 또는 버튼 모드 값이면 현재 페이지를 등록하고 선택 항목의 모드로 처리
  public final boolean hasPermission(int action) {
    boolean conditionMet = false;
    MenuItem addButton = MenuItem.castFrom2(reader.getObject(5));
    MenuItem removeButton = MenuItem.castFrom2(reader.getObject(6));

    // action != 0 is tested first because a button whose error value is 0 keeps mode 0, and action
    // 0 would otherwise match it. On a match the selected page's vertexBuf is appended to the
    // settings, then the base check runs with the mode of the body's selected item; an empty body
    // gives false.
    if (action != 0 && (action == -79 || action == addButton.mode || action == removeButton.mode)) {
      GameScreen2 gw = GameScreen2.getInstance2();
      Settings aps = gw.getSettings();

      VertexBuffers page = this.pages[list.selectedIndex];
      aps.appendBuffer(page.vertexBuf);

      SelectionList body = SelectionList.cast3(reader.getObject(4));
      if (body.getCount() > 0) {
        MenuItem item = body.getItem2(body.selectedIndex);
        conditionMet = super.hasPermission(item.mode);
      }
    } else {
      conditionMet = super.hasPermission(action);
    }
    return conditionMet;
  }

  @Override
  public final void detach() {
    // Drops the page array before the base detach; the next draw rebuilds it from the reader.
    this.clearPages();
    super.detach();
  }

  private static VertexBuffers[] createPages(int count) {
    return new VertexBuffers[count];
  }

  private void clearPages() {
    if (this.pages != null) {
      for (int i = 0; i < this.pageCount; i++) {
        this.pages[i] = null;
      }
    }
    this.pages = null;
    this.pageCount = 0;
  }

  private void buildPages() {
    SerialReader r = this.reader;
    // The page count comes from reader key 10; page i reads its texts from keys 11+i, 14+i, 17+i
    // and 20+i, so the blocks sit three keys apart. Example: page 1 uses keys 12, 15, 18 and 21.
    int count = r.getInt(10);
    this.pages = createPages(count);
    this.pageCount = count;
    new ByteString();
    for (int i = 0; i < count; i++) {
      Object key5 = r.getObject(11 + i);
      ByteString normalText = ByteString.cast(key5);

      Object key6 = r.getObject(14 + i);
      ByteString indexText = ByteString.cast(key6);

      ByteString colorText = ByteString.cast(r.getObject(17 + i));
      ByteString uv = ByteString.cast(r.getObject(20 + i));

      // The fifth value is the text of the first child of list item i, so the list must already
      // hold at least count items.
      MenuItem item = list.getItem2(i);
      TextBlock card = (TextBlock)item.getChild(0);
      ByteString label = card.text;

      this.pages[i] = new VertexBuffers(normalText, uv, colorText, label, indexText);
    }
    this.rebuildPages();
  }

  // 설정의 상품 순서대로 페이지를 다시 정렬하고 없는 페이지는 버림
  private void rebuildPages() {
    Settings aps = GameScreen2.getInstance2().getSettings();
    ByteString[] products = aps.products;
    int productCount = aps.productCount;
    VertexBuffers[] mIndexedPages = createPages(this.pageCount);

    int idx = 0;
    // Example: pages A, B, C and products [C, A] give the new array [C, A, null] with pageCount 2,
    // and B is dropped. A product listed twice adds its page twice, because findPage returns the
    // first match each time.
    for (int p = 0; p < productCount; p++) {
      VertexBuffers matched = this.findPage(this.pages, this.pageCount, products[p]);
      if (matched != null) {
        mIndexedPages[idx++] = matched;
      }
    }

    // Each old entry that did not reach the new array is nulled, so the old array keeps no
    // reference to dropped pages.
    for (int i = 0; i < this.pageCount; i++) {
      if (this.findPage(mIndexedPages, this.pageCount, this.pages[i].vertexBuf) == null) {
        this.pages[i] = null;
      }
    }

    this.pages = null;
    this.pages = mIndexedPages;
    this.pageCount = idx;
  }

  private VertexBuffers findPage(VertexBuffers[] source, int count, ByteString key) {
    VertexBuffers result = null;
    // Linear search for the first non-null entry whose vertexBuf has the same content as key, else
    // null; null entries must be skipped because the reordered array has trailing nulls.
    for (int i = 0; i < count; i++) {
      VertexBuffers entry = source[i];
      if (entry != null && entry.vertexBuf.contentEquals(key) ) {
        result = entry;
        break;
      }
    }
    return result;
  }

  // 페이지 텍스트 표시, 버튼 두 개를 오류 값에 따라 목록에 다시 넣음
  private void showPage2(int pageIndex) {
    VertexBuffers page = this.pages[pageIndex];
    SerialReader r = this.reader;

    Object key7 = r.getObject(7);
    TextBlock normalLabel = TextBlock.cast(key7);
    normalLabel.setText(new ByteString(page.normalBuf));

    ByteString indexNameBuf = new ByteString(page.indexBuf);
    titleLabel.setText(indexNameBuf);

    Object key9 = r.getObject(9);
    TextBlock colorLabel = TextBlock.cast(key9);
    colorLabel.setText(new ByteString(page.colorBuf));

    SelectionList body = SelectionList.cast3(r.getObject(4));
    MenuItem addButton = MenuItem.castFrom2(r.getObject(5));
    MenuItem removeButton = MenuItem.castFrom2(r.getObject(6));
    Settings aps = GameScreen2.getInstance2().getSettings();

    // Each visible button is first taken out of the body at index 0, then put back below only when
    // the settings report a nonzero error value for this page.
    if (addButton.visible) {
      TextUtil.removeItem(body, 0);
    }
    if (removeButton.visible) {
      TextUtil.removeItem(body, 0);
    }

    int position = 0;

    // Example: buy error 0 and category error 3 leave the add button out and insert the remove
    // button at index 0 with mode 3; with both nonzero the order is add, then remove.
    int addPermSet = aps.getBuyError(page.vertexBuf);
    addButton.mode = (byte)addPermSet;
    if (addPermSet != 0) {
      position = 1;
      TextUtil.insertItem(body, addButton, 0);
    }

    int removePermSet = aps.getCatError(page.vertexBuf);
    removeButton.mode = (byte)removePermSet;
    if (removePermSet != 0) {
      TextUtil.insertItem(body, removeButton, position);
    }

    // With items in the body the first is selected and the second cleared, and the confirm and
    // primary buttons are enabled; an empty body disables both.
    if (body.getCount() > 0) {
      body.setSelected(0, false);
      MenuItem item0 = body.getItem2(0);
      item0.setSelected(true);

      if (body.getCount() > 1) {
        MenuItem item1 = body.getItem2(1);
        item1.setSelected(false);
      }

      confirmButton.setEnabled(true);
      primaryButton.setActive(true);
      return;
    }
    confirmButton.setEnabled(false);
    primaryButton.setActive(false);
  }

  // 목록 항목 수를 페이지 수에 맞추고 항목 텍스트 갱신
  private void syncPages() {
    SelectionList list = this.list;
    VertexBuffers[] pages = this.pages;
    int pageCount = this.pageCount;
    int container = list.getCount();
    // maxCount covers both the pages to show and the surplus list items. Example: 5 list items and
    // 3 pages: items 0 to 2 get page text, then i = 3 removes index 4 and i = 4 removes index 3,
    // each time the current last item.
    int maxCount = RandomUtil.maxInt(pageCount, container);

    int list2 = 0;
    for (int i = 0; i < maxCount; i++) {
      if (i < pageCount) {
        TextBlock card = (TextBlock)list.getItem2(i).getChild(0);
        card.setText(new ByteString(pages[i].uvBuf));
      } else {
        int idx = container - list2 - 1;
        TextUtil.removeItem(list, idx);
        list2++;
      }
    }

    // The list count is set to pageCount after the removals, then the body and the list are laid
    // out again.
    list.setCount(pageCount);

    SelectionList body = SelectionList.cast3(this.reader.getObject(4));
    RowLayout.layoutRow(body, 0, (short)0);
    RowLayout2.layoutRow(list);
  }
}
