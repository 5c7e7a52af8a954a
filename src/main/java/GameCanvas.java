/*
 * Prepares a screen object for display by branching on its numeric type. Each branch fills the
 * screen's slots, values, labels, toggles, pictures and animations from three places: the screen's
 * source object in slots[2], the shared root state under Simulation.getRoot().slots[9], and the
 * current profile reached through thesimspool.getInstance(). Many branches start with a shared
 * layout helper (ByteString.layoutScreen, UiUtil.setupScreen, thesimspool.prepare or
 * Simulation.defaultInit) and then set text and state on top of it. Static fields carry
 * selections, settings and a stage count that other code shares with these branches. Type 173
 * calls initScreen again on two of its own child screens.
 */
import javax.microedition.lcdui.Canvas;

/**
 * A final Canvas subclass, so it cannot be extended. Its static fields exist once for the whole
 * program and are shared by every instance; initScreen below reads several of them.
 */
public final class GameCanvas extends Canvas {
    public static boolean running = true;
    public boolean dirty;
    public static int frameCounter;
    /**
     * Read by type 153. On first use that branch creates a GameObject of type 38 in this object's
     * slots[2], and later calls reuse it as the table of names.
     */
    public static GameObject settings;
    /**
     * Passed to Simulation.isUnlocked by type 79 for its eight-cell unlock row.
     */
    public static int secondSelection;
    public static GameObject activeContext;
    public static int[] buttonMap;
    public int counter;
    /**
     * Passed to Simulation.isUnlocked by type 79 for its three-cell unlock row.
     */
    public static int firstSelection;
    public static GameObject[] backObjects;
    /**
     * Passed to Simulation.isUnlocked by type 79 for its six-cell unlock row.
     */
    public static int thirdSelection;
    /**
     * Type 159 passes stageCount - 1 to limitFor to get the maximum of its animated bar.
     */
    public static int stageCount;
    public static short[] palette;

