/**
 * Menu showing six statistics for the selected item. onTick reads them from the app's FrameStats
 * and writes each one as text into the reader's objects.
 */
public final class StatsPanel extends ListMenu {

    public final void updateWorker() {
        super.updateWorker();
        for (int i = 0; i < 3; i++) {
            RowLayout2.layoutRow((ListView) itemList.getItem(i).childAt(1), 11);
        }
    }

    public final void onTick() {
        int index = itemList.currentIndex;
        FrameStats stats = GameApp.current().getInput();
        int[] values = new int[6];
        values[0] = stats.getTotal(index);
        values[1] = stats.getHits(index);
        values[2] = stats.getHitRatio(index);
        values[3] = stats.getPeakRun(index);
        values[4] = stats.getCleanHits(index);
        values[5] = stats.getTotalRun(index);
        // Each index owns six slots after the first four, so index 2 starts at 4 + 2 * 6 = 16.
        reader.valueIndex = 4 + index * 6;

        for (int i = 0; i < 6; i++) {
            TextWrapper wrapper = TextWrapper.fromObject(reader.getObject(-1));
            wrapper.setText(new ByteString(values[i]));
        }
    }

    public StatsPanel() {
        super(0);
    }
}
