/**
 * On each worker update, builds a byte string from the bytes at reader indices 5 and 6 placed
 * around the application version. It then shows the string in the screen's first slot and lays out
 * the row.
 */
public final class SetupPacketSender extends ExtendedScreen {
    private void sendSetupPackets() {
        ByteString version = new ByteString();
        version.append(ByteString.fromByte(((Byte) reader.getObject(5)).byteValue()));
        version.append(GameEngine.getAppVersion());
        version.append(ByteString.fromByte(((Byte) reader.getObject(6)).byteValue()));

        ((TextWrapper) screen.getSlot(0)).setText(version);
        RowLayout2.layoutRow(screen, 8);
    }

    @Override public final void updateWorker() {
        super.updateWorker();
        sendSetupPackets();
    }
}
