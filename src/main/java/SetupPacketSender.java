public final class SetupPacketSender extends ExtendedScreen {
    /**
     * Runs on every draw, rebuilding the text of child 0 each frame and refitting spans to it.
     */
    private void sendSetupPackets() {
        ByteString version = new ByteString();
        version.concat(ByteString.ofByte(RendererDelegate.getByte(5)));
        version.concat(GameApp.getAppVersion());
        version.concat(ByteString.ofByte(RendererDelegate.getByte(6)));

        ((TextBlock) screen.getChild(0)).setText(version);
        SpanFitter.fitSpans(screen, 8);
    }

    @Override public final void draw() {
        super.draw();
        sendSetupPackets();
    }
}