    // Sets up a screen according to its type.
    public static void initScreen(GameObject screen) {
        // Every case ends in its own return, so no branch falls into the next. Types 59 and 71, 94
        // and 212, and 124 and 197 share bodies through stacked labels. Any type without a case
        // gets only Simulation.defaultInit.
        switch (screen.type) {
            case 1:
                {
                    // The source holds the entry count at item 10. For each entry index it holds
                    // the name at 11 + index, the detail at 14 + index, the extra text at 17 +
                    // index and the icon holder at 20 + index. The groups sit three apart, so only
                    // indexes 0 to 2 stay inside their own group.
                    GameObject source = (GameObject) screen.slots[2];
                    int count = (Integer) Simulation.getItem(10, source);
                    // A full-size table is built from the source first. The filtered matches below
                    // replace it before any list row is filled.
                    screen.slots[19] = new GameObject[count];
                    screen.values[10] = count;
                    // One empty string instance is shared by the second and fourth text arguments
                    // of every entry built in the loop.
                    ByteString empty = new ByteString();
                    for (int index = 0; index < count; index++) {
                        ByteString name = (ByteString) Simulation.getItem(11 + index, source);
                        ByteString detail = (ByteString) Simulation.getItem(14 + index, source);
                        ByteString extra = (ByteString) Simulation.getItem(17 + index, source);
                        GameObject icon = (GameObject) ((GameObject) Simulation.getItem(20 + index, source)).slots[2];
                        ((GameObject[]) screen.slots[19])[index] = new GameObject(name, empty, extra, empty, detail, icon, 4);
                    }
                    // Inventory names come from root slots[9].slots[14]. Its values[2] tells how
                    // many places of the names array are in use.
                    GameObject inventory = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[14];
                    ByteString[] names = (ByteString[]) inventory.slots[2];
                    int nameCount = inventory.values[2];
                    GameObject[] matches = new GameObject[screen.values[10]];
                    int matchCount = 0;
                    // Matches are collected in inventory order, not source order, and names with
                    // no source entry are skipped. Example: source entries A, B, C with inventory
                    // names C, A give matches C, A and matchCount 2.
                    for (int index = 0; index < nameCount; index++) {
                        GameObject match = ByteString.findByName((GameObject[]) screen.slots[19], screen.values[10], names[index], screen);
                        if (match != null) {
                            matches[matchCount++] = match;
                        }
                    }
                    // Clears each source-table entry whose name in slots[1] is not among the
                    // matches. The table is then dropped in favour of the matches array and its
                    // count.
                    for (int index = 0; index < screen.values[10]; index++) {
                        if (ByteString.findByName(matches, screen.values[10], (ByteString) ((GameObject[]) screen.slots[19])[index].slots[1], screen) == null) {
                            ((GameObject[]) screen.slots[19])[index] = null;
                        }
                    }
                    screen.slots[19] = null;
                    screen.slots[19] = matches;
                    screen.values[10] = matchCount;
                    GameObject list = (GameObject) screen.slots[18];
                    GameObject[] entries = (GameObject[]) screen.slots[19];
                    int entryCount = screen.values[10];
                    // rowCount is how many rows the list has now. The loop walks the larger of
                    // rowCount and entryCount, so it can fill rows and also remove the rows left
                    // over.
                    int rowCount = list.values[1];
                    int larger = rowCount;
                    if (entryCount > rowCount) {
                        larger = entryCount;
                    }
                    int total = larger;
                    int removed = 0;
                    for (int index = 0; index < total; index++) {
                        // A row below entryCount takes its entry's slots[0] as its item. The icon
                        // and label are applied only when that item exists and the row has status
                        // 0 and params[0] 0.
                        if (index < entryCount) {
                            GameObject row = thesimspool.child(0, childAt(index, list));
                            row.slots[2] = (GameObject) entries[index].slots[0];
                            if ((GameObject) row.slots[2] != null && row.status == 0 && row.params[0] == 0) {
                                ByteString.applyIcon(thesimspool.getIcon((GameObject) row.slots[2]), Simulation.getLabel((GameObject) row.slots[2]), row);
                            }
                        } else {
                            // drop surplus rows from the end
                            UiUtil.removeChild(list, rowCount - removed - 1);
                            // Removal counts down from the last original row, so the rows still
                            // waiting to be removed keep their positions. With rowCount 5 and
                            // entryCount 3, index 3 removes row 4 and index 4 removes row 3.
                            removed++;
                        }
                    }
                    // The trimmed row count is written back, so later code sees the list's new
                    // length.
                    list.values[1] = entryCount;
                    // Item 4 of the source gets value 0 at index 0 before anything is laid out
                    // again.
                    Simulation.setValue((GameObject) Simulation.getItem(4, (GameObject) screen.slots[2]), 0, (short) 0);
                    // The list is laid out before the screen. The selection saved in values[9] is
                    // restored only after both, so it lands on the final rows.
                    UiUtil.relayout(list);
                    ByteString.layoutScreen(screen);
                    UiUtil.restoreSelection(screen.values[9], screen);
                    return;
                }
            // Types 8 and 16 only run the common setup.
            case 8:
                UiUtil.setupScreen(screen);
                return;
            case 10:
                {
                    ByteString.layoutScreen(screen);
                    // The status from getStatus is resolved against this screen and kept in
                    // values[7] for later reads.
                    int resolved = Simulation.resolveStatus(getStatus(), screen);
                    screen.values[7] = resolved;
                    // Screens whose id is 18 place the object in slots[3] at offset -97. Every
                    // other screen of this type uses -96.
                    if (thesimspool.getId(screen) == 18) {
                        ByteString.setOffset(-97, (GameObject) screen.slots[3]);
                        return;
                    }
                    ByteString.setOffset(-96, (GameObject) screen.slots[3]);
                    return;
                }
            case 16:
                UiUtil.setupScreen(screen);
                return;
            case 18:
                ByteString.layoutScreen(screen);
                return;
            case 19:
                {
                    ByteString.layoutScreen(screen);
                    // When the inventory under root slots[9].slots[14] is not complete, the list
                    // child whose id is -15 is removed from slots[18].
                    if (!thesimspool.isComplete((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[14])) {
                        UiUtil.removeChild((GameObject) screen.slots[18], thesimspool.indexOfId((GameObject) screen.slots[18], -15));
                    }
                    GameObject events = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[12];
                    // events.flag acts as a once-only guard. Event 0 fires only while the flag is
                    // 0, and the flag is set to 1 right after. Reopening this screen therefore
                    // does nothing more until type 159 or 173 clears the flag.
                    if (events.flag == 0) {
                        triggerEvent(0, false, events);
                        events.flag = 1;
                    }
                    return;
                }
            case 29:
                {
                    thesimspool.prepare(screen);
                    ByteString text = new ByteString();
                    // The label text is built by appending the profile's slots[3] bytes to an
                    // empty string. The label in slots[21] then receives that text and is hidden.
                    thesimspool.append(((ByteString) ((GameObject) thesimspool.getInstance().slots[2]).slots[3]).bytes, text);
                    UiUtil.setText(text, (GameObject) screen.slots[21]);
                    setShown(false, (GameObject) screen.slots[21]);
                    return;
                }
            case 54:
                {
                    // current is the profile's values[0]. Among the grid's first six cells, only
                    // that index is passed false and every other cell is passed true. With current
                    // 2, cells 0, 1, 3, 4 and 5 get true and cell 2 gets false; a current outside
                    // 0 to 5 makes all six true.
                    int current = ((GameObject) thesimspool.getInstance().slots[2]).values[0];
                    GameObject grid = thesimspool.child(1, childAt(0, (GameObject) screen.slots[18]));
                    for (int index = 0; index < 6; index++) {
                        int isCurrent;
                        if (index == current) {
                            isCurrent = 1;
                        } else {
                            isCurrent = 0;
                        }
                        GameObject cell = childAt(index, grid);
                        boolean inactive;
                        if (isCurrent == 0) {
                            inactive = true;
                        } else {
                            inactive = false;
                        }
                        ByteString.setActiveState(inactive, cell);
                    }
                    // The selection comes from values[0] of this screen's owner, not from the
                    // profile value used above. thesimspool.prepare runs only after the cell
                    // states and the selection are set.
                    thesimspool.select(Simulation.getOwner(screen).values[0], false, grid);
                    thesimspool.prepare(screen);
                    return;
                }
            // Both types only run thesimspool.prepare.
            case 59:
            case 71:
                thesimspool.prepare(screen);
                return;
            case 65:
                thesimspool.open(screen);
                return;
            case 67:
                {
                    UiUtil.setupScreen(screen);
                    thesimspool.refresh((GameObject) screen.slots[18]);
                    // The screen's values pick which source items fill each label. values[12]
                    // gives the heading for source item 4 and values[9] the body; values[11] and
                    // values[8] give the texts for slots[4] and slots[3], while values[10] and
                    // values[7] give their offsets.
                    GameObject source = (GameObject) screen.slots[2];
                    UiUtil.setText((ByteString) Simulation.getItem(screen.values[12], source), (GameObject) Simulation.getItem(4, source));
                    ByteString body = (ByteString) Simulation.getItem(screen.values[9], source);
                    // The body label is the first element of the list's slots[4] array.
                    GameObject bodyLabel = ((GameObject[]) ((GameObject) screen.slots[18]).slots[4])[0];
                    UiUtil.setText(body, bodyLabel);
                    thesimspool.setStyle((GameObject) screen.slots[18], 11);
                    UiUtil.setText((ByteString) Simulation.getItem(screen.values[11], source), (GameObject) screen.slots[4]);
                    ByteString.setOffset(screen.values[10], (GameObject) screen.slots[4]);
                    UiUtil.setText((ByteString) Simulation.getItem(screen.values[8], source), (GameObject) screen.slots[3]);
                    ByteString.setOffset(screen.values[7], (GameObject) screen.slots[3]);
                    // The body label is moved only when the list's first grandchild is not blank.
                    // Its new horizontal position centres it in a 222-wide area, less the parent's
                    // inset. Example: a label 100 wide with an inset of 5 gives (222 - 100) / 2 -
                    // 5 = 56.
                    if (!isBlank(thesimspool.child(0, thesimspool.child(0, (GameObject) screen.slots[18])))) {
                        short centered = (short) ((222 - ByteString.getWidth(bodyLabel)) / 2 - ByteString.getInset(Simulation.getParent(bodyLabel)));
                        UiUtil.setPosition(getRowOffset(bodyLabel), centered, bodyLabel);
                    }
                    // The list is refreshed both before and after its text and position change, so
                    // the second refresh picks up the new contents.
                    thesimspool.refresh((GameObject) screen.slots[18]);
                    return;
                }
            case 70:
                {
                    ByteString.layoutScreen(screen);
                    // Option flags come from root slots[9].slots[17]. Each of the five toggles at
                    // source items 4 to 8 gets 1 or 0 and its own id. The first two values come
                    // from optionEnabled and thesimspool.isOptionSet, the last three from the
                    // object's option, mode and variant fields.
                    GameObject options = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[17];
                    GameObject firstToggle = (GameObject) Simulation.getItem(4, (GameObject) screen.slots[2]);
                    int firstValue;
                    if (optionEnabled()) {
                        firstValue = 1;
                    } else {
                        firstValue = 0;
                    }
                    thesimspool.setToggle(firstToggle, firstValue, -82);
                    GameObject secondToggle = (GameObject) Simulation.getItem(5, (GameObject) screen.slots[2]);
                    int secondValue;
                    if (thesimspool.isOptionSet()) {
                        secondValue = 1;
                    } else {
                        secondValue = 0;
                    }
                    thesimspool.setToggle(secondToggle, secondValue, -92);
                    GameObject thirdToggle = (GameObject) Simulation.getItem(6, (GameObject) screen.slots[2]);
                    int thirdValue;
                    if (options.option != 0) {
                        thirdValue = 1;
                    } else {
                        thirdValue = 0;
                    }
                    thesimspool.setToggle(thirdToggle, thirdValue, -55);
                    GameObject fourthToggle = (GameObject) Simulation.getItem(7, (GameObject) screen.slots[2]);
                    int fourthValue;
                    if (options.mode != 0) {
                        fourthValue = 1;
                    } else {
                        fourthValue = 0;
                    }
                    thesimspool.setToggle(fourthToggle, fourthValue, -58);
                    GameObject fifthToggle = (GameObject) Simulation.getItem(8, (GameObject) screen.slots[2]);
                    int fifthValue;
                    if (options.variant != 0) {
                        fifthValue = 1;
                    } else {
                        fifthValue = 0;
                    }
                    thesimspool.setToggle(fifthToggle, fifthValue, -61);
                    // The object in slots[4] is always given active state false on this screen,
                    // whatever the toggles hold.
                    ByteString.setActiveState(false, (GameObject) screen.slots[4]);
                    // With mode 0, two rows are removed by id. indexOfId runs again before the
                    // second removal, so the shift caused by the first removal does not matter.
                    if (screen.mode == 0) {
                        UiUtil.removeChild((GameObject) screen.slots[18], thesimspool.indexOfId((GameObject) screen.slots[18], -64));
                        UiUtil.removeChild((GameObject) screen.slots[18], thesimspool.indexOfId((GameObject) screen.slots[18], -4));
                    }
                    return;
                }
            case 79:
                {
                    // profile is the current instance's slots[2]. It supplies the row values below
                    // and, through its own slots[2], the two stats shown in rows 2 and 3.
                    GameObject profile = (GameObject) thesimspool.getInstance().slots[2];
                    GameObject titleLabel = (GameObject) Simulation.getItem(4, (GameObject) screen.slots[2]);
                    ByteString title;
                    ByteString footer;
                    // A nonzero variant picks title item 5 and footer item 7. Variant zero picks
                    // items 6 and 8.
                    if (screen.variant != 0) {
                        title = (ByteString) Simulation.getItem(5, (GameObject) screen.slots[2]);
                        footer = (ByteString) Simulation.getItem(7, (GameObject) screen.slots[2]);
                    } else {
                        title = (ByteString) Simulation.getItem(6, (GameObject) screen.slots[2]);
                        footer = (ByteString) Simulation.getItem(8, (GameObject) screen.slots[2]);
                    }
                    UiUtil.setText(title, titleLabel);
                    // marker 1 is set on child 3 of child 1 of the list's first row.
                    thesimspool.child(3, thesimspool.child(1, childAt(0, (GameObject) screen.slots[18]))).marker = 1;
                    // Rows 1 and 4 to 7 take profile values 0, 2, 7, 1 and 5. Only row 1 passes
                    // true as the third argument.
                    ByteString.setRowValue(1, profile.values[0], true, screen);
                    GameObject stats = (GameObject) profile.slots[2];
                    GameObject firstRow = thesimspool.child(1, childAt(2, (GameObject) screen.slots[18]));
                    thesimspool.selectValue((short) ((int[]) stats.slots[0])[0], false, firstRow);
                    GameObject secondRow = thesimspool.child(1, childAt(3, (GameObject) screen.slots[18]));
                    thesimspool.selectValue((short) ((int[]) stats.slots[0])[1], false, secondRow);
                    ByteString.setRowValue(4, profile.values[2], false, screen);
                    ByteString.setRowValue(5, profile.values[7], false, screen);
                    ByteString.setRowValue(6, profile.values[1], false, screen);
                    ByteString.setRowValue(7, profile.values[5], false, screen);
                    // values[7] is set to 1 and kept only for a nonzero variant; variant 0
                    // replaces it with 2. The list therefore opens on row 1 or on row 2.
                    screen.values[7] = 1;
                    int selection;
                    if (screen.variant != 0) {
                        selection = screen.values[7];
                    } else {
                        selection = 2;
                    }
                    screen.values[7] = selection;
                    thesimspool.select(screen.values[7], false, (GameObject) screen.slots[18]);
                    thesimspool.prepare(screen);
                    thesimspool.initEntries(screen);
                    Simulation.updateStats(screen);
                    Simulation.updateTable(screen);
                    ByteString.selectItem(-1, screen);
                    Simulation.selectRow(-1, screen);
                    Simulation.updateFooter(screen);
                    ByteString.updateList(screen);
                    // fillRow covers rows 2 and 3 with kinds 0 and 1. fillRowAt covers rows 4 to
                    // 6, all with kind 2 and sub-indexes 0 to 2.
                    fillRow(2, 0, true, screen);
                    fillRow(3, 1, true, screen);
                    fillRowAt(4, 2, true, 0, screen);
                    fillRowAt(5, 2, true, 1, screen);
                    fillRowAt(6, 2, true, 2, screen);
                    GameObject firstProfile = (GameObject) thesimspool.getInstance().slots[2];
                    // Each unlock loop passes the cell index, a kind, a cell count and a shared
                    // selection to Simulation.isUnlocked. Row 6 has 3 cells with kind 0 and
                    // firstSelection; row 4 has 8 cells with kind 1 and secondSelection; row 5 has
                    // 6 cells with kind 2 and thirdSelection. The profile is fetched again before
                    // each loop.
                    for (int index = 0; index < 3; index++) {
                        ByteString.setActiveState(Simulation.isUnlocked(index, 0, 3, firstSelection, firstProfile), childAt(index, thesimspool.child(1, childAt(6, (GameObject) screen.slots[18]))));
                    }
                    GameObject secondProfile = (GameObject) thesimspool.getInstance().slots[2];
                    for (int index = 0; index < 8; index++) {
                        ByteString.setActiveState(Simulation.isUnlocked(index, 1, 8, secondSelection, secondProfile), childAt(index, thesimspool.child(1, childAt(4, (GameObject) screen.slots[18]))));
                    }
                    GameObject thirdProfile = (GameObject) thesimspool.getInstance().slots[2];
                    for (int index = 0; index < 6; index++) {
                        ByteString.setActiveState(Simulation.isUnlocked(index, 2, 6, thirdSelection, thirdProfile), childAt(index, thesimspool.child(1, childAt(5, (GameObject) screen.slots[18]))));
                    }
                    UiUtil.setText(footer, (GameObject) screen.slots[4]);
                    int titleIndex;
                    int titleOffset;
                    int footerOffset;
                    // A nonzero variant uses title item 12 with offsets -13 and -43. Variant 0
                    // instead copies the two profile position values into slots[25] and mirrors
                    // profile values 2, 7, 1 and 5 into values[10], [12], [9] and [11], the same
                    // values shown in rows 4 to 7. It then uses title item 10 with offsets -97 and
                    // -36.
                    if (screen.variant != 0) {
                        titleIndex = 12;
                        titleOffset = -13;
                        footerOffset = -43;
                    } else {
                        GameObject position = (GameObject) ((GameObject) thesimspool.getInstance().slots[2]).slots[2];
                        int first = ((int[]) position.slots[0])[0];
                        ((int[]) ((GameObject) screen.slots[25]).slots[0])[0] = first;
                        int second = ((int[]) position.slots[0])[1];
                        ((int[]) ((GameObject) screen.slots[25]).slots[0])[1] = second;
                        GameObject current = (GameObject) thesimspool.getInstance().slots[2];
                        screen.values[10] = current.values[2];
                        screen.values[12] = current.values[7];
                        screen.values[9] = current.values[1];
                        screen.values[11] = current.values[5];
                        titleIndex = 10;
                        titleOffset = -97;
                        footerOffset = -36;
                    }
                    // Both offsets are applied before the title text is set. The footer text was
                    // set earlier on slots[4].
                    ByteString.setOffset(titleOffset, (GameObject) screen.slots[3]);
                    ByteString.setOffset(footerOffset, (GameObject) screen.slots[4]);
                    UiUtil.setText((ByteString) Simulation.getItem(titleIndex, (GameObject) screen.slots[2]), (GameObject) screen.slots[3]);
                    return;
                }
            case 86:
                // The screen is laid out before event 83 is queued for it.
                ByteString.layoutScreen(screen);
                Simulation.queueEvent(83, screen);
                return;
            case 91:
                {
                    GameObject source = (GameObject) screen.slots[2];
                    GameObject label = (GameObject) Simulation.getItem(4, source);
                    boolean special;
                    // special is true only when the current entry under root slots[9].slots[7] is
                    // in category 3. Only then does the note at item 5 get item 6's text. The same
                    // flag also sets the active and shown states of the label at item 4.
                    if (UiUtil.getCategory(ByteString.getCurrent((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7])) == 3) {
                        special = true;
                    } else {
                        special = false;
                    }
                    boolean shown = special;
                    if (special) {
                        GameObject note = (GameObject) Simulation.getItem(5, source);
                        UiUtil.setText((ByteString) Simulation.getItem(6, source), note);
                    }
                    ByteString.setActiveState(shown, label);
                    setShown(shown, label);
                    ByteString.layoutScreen(screen);
                    return;
                }
            case 94:
            case 212:
                {
                    // The root object is bound to this screen's parent. The flagged state mirrors
                    // whether screen.flag is nonzero.
                    GameObject parent = Simulation.getParent(screen);
                    UiUtil.bind(Simulation.getRoot(), parent);
                    thesimspool.setFlagged(screen.flag != 0, screen);
                    return;
                }
            // Type 100 needs no setup and returns without touching the screen.
            case 100:
                return;
            case 106:
                ByteString.layoutScreen(screen);
                return;
            case 112:
                {
                    // Builds the screen's child objects fresh, each from its type number, and
                    // stores each in a fixed slot. Slots 15 and 16 are created before the group in
                    // slot 5 is wired, because that group takes them as its slots[0] and slots[1].
                    GameObject slot11 = new GameObject(181);
                    screen.slots[11] = slot11;
                    GameObject slot12 = new GameObject(78);
                    screen.slots[12] = slot12;
                    GameObject slot17 = new GameObject(102);
                    screen.slots[17] = slot17;
                    GameObject slot8 = new GameObject(89);
                    screen.slots[8] = slot8;
                    new GameObject(192);
                    GameObject slot6 = new GameObject(2);
                    screen.slots[6] = slot6;
                    GameObject slot9 = new GameObject(12);
                    screen.slots[9] = slot9;
                    GameObject slot4 = new GameObject(75);
                    screen.slots[4] = slot4;
                    GameObject slot1 = new GameObject(28);
                    screen.slots[1] = slot1;
                    GameObject slot7 = new GameObject(200);
                    screen.slots[7] = slot7;
                    GameObject slot10 = new GameObject(3);
                    screen.slots[10] = slot10;
                    GameObject slot20 = new GameObject(66);
                    screen.slots[20] = slot20;
                    GameObject slot18 = new GameObject(174);
                    screen.slots[18] = slot18;
                    GameObject slot16 = new GameObject(152);
                    screen.slots[16] = slot16;
                    GameObject slot15 = new GameObject(62);
                    screen.slots[15] = slot15;
                    GameObject slot5 = new GameObject(149);
                    screen.slots[5] = slot5;
                    GameObject slot0 = new GameObject(170);
                    screen.slots[0] = slot0;
                    GameObject group = (GameObject) screen.slots[5];
                    GameObject groupChild = (GameObject) screen.slots[15];
                    group.slots[1] = (GameObject) screen.slots[16];
                    group.slots[0] = groupChild;
                    GameObject slot19 = new GameObject(211);
                    screen.slots[19] = slot19;
                    // The columns array has six places, but only index 2 is filled here.
                    GameObject[] columns = new GameObject[6];
                    columns[2] = new GameObject(94);
                    screen.slots[13] = columns;
                    // slots[3] is a 17-place panel table indexed by each panel's id, so every
                    // panel id must fall in 0 to 16.
                    screen.slots[3] = new GameObject[17];
                    GameObject slot2 = new GameObject(145);
                    screen.slots[2] = slot2;
                    // Each panel gets a four-value frame array and then a setupSlot call. That
                    // call takes the slot number, the frames, a count of 4 and a last argument
                    // from 0 to 3, and the panel is stored at its own id. Panels 14, 15 and 16
                    // share type 122 and differ only in the last frame value: 11, 12 and 13.
                    int[] frames1 = new int[4];
                    frames1[0] = 9;
                    frames1[1] = 9;
                    frames1[2] = 9;
                    frames1[3] = 9;
                    GameObject panel1 = new GameObject(72);
                    setupSlot(1, frames1, 4, 1, panel1);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel1)] = panel1;
                    int[] frames2 = new int[4];
                    frames2[0] = 8;
                    frames2[1] = 8;
                    frames2[2] = 8;
                    frames2[3] = 7;
                    GameObject panel2 = new GameObject(46);
                    setupSlot(2, frames2, 4, 0, panel2);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel2)] = panel2;
                    int[] frames4 = new int[4];
                    frames4[0] = 15;
                    frames4[1] = 14;
                    frames4[2] = 15;
                    frames4[3] = 16;
                    GameObject panel4 = new GameObject(147);
                    setupSlot(4, frames4, 4, 2, panel4);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel4)] = panel4;
                    int[] frames6 = new int[4];
                    frames6[0] = 15;
                    frames6[1] = 14;
                    frames6[2] = 15;
                    frames6[3] = 8;
                    GameObject panel6 = new GameObject(123);
                    setupSlot(6, frames6, 4, 0, panel6);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel6)] = panel6;
                    int[] frames12 = new int[4];
                    frames12[0] = 16;
                    frames12[1] = 16;
                    frames12[2] = 16;
                    frames12[3] = 16;
                    GameObject panel12 = new GameObject(165);
                    setupSlot(12, frames12, 4, 0, panel12);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel12)] = panel12;
                    int[] frames13 = new int[4];
                    frames13[0] = 11;
                    frames13[1] = 10;
                    frames13[2] = 11;
                    frames13[3] = 10;
                    GameObject panel13 = new GameObject(134);
                    setupSlot(13, frames13, 4, 3, panel13);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel13)] = panel13;
                    int[] frames14 = new int[4];
                    frames14[0] = 15;
                    frames14[1] = 14;
                    frames14[2] = 15;
                    frames14[3] = 11;
                    GameObject panel14 = new GameObject(122);
                    setupSlot(14, frames14, 4, 1, panel14);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel14)] = panel14;
                    int[] frames15 = new int[4];
                    frames15[0] = 15;
                    frames15[1] = 14;
                    frames15[2] = 15;
                    frames15[3] = 12;
                    GameObject panel15 = new GameObject(122);
                    setupSlot(15, frames15, 4, 1, panel15);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel15)] = panel15;
                    int[] frames16 = new int[4];
                    frames16[0] = 15;
                    frames16[1] = 14;
                    frames16[2] = 15;
                    frames16[3] = 13;
                    GameObject panel16 = new GameObject(122);
                    setupSlot(16, frames16, 4, 1, panel16);
                    ((GameObject[]) screen.slots[3])[thesimspool.getId(panel16)] = panel16;
                    // slots[14] is created last, after the panel table is full.
                    GameObject slot14 = new GameObject(153);
                    screen.slots[14] = slot14;
                    return;
                }
            // Common setup and a list refresh come first. screen.type then decides between
            // showNormal and showSpecial, and style 11 is applied to the list last.
            case 117:
                UiUtil.setupScreen(screen);
                thesimspool.refresh((GameObject) screen.slots[18]);
                if (screen.type != 148) {
                    thesimspool.showNormal(screen);
                } else {
                    thesimspool.showSpecial(screen);
                }
                thesimspool.setStyle((GameObject) screen.slots[18], 11);
                return;
            case 124:
            case 197:
                {
                    // The screen is cleared and reset before its mode is chosen. Mode 17 is used
                    // only when the selected index of slots[12] is 5, 6 or 7 and the mode of root
                    // slots[9].slots[17] is nonzero; anything else gives mode 0. Example: selected
                    // index 6 with that mode at 0 still gives mode 0.
                    thesimspool.clear(screen);
                    ByteString.resetScreen(screen);
                    int selected = thesimspool.getSelectedIndex((GameObject) screen.slots[12]);
                    if (selected != 5 && selected != 6 && selected != 7 || ((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[17]).mode == 0) {
                        UiUtil.setMode(0, screen);
                    } else {
                        UiUtil.setMode(17, screen);
                    }
                    // Two parallel animations are set up the same way. Slots 9 and 8 attach to
                    // holder slots[19] with frames from slots[27]; slots 11 and 10 attach to
                    // holder slots[20] with frames from slots[32]. Each holder gets values[2] =
                    // 600 before it starts and is then placed at 0, 0.
                    ByteString.attach((GameObject) screen.slots[9], (GameObject) screen.slots[19]);
                    ByteString.attach((GameObject) screen.slots[8], (GameObject) screen.slots[19]);
                    setShown(true, (GameObject) screen.slots[23]);
                    ByteString.applyFrames((short[]) screen.slots[27], (GameObject) screen.slots[9]);
                    ((GameObject) screen.slots[19]).values[2] = 600;
                    startAnimation((GameObject) screen.slots[19]);
                    ByteString.setPosition(0, 0, (GameObject) screen.slots[19]);
                    ByteString.attach((GameObject) screen.slots[11], (GameObject) screen.slots[20]);
                    ByteString.attach((GameObject) screen.slots[10], (GameObject) screen.slots[20]);
                    setShown(true, (GameObject) screen.slots[24]);
                    ByteString.applyFrames((short[]) screen.slots[32], (GameObject) screen.slots[11]);
                    ((GameObject) screen.slots[20]).values[2] = 600;
                    startAnimation((GameObject) screen.slots[20]);
                    ByteString.setPosition(0, 0, (GameObject) screen.slots[20]);
                    return;
                }
            case 130:
                {
                    // Builds one text per row for 14 rows into slots[19]. Rows 0 to 2 are levels
                    // read from progress slots[8] and slots[9]. Rows 3 to 13 are extras read from
                    // progress slots[0].
                    GameObject progress = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[8];
                    for (int row = 0; row < 14; row++) {
                        int extraFlag;
                        if (row >= 3) {
                            extraFlag = 1;
                        } else {
                            extraFlag = 0;
                        }
                        int isExtra = extraFlag;
                        int base;
                        // Extras start at source item 31 and levels at item 7, and each row takes
                        // a block of 8 items.
                        if (extraFlag != 0) {
                            base = 31;
                        } else {
                            base = 7;
                        }
                        int unlocked = 0;
                        ByteString text = ByteString.fromString("");
                        if (isExtra != 0) {
                            // An extra counts as done when progress slots[0] holds 2 for it. Row 5
                            // gives extraIndex 2 and base 31 + 16 = 47: text from item 48, picture
                            // 49 gets image 50 or 51, and picture 52 gets image 53 or 54, the
                            // first of each pair when done.
                            int extraIndex = row - 3;
                            int stride = 8 * extraIndex;
                            int done;
                            if (2 == ((int[]) progress.slots[0])[extraIndex]) {
                                done = 1;
                            } else {
                                done = 0;
                            }
                            unlocked = done;
                            base += stride;
                            copyText((ByteString) Simulation.getItem(base + 1, (GameObject) screen.slots[2]), text);
                            int isDone = done;
                            int offset = base;
                            for (int part = 0; part < 2; part++) {
                                int target;
                                int image;
                                if (part == 0) {
                                    target = 2;
                                    if (isDone != 0) {
                                        image = 3;
                                    } else {
                                        image = 4;
                                    }
                                } else {
                                    target = 5;
                                    if (isDone != 0) {
                                        image = 6;
                                    } else {
                                        image = 7;
                                    }
                                }
                                GameObject picture = (GameObject) Simulation.getItem(offset + target, (GameObject) screen.slots[2]);
                                Simulation.setImage((byte[]) Simulation.getItem(offset + image, (GameObject) screen.slots[2]), picture);
                            }
                        }
                        if (isExtra == 0) {
                            int level = row;
                            int stride = row * 8;
                            int levelRow = row;
                            // The walk starts at the level's stored step and goes down. It stops
                            // at the first step whose entry in progress slots[9] equals 2.
                            int step = ((int[]) progress.slots[8])[row];
                            // find the last completed step of this level
                            while (true) {
                                if (step <= -1) {
                                    step = -1;
                                    break;
                                }
                                if (2 == ((int[][]) progress.slots[9])[levelRow][step]) {
                                    break;
                                }
                                step--;
                            }
                            // best is that step, or -1 when none was found. found, and so
                            // unlocked, is 1 only when best is 0 or more.
                            int best = step;
                            int found;
                            if (step != -1) {
                                found = 1;
                            } else {
                                found = 0;
                            }
                            unlocked = found;
                            // Level row 1 has entryBase 7 + 8 = 15, so its template is item 16 or
                            // 17 and its picture is item 18.
                            int entryBase = base + stride;
                            // When best is not 2, a prefix from slots[12].slots[0] is appended
                            // first. It is item 91 if some step was found and item 90 if not.
                            if (2 != best) {
                                int suffix = 0;
                                if (found != 0) {
                                    suffix = 1;
                                }
                                thesimspool.append(((ByteString) Simulation.getItem(90 + suffix, (GameObject) ((GameObject) screen.slots[12]).slots[0])).bytes, text);
                            }
                            // Level 2 uses a fixed text from slots[12].slots[0] at item 97 + best,
                            // ranging from item 96 for no step to item 99 for best 2. The other
                            // levels fill in a template instead.
                            if (2 == level) {
                                thesimspool.append(((ByteString) Simulation.getItem(96 + (best + 1), (GameObject) ((GameObject) screen.slots[12]).slots[0])).bytes, text);
                            } else {
                                int templateIndex;
                                if (2 == best) {
                                    templateIndex = 2;
                                } else {
                                    templateIndex = 1;
                                }
                                ByteString template = (ByteString) Simulation.getItem(entryBase + templateIndex, (GameObject) screen.slots[2]);
                                ByteString result = new ByteString();
                                // The count passed on is capped at 2: best -1, 0, 1 and 2 give
                                // capped 0, 1, 2 and 2. UiUtil.countAt receives it together with
                                // the level.
                                int stars = best + 1;
                                int capped = 2;
                                if (stars < 2) {
                                    capped = stars;
                                }
                                ByteString value = new ByteString(UiUtil.countAt(level, capped));
                                // The placeholder is the ByteString built from 999. Both byte
                                // arrays are read as zero-terminated: a 0 byte ends each one.
                                ByteString placeholder = new ByteString(999);
                                byte[] haystack = template.bytes;
                                byte[] needle = placeholder.bytes;
                                int matched = 0;
                                int position;
                                // locate the placeholder inside the template
                                search: {
                                    // An empty needle matches at position 0. Otherwise, at each
                                    // start where the first byte agrees, bytes are compared until
                                    // the needle's terminating 0 is reached, which sets position.
                                    // A mismatch resets matched to 0 and the scan moves on; with
                                    // no match, position stays -1.
                                    if (needle[0] == 0) {
                                        position = 0;
                                    } else {
                                        for (int start = 0; haystack[start] != 0; start++) {
                                            if (haystack[start] == needle[0]) {
                                                int cursor = start;
                                                do {
                                                    if (needle[matched] == 0) {
                                                        position = start;
                                                        break search;
                                                    }
                                                } while (haystack[cursor++] == needle[matched++]);
                                                matched = 0;
                                            }
                                        }
                                        position = -1;
                                    }
                                }
                                // result is the template text before the placeholder, then the
                                // value. Whatever follows the placeholder is added only when the
                                // template is longer than position plus the placeholder length.
                                copyText(ByteString.substring(0, position, template), result);
                                thesimspool.append(value.bytes, result);
                                if (position + UiUtil.length(placeholder.bytes) < UiUtil.length(template.bytes)) {
                                    thesimspool.append(ByteString.substring(position + UiUtil.length(placeholder.bytes), -1, template).bytes, result);
                                }
                                thesimspool.append(result.bytes, text);
                            }
                            // An unlocked level uses image item entryBase + 5 + best, which is
                            // offset 5 to 7 for best 0 to 2. A locked level uses entryBase + 4.
                            int imageIndex;
                            if (unlocked != 0) {
                                imageIndex = 5 + best;
                            } else {
                                imageIndex = 4;
                            }
                            GameObject picture = (GameObject) Simulation.getItem(entryBase + 3, (GameObject) screen.slots[2]);
                            Simulation.setImage((byte[]) Simulation.getItem(entryBase + imageIndex, (GameObject) screen.slots[2]), picture);
                        }
                        ((ByteString[]) screen.slots[19])[row] = new ByteString();
                        // Each row's final text is a fresh string. Locked rows start with source
                        // item 119, and the text built above follows.
                        if (unlocked == 0) {
                            thesimspool.append(((ByteString) Simulation.getItem(119, (GameObject) screen.slots[2])).bytes, ((ByteString[]) screen.slots[19])[row]);
                        }
                        thesimspool.append(text.bytes, ((ByteString[]) screen.slots[19])[row]);
                    }
                    // After all 14 rows are filled, the screen is laid out, row 0 of the list is
                    // selected and the texts are refreshed.
                    ByteString.layoutScreen(screen);
                    thesimspool.select(0, false, (GameObject) screen.slots[18]);
                    ByteString.refreshText(screen);
                    return;
                }
            case 132:
                // Opened the same way as type 65. Item 11 is then set on slots[3] with offset -96.
                thesimspool.open(screen);
                UiUtil.setText((ByteString) Simulation.getItem(11, (GameObject) screen.slots[2]), (GameObject) screen.slots[3]);
                ByteString.setOffset(-96, (GameObject) screen.slots[3]);
                return;
            // Runs the same steps as type 67, with the same source items and the same centring
            // rule for the body label.
            case 146:
                {
                    UiUtil.setupScreen(screen);
                    thesimspool.refresh((GameObject) screen.slots[18]);
                    GameObject source = (GameObject) screen.slots[2];
                    UiUtil.setText((ByteString) Simulation.getItem(screen.values[12], source), (GameObject) Simulation.getItem(4, source));
                    ByteString body = (ByteString) Simulation.getItem(screen.values[9], source);
                    GameObject bodyLabel = ((GameObject[]) ((GameObject) screen.slots[18]).slots[4])[0];
                    UiUtil.setText(body, bodyLabel);
                    thesimspool.setStyle((GameObject) screen.slots[18], 11);
                    UiUtil.setText((ByteString) Simulation.getItem(screen.values[11], source), (GameObject) screen.slots[4]);
                    ByteString.setOffset(screen.values[10], (GameObject) screen.slots[4]);
                    UiUtil.setText((ByteString) Simulation.getItem(screen.values[8], source), (GameObject) screen.slots[3]);
                    ByteString.setOffset(screen.values[7], (GameObject) screen.slots[3]);
                    if (!isBlank(thesimspool.child(0, thesimspool.child(0, (GameObject) screen.slots[18])))) {
                        short centered = (short) ((222 - ByteString.getWidth(bodyLabel)) / 2 - ByteString.getInset(Simulation.getParent(bodyLabel)));
                        UiUtil.setPosition(getRowOffset(bodyLabel), centered, bodyLabel);
                    }
                    thesimspool.refresh((GameObject) screen.slots[18]);
                    return;
                }
            case 148:
                ByteString.layoutScreen(screen);
                // After layout, screen.type decides between showNormal and showSpecial. The title
                // from item values[10] and its offset values[9] follow, and event 122 is queued
                // last.
                if (screen.type != 148) {
                    thesimspool.showNormal(screen);
                } else {
                    thesimspool.showSpecial(screen);
                }
                UiUtil.setText((ByteString) Simulation.getItem(screen.values[10], (GameObject) screen.slots[2]), (GameObject) screen.slots[3]);
                ByteString.setOffset(screen.values[9], (GameObject) screen.slots[3]);
                Simulation.queueEvent(122, screen);
                return;
            case 153:
                {
                    GameObject holder = settings;
                    // The name holder is created on first use and kept in settings, so later calls
                    // reuse the same object.
                    if ((GameObject) holder.slots[2] == null) {
                        GameObject created = new GameObject(38);
                        holder.slots[2] = created;
                    }
                    GameObject names = (GameObject) holder.slots[2];
                    // The MG_Impl property is read, trimmed of spaces (32) and tabs (9) at both
                    // ends, and normalised before it is compared. For "  abc" followed by a tab,
                    // start stops at 2 and end at 4, so 3 bytes remain. For an all-blank value,
                    // start reaches length and the length passed is 0.
                    ByteString value = new ByteString(ByteString.readProperty(ByteString.fromString("MG_Impl")));
                    new ByteString(ByteString.readProperty(ByteString.fromString("MG_Impl")));
                    int length = UiUtil.length(value.bytes);
                    int start = 0;
                    int end = length - 1;
                    // trim spaces and tabs on both ends
                    for (; start < length && (value.bytes[start] == 32 || value.bytes[start] == 9); start++) {}
                    for (; end > start && (value.bytes[end] == 32 || value.bytes[end] == 9); end--) {}
                    copyText(ByteString.substring(start, end - start + 1, value), value);
                    Simulation.normalize(value);
                    int variant;
                    // The checks map name slots 0, 1, 3 and 2 to variants 0, 1, 2 and 3, in that
                    // order. A value that matches none falls back to variant 0, the same as slot
                    // 0.
                    if (Simulation.textEquals((ByteString) names.slots[0], value)) {
                        variant = 0;
                    } else if (Simulation.textEquals((ByteString) names.slots[1], value)) {
                        variant = 1;
                    } else if (Simulation.textEquals((ByteString) names.slots[3], value)) {
                        variant = 2;
                    } else if (Simulation.textEquals((ByteString) names.slots[2], value)) {
                        variant = 3;
                    } else {
                        variant = 0;
                    }
                    thesimspool.applyVariant(variant, screen);
                    return;
                }
            case 157:
                // The slots[3] object is cleared and reset and the page is set to 0. For each of
                // the two entries, the state in slots[0] goes to 0 and the item in slots[1] is
                // hidden.
                thesimspool.clear((GameObject) screen.slots[3]);
                resetNode((GameObject) screen.slots[3]);
                UiUtil.setPage(0, screen);
                for (int index = 0; index < 2; index++) {
                    thesimspool.setState(0, ((GameObject[]) screen.slots[0])[index]);
                    setShown(false, ((GameObject[]) screen.slots[1])[index]);
                }
                return;
            case 159:
                {
                    thesimspool.prepare(screen);
                    ByteString.resetMenu(screen);
                    int textIndex;
                    // Flag 2 picks text item 29 (otherwise 28) and also sets the end value to the
                    // maximum. Flag 3 sets the start value to the profile's values[4]; otherwise
                    // it is 0.
                    if (matchesFlag(2, screen)) {
                        textIndex = 29;
                    } else {
                        textIndex = 28;
                    }
                    GameObject titleLabel = (GameObject) Simulation.getItem(4, (GameObject) screen.slots[2]);
                    UiUtil.setText((ByteString) Simulation.getItem(textIndex, (GameObject) screen.slots[2]), titleLabel);
                    GameObject profile = (GameObject) thesimspool.getInstance().slots[2];
                    GameObject barHolder = (GameObject) Simulation.getItem(5, (GameObject) screen.slots[2]);
                    // maximum comes from limitFor for the last stage, stageCount - 1.
                    int maximum = limitFor(stageCount - 1);
                    int firstValue;
                    if (matchesFlag(2, screen)) {
                        firstValue = maximum;
                    } else {
                        firstValue = profile.values[3];
                    }
                    int secondValue;
                    if (matchesFlag(3, screen)) {
                        secondValue = profile.values[4];
                    } else {
                        secondValue = 0;
                    }
                    // The frame array stored in slots[28] holds two keyframes. Its entries 4 and 5
                    // are then set to 1 and 0.
                    short[] frames = thesimspool.createFrames((short) 2, (byte) 2, (byte) 0, (byte) 4);
                    screen.slots[28] = frames;
                    ((short[]) screen.slots[28])[4] = 1;
                    ((short[]) screen.slots[28])[5] = 0;
                    int[] startRect = new int[4];
                    startRect[0] = 0;
                    startRect[1] = 0;
                    startRect[2] = 39;
                    // Each height maps a value into the 87 range and shrinks as the value grows.
                    // With maximum 200 and value 50, (200 - 50) * 87 / 200 = 65 after integer
                    // division. A value equal to the maximum gives 0.
                    startRect[3] = (short) ((maximum - secondValue) * 87 / maximum);
                    int[] endRect = new int[4];
                    endRect[0] = 0;
                    endRect[1] = 0;
                    endRect[2] = 39;
                    endRect[3] = (short) ((maximum - firstValue) * 87 / maximum);
                    // Keyframe 0 at time 0 uses the start height and keyframe 1 at 750 uses the
                    // end height. The fill animation in slots[22] is also built with 750, so both
                    // cover the same span.
                    thesimspool.setFrame(0, (short) 0, startRect, (short[]) screen.slots[28]);
                    thesimspool.setFrame(1, (short) 750, endRect, (short[]) screen.slots[28]);
                    GameObject bar = new GameObject(74);
                    ByteString.applyFrames((short[]) screen.slots[28], bar);
                    // The bar is attached under source item 5 at the bar's own values[0] layer and
                    // set to loop. Its slots[0] then gets a second layer of 13.
                    ByteString.attachLayer(barHolder, bar.values[0], bar);
                    thesimspool.setLooping(true, bar);
                    ByteString.attachLayer((GameObject) bar.slots[0], 13, bar);
                    GameObject fill = new GameObject(167);
                    ByteString.attach(bar, fill);
                    GameObject animation = new GameObject(fill, 750, 121);
                    screen.slots[22] = animation;
                    // The animations in slots[23] and slots[22] are started and set to frame 0
                    // before the screen transition begins.
                    startAnimation((GameObject) screen.slots[23]);
                    ByteString.setFrame(0, (GameObject) screen.slots[23]);
                    startAnimation((GameObject) screen.slots[22]);
                    ByteString.setFrame(0, (GameObject) screen.slots[22]);
                    Simulation.startTransition(screen);
                    // A values[13] of 1 skips event 2; any other value triggers it. A value of 2
                    // also clears the once-only events flag, so type 19 will fire event 0 again.
                    if (screen.values[13] != 1) {
                        GameObject events = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[12];
                        triggerEvent(2, false, events);
                        if (screen.values[13] == 2) {
                            events.flag = 0;
                        }
                    }
                    return;
                }
            case 162:
                {
                    UiUtil.setupScreen(screen);
                    thesimspool.refresh((GameObject) screen.slots[18]);
                    // The text is item 5, then the built version string, then item 6.
                    ByteString text = new ByteString();
                    thesimspool.append(((ByteString) Simulation.getItem(5, (GameObject) screen.slots[2])).bytes, text);
                    ByteString dot = new ByteString(ByteString.fromString("."));
                    // The version string joins the parts 1, 18 and 14 with dots. It is compared
                    // with the MIDlet-Version application property, and when they differ "-Error"
                    // is appended to it.
                    ByteString version = new ByteString((byte) 1);
                    thesimspool.append(dot.bytes, version);
                    thesimspool.append(new ByteString((byte) 18).bytes, version);
                    thesimspool.append(dot.bytes, version);
                    thesimspool.append(new ByteString((short) 14).bytes, version);
                    ByteString built = new ByteString(version);
                    ByteString shown;
                    if (Simulation.textEquals(built, new ByteString(ByteString.readProperty(ByteString.fromString("MIDlet-Version"))))) {
                        shown = built;
                    } else {
                        thesimspool.append(ByteString.fromString("-Error").bytes, built);
                        shown = built;
                    }
                    thesimspool.append(shown.bytes, text);
                    thesimspool.append(((ByteString) Simulation.getItem(6, (GameObject) screen.slots[2])).bytes, text);
                    UiUtil.setText(text, ((GameObject[]) ((GameObject) screen.slots[18]).slots[4])[0]);
                    thesimspool.setStyle((GameObject) screen.slots[18], 11);
                    return;
                }
            case 168:
                ByteString.layoutScreen(screen);
                for (int index = 0; index < 3; index++) {
                    // Style 11 goes to child 1 of each of the first three list rows.
                    thesimspool.setStyle(thesimspool.child(1, childAt(index, (GameObject) screen.slots[18])), 11);
                }
                return;
            case 173:
                {
                    // Default setup runs first. The two child screens in slots[7] and slots[9]
                    // then go through initScreen themselves. In between, slots[6] is linked to
                    // slots[16] and slots[16] gets values[6] = 2000.
                    Simulation.defaultInit(screen);
                    initScreen((GameObject) screen.slots[7]);
                    thesimspool.link((GameObject) screen.slots[6], (GameObject) screen.slots[16]);
                    ((GameObject) screen.slots[16]).values[6] = 2000;
                    initScreen((GameObject) screen.slots[9]);
                    // Each of slots[13]'s values[7] entries is linked to its slot. Odd indexes (1,
                    // 3, 5 and so on) are also given values[0] 1 and selected. Their check item,
                    // when present, takes its state from thesimspool.isChecked.
                    for (int index = 0; index < ((GameObject) screen.slots[13]).values[7]; index++) {
                        thesimspool.link(UiUtil.getSlot(index, screen), ((GameObject[]) screen.slots[14])[index]);
                        if (index % 2 == 1) {
                            GameObject entry = ((GameObject[]) screen.slots[14])[index];
                            entry.values[0] = 1;
                            setSelected(true, (GameObject) entry.slots[0]);
                            if ((GameObject) entry.slots[1] != null) {
                                GameObject check = (GameObject) entry.slots[1];
                                ByteString.setActiveState(thesimspool.isChecked(entry), check);
                            }
                        }
                    }
                    // All 14 places of slots[10] are emptied before the new page objects are
                    // built.
                    for (int index = 0; index < 14; index++) {
                        if (((GameObject[]) screen.slots[10])[index] != null) {
                            ((GameObject[]) screen.slots[10])[index] = null;
                            ((GameObject[]) screen.slots[10])[index] = null;
                        }
                    }
                    // values[5] holds -1 while the 14 pages are rebuilt. Each page is built from
                    // slots[13], this screen and the child in slots[9], with its own type number.
                    screen.values[5] = -1;
                    ((GameObject[]) screen.slots[10])[0] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 57);
                    ((GameObject[]) screen.slots[10])[1] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 188);
                    ((GameObject[]) screen.slots[10])[2] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 87);
                    ((GameObject[]) screen.slots[10])[3] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 163);
                    ((GameObject[]) screen.slots[10])[4] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 207);
                    ((GameObject[]) screen.slots[10])[5] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 97);
                    ((GameObject[]) screen.slots[10])[6] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 140);
                    ((GameObject[]) screen.slots[10])[7] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 172);
                    ((GameObject[]) screen.slots[10])[8] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 199);
                    ((GameObject[]) screen.slots[10])[9] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 48);
                    ((GameObject[]) screen.slots[10])[10] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 14);
                    ((GameObject[]) screen.slots[10])[11] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 85);
                    ((GameObject[]) screen.slots[10])[12] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 82);
                    ((GameObject[]) screen.slots[10])[13] = new GameObject((GameObject) screen.slots[13], screen, (GameObject) screen.slots[9], 213);
                    // The selected index of slots[13] picks the page to activate and is stored in
                    // values[5]. It must be in 0 to 13 to index slots[10].
                    int selected = thesimspool.getSelectedIndex((GameObject) screen.slots[13]);
                    UiUtil.setPage(selected, (GameObject) screen.slots[13]);
                    screen.values[5] = selected;
                    thesimspool.activate(-1, ((GameObject[]) screen.slots[10])[selected]);
                    refreshLayout(screen);
                    ((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[12]).flag = 0;
                    // After the layout refresh and the clearing of the events flag, this screen
                    // ends with values[7] at -1 and flag at 1.
                    screen.values[7] = -1;
                    screen.flag = 1;
                    return;
                }
            case 175:
                {
                    // The rating defaults to 1. Only when countFor the current category is above 5
                    // does the percent decide it: above 66 gives 2, and 33 or below gives 0.
                    // Example: count 6 with percent 50 keeps 1, and count 4 keeps 1 whatever the
                    // percent.
                    int category = Simulation.getCategoryIndex(ByteString.getCurrent((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]));
                    int rating = 1;
                    GameObject progress = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[8];
                    if (thesimspool.countFor(category, progress) > 5) {
                        int percent = getPercent(category, progress);
                        if (percent > 66) {
                            rating = 2;
                        } else if (percent <= 33) {
                            rating = 0;
                        }
                    }
                    screen.values[2] = rating;
                    return;
                }
            case 176:
                {
                    // params[5] is set to 255 before the keypad table is written.
                    screen.params[5] = 255;
                    ByteString keys = (ByteString) screen.slots[5];
                    // The table is 38 characters long and is copied into the ByteString already
                    // held in slots[5]. In the offsets set below, index 9 points at 3 where "a"
                    // sits and index 10 at 7 where "d" sits. Index 19 holds 38, the table's
                    // length, and indexes 17 and 18 both point at 37, the closing space.
                    copyText(ByteString.fromString("0@1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9 "), keys);
                    // start offsets of each keypad key's characters in the table above
                    ((int[]) screen.slots[8])[7] = 0;
                    ((int[]) screen.slots[8])[8] = 1;
                    ((int[]) screen.slots[8])[9] = 3;
                    ((int[]) screen.slots[8])[10] = 7;
                    ((int[]) screen.slots[8])[11] = 11;
                    ((int[]) screen.slots[8])[12] = 15;
                    ((int[]) screen.slots[8])[13] = 19;
                    ((int[]) screen.slots[8])[14] = 23;
                    ((int[]) screen.slots[8])[15] = 28;
                    ((int[]) screen.slots[8])[16] = 32;
                    ((int[]) screen.slots[8])[17] = 37;
                    ((int[]) screen.slots[8])[18] = 37;
                    ((int[]) screen.slots[8])[19] = 38;
                    return;
                }
            case 179:
                {
                    Simulation.defaultInit(screen);
                    thesimspool.clear((GameObject) screen.slots[5]);
                    // Items 4 and 3 both get the same state index, derived from getStatus. Event 0
                    // is then triggered and the events flag set to 1, without the flag check that
                    // type 19 makes.
                    int stateIndex = thesimspool.toIndex(getStatus());
                    thesimspool.setState(stateIndex, (GameObject) Simulation.getItem(4, (GameObject) screen.slots[2]));
                    thesimspool.setState(stateIndex, (GameObject) Simulation.getItem(3, (GameObject) screen.slots[2]));
                    GameObject events = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[12];
                    triggerEvent(0, false, events);
                    events.flag = 1;
                    return;
                }
            case 185:
                {
                    UiUtil.setupScreen(screen);
                    GameObject progress = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[8];
                    // A pending entry, when findPending returns one, takes priority: it uses
                    // picture item 29 + pending * 3 + stage, title 38 + pending and event 84.
                    // Example: pending 2 at stage 1 uses item 36 and title 40.
                    int pending = UiUtil.findPending(progress);
                    if (pending != -1) {
                        int stage = ((int[]) ((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[8]).slots[8])[pending];
                        GameObject popup = (GameObject) Simulation.getItem(4, (GameObject) screen.slots[2]);
                        screen.slots[18] = popup;
                        GameObject picture = (GameObject) Simulation.getItem(29 + (pending * 3 + stage), (GameObject) screen.slots[2]);
                        setShown(true, (GameObject) screen.slots[18]);
                        GameObject shownPopup = (GameObject) screen.slots[18];
                        shownPopup.slots[3] = picture;
                        thesimspool.setState(shownPopup.values[0], shownPopup);
                        thesimspool.assign((GameObject) screen.slots[18], screen);
                        thesimspool.setTitle(38 + pending, screen);
                        Simulation.markSeen(pending, stage, progress);
                        Simulation.queueEvent(84, screen);
                    } else {
                        // With no pending entry, the next index picks popup item 7 + next, title
                        // 18 + next and event 100 + next, and that index is marked done in
                        // progress.
                        int next = thesimspool.nextIndex(progress);
                        GameObject popup = (GameObject) Simulation.getItem(7 + next, (GameObject) screen.slots[2]);
                        screen.slots[18] = popup;
                        setShown(true, (GameObject) screen.slots[18]);
                        thesimspool.assign((GameObject) screen.slots[18], screen);
                        thesimspool.setTitle(18 + next, screen);
                        thesimspool.markDone(next, progress);
                        Simulation.queueEvent(100 + next, screen);
                    }
                    // Both paths end by triggering event 1 on the events object.
                    triggerEvent(1, false, (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[12]);
                    return;
                }
            case 193:
                // Default setup runs, then slots[5] is cleared.
                Simulation.defaultInit(screen);
                thesimspool.clear((GameObject) screen.slots[5]);
                return;
            case 202:
                // The screen is laid out before event 82 is queued.
                ByteString.layoutScreen(screen);
                Simulation.queueEvent(82, screen);
                return;
            case 215:
                // Common setup runs, followed by a list refresh.
                UiUtil.setupScreen(screen);
                thesimspool.refresh((GameObject) screen.slots[18]);
                return;
            // Any type without its own case gets only the default setup.
            default:
                Simulation.defaultInit(screen);
                return;
        }
    }
}
