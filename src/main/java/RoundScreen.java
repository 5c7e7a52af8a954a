/**
 * Drives a screen whose behaviour depends on mode2. initState loads panels and nodes from reader
 * objects. updateWorker posts status and title text, builds a two-sample bar animation from the
 * active slot's scores and configures both text queues, and runController then starts a round.
 * Events arrive through onItemTouched: key 1 carries codes bound to panels that chain menu, title,
 * round and result panels, while onResize turns inputField state into keys 2 to 4 with
 * pendingAction as the type, stepping phase through 1003, 1004 and 1006. In mode 2 the score panel
 * loops back into resetRound, and release frees every panel.
 */
public final class RoundScreen extends BaseScene {
    /**
     * Fixed at construction; isMode compares against it. setupPanels configures the text queues
     * differently for modes 0 to 3.
     */
    public int mode2;

    /**
     * Moves from 1003 (set by startRound) to 1004 and then to 1006 or back to -1 as keys 2, 3 and
     * 4 arrive. -1 means no step is pending.
     */
    public int phase;
    /**
     * Becomes the type of the events onResize synthesizes: 1000 after startRound, 1002 after the
     * mode-2 key-2 step, and -1 when idle.
     */
    public int pendingAction;

    public ActionSequence resultPanel;
    /**
     * Always five slots, but initState fills only the first roundCount, so release null-checks
     * them. resetRound does not null-check them; it runs only in mode 2, where all five are
     * filled.
     */
    public ActionSequence[] roundPanels;
    public boolean hasRounds;
    public int roundIndex;
    public int roundCount;
    public ActionSequence scorePanel;
    public ActionSequence titlePanel;
    public ActionSequence menuPanel;
    public short[] palette;
    public SceneNode2 timer;
    public SceneNode2 deck;

    public final void initState() {
        backdrop = SceneNode2.cast3(reader.getObject(31));

        menuPanel = new ActionSequence(SceneNode.asSceneNode(reader.getObject(32)), 485);
        deck = SceneNode2.cast3(reader.getObject(8));

        // Mode 2 always uses five round panels. Other modes use one per tier group from tierIndex,
        // which ranges from 0 to 5.
        if (isMode(2)) {
            roundCount = 5;
        } else {
            roundCount = currentState().tierIndex();
        }

        hasRounds = roundCount > 0;

        for (int i = 0; i < roundCount; i++) {
            // Round panels come from consecutive objects starting at 34 and split 2000 between
            // them, e.g. 5 rounds give 400 each and 3 give 666. The loop body never runs when
            // roundCount is 0, so the division never sees zero.
            SceneNode frameSet = SceneNode.asSceneNode(reader.getObject(34 + i));
            roundPanels[i] = new ActionSequence(frameSet, 2000 / roundCount);
        }
        roundIndex = 0;
        resultPanel = new ActionSequence(SceneNode.asSceneNode(reader.getObject(39)), 750);
        timer = SceneNode2.cast3(reader.getObject(6));
        timer.setVisible(false);

        scorePanel = new ActionSequence(SceneNode.asSceneNode(reader.getObject(33)), 3000);

        // The parent initState runs only after every panel and node here exists.
        super.initState();
    }

    public final void release() {
        pendingAction = -1;
        phase = -1;

        // palette feeds the title animation, so it is dropped together with titlePanel.
        if (titlePanel != null) {
            titlePanel.release();
            titlePanel = null;
            palette = null;
        }

        if (menuPanel != null) {
            menuPanel.release();
            menuPanel = null;
        }
        if (scorePanel != null) {
            scorePanel.release();
            scorePanel = null;
        }

        // All five slots are checked because fewer may have been created.
        for (int i = 0; i < 5; i++) {
            if (roundPanels[i] != null) {
                roundPanels[i].release();
                roundPanels[i] = null;
            }
        }

        if (resultPanel != null) {
            resultPanel.release();
            resultPanel = null;
        }
        // Mode 1 leaves the shared sound controller alone, matching updateWorker, which plays no
        // sound in that mode.
        if (mode2 != 1) {
            GameApp.current().getCamera().resetAll();
        }
        super.release();
    }

    private void setupPanels() {
        final StreamReader r = reader;
        int scale2 = 0;
        int scale = 0;
        ByteString value2 = null;
        ByteString value = null;

        // Each mode picks one or two texts and a mode value per queue. An unlisted mode sends no
        // text and sets both modes to 0.
        switch (mode2) {
            case 0:
                scale = -97;
                value = ByteString.fromObject(r.getObject(11));
                value2 = ByteString.fromObject(r.getObject(14));
                break;

            case 1:
                scale = -13;
                value = ByteString.fromObject(r.getObject(12));
                scale2 = -103;
                value2 = ByteString.fromObject(r.getObject(10));
                break;

            case 2:
                scale = -103;
                value = ByteString.fromObject(r.getObject(13));
                scale2 = 25;
                value2 = ByteString.fromObject(r.getObject(10));
                break;

            case 3:
                scale = -28;
                value = ByteString.fromObject(r.getObject(13));
                scale2 = -47;
                value2 = ByteString.fromObject(r.getObject(10));
                break;
        }

        // Text is sent only when one was chosen, but setMode always runs, so the secondary mode
        // stays 0 in mode 0.
        if (value2 != null) {
            secondaryQueue.sendText(value2);
        }
        secondaryQueue.setMode(scale2);
        if (value != null) {
            primaryQueue.sendText(value);
        }
        primaryQueue.setMode(scale);
    }

    private void resetRound() {
        // Reached only from the mode-2 1007 event, right after setupPanels.
        timer.setVisible(false);

        titlePanel.clearBinding();
        titlePanel.stop();
        titlePanel.restart(0);

        menuPanel.clearBinding();
        menuPanel.stop();
        menuPanel.restart(0);

        scorePanel.clearBinding();
        scorePanel.restart(0);

        short count = deck.childCount();
        for (int i = 0; i < count; i++) {
            deck.childAt(i).setVisible(false);
        }

        roundIndex = 0;
        // These round panels are accessed without null checks, which holds because initState
        // creates all five in mode 2.
        for (int i = 0; i < 5; i++) {
            roundPanels[i].clearBinding();
            roundPanels[i].restart(0);
        }

        resultPanel.clearBinding();
        resultPanel.restart(0);

        // Ends by reposting the status text and restarting the round, which returns phase to 1003.
        inputField.restart();
        sendStatus();
        startRound();
    }

    private void buildGraphics() {
        final StageState slot = SlotManager.getInstance().activeSlot;
        SceneNode2 sprite = SceneNode2.cast3(reader.getObject(5));

        // maxScore is tierScore(12), i.e. 2000. Mode 2 uses it as the current score, giving height
        // 0, and bestScore is 0 outside mode 3, giving height 82.
        int maxScore = StageState.maxScore();
        int curScore = isMode(2) ? maxScore : slot.score;
        int bestScore = isMode(3) ? slot.best : 0;

        final short channels = 2;
        final byte loopMode = 2;
        final byte stopMode = 0;
        final byte totalSamples = 4;
        palette = WaveformCodec.createBuffer(channels, loopMode, stopMode, totalSamples);
        WaveformCodec.setLoopFlag((byte) 1, palette);
        WaveformCodec.setLoopOffset((short) 0, palette);

        // bar heights scaled to 82 units of the maximum score
        int[] sh = {0, 0, 35, (short) ((maxScore - bestScore) * 82 / maxScore)};
        // Example: curScore 500 gives (2000 - 500) * 82 / 2000 = 61 after integer division.
        int[] sv = {0, 0, 35, (short) ((maxScore - curScore) * 82 / maxScore)};
        WaveformCodec.setSample(0, (short) 0, sh, palette);
        // The best-score sample sits at time 0 and the current-score sample at 750, the same
        // length titlePanel is given.
        WaveformCodec.setSample(1, (short) 750, sv, palette);

        ShortArrayData shortArr = new ShortArrayData();
        shortArr.shortValues = palette;
        shortArr.reattach(sprite);
        shortArr.setEnabled(true);
        shortArr.setIndex(13);

        SceneNode anim = new SceneNode();
        anim.addChild(shortArr);
        // Rebuilt on each updateWorker; release drops it together with palette.
        titlePanel = new ActionSequence(anim, 750);

        // menuPanel must already exist, so initState has to run before this method.
        menuPanel.stop();
        menuPanel.restart(0);
        titlePanel.stop();
        titlePanel.restart(0);
    }

    private boolean isMode(int value) {
        return value == mode2;
    }

    private void startRound() {
        if (!isMode(2)) {
            // Binds menuPanel with 1001, the type that the key-1 branch of onItemTouched handles
            // by starting the title and round panels.
            menuPanel.bind(controller, 1001);
            menuPanel.stop();
        }
        inputField.restart();
        // Arms the first step: onResize will report type 1000 while phase is 1003.
        pendingAction = 1000;
        phase = 1003;
    }

    private void advanceRound() {
        // 1006 is the type the key-1 branch handles by calling this again while roundIndex <
        // roundCount, so the round panels run one after another.
        roundPanels[roundIndex].stop();
        roundPanels[roundIndex].bind(controller, 1006);
        roundIndex++;
    }

    private void sendStatus() {
        ByteString text = new ByteString();

        if (isMode(2)) {
            ByteString suffix = ByteString.fromObject(reader.getObject(29));
            text.append(SlotManager.getInstance().activeSlot.position);
            text.append(suffix);
        } else if (isMode(3)) {
            final StageState slot = SlotManager.getInstance().activeSlot;
            ByteString source;

            // A set flag takes priority and is consumed by clearActive, so its message appears
            // once. Otherwise the tier group picks one of objects 18 to 23.
            if (slot.hasFlag()) {
                int flag = slot.activeFlag();
                int resId = 24 + flag;
                source = ByteString.fromObject(reader.getObject(resId));
                slot.clearActive();
            } else {
                int resId = 18 + slot.tierIndex();
                source = ByteString.fromObject(reader.getObject(resId));
            }
            text.append(source);
        } else {
            text.append(ByteString.fromObject(reader.getObject(16)));
        }

        inputField.threshold = 3000;
        inputField.removeItem(text);
        inputField.restart();
    }

    public final void updateWorker() {
        // buildGraphics creates the titlePanel that later events and resetRound use.
        super.updateWorker();
        sendStatus();

        int sid = isMode(2) ? 28 : 27;
        TextWrapper tw = TextWrapper.fromObject(reader.getObject(4));
        tw.setText(ByteString.fromObject(reader.getObject(sid)));

        buildGraphics();
        setupPanels();

        // Mode 1 plays no sound, and mode 2 also unmutes.
        if (mode2 != 1) {
            SoundController cam = GameApp.current().getCamera();
            cam.playSound(2);
            if (mode2 == 2) {
                cam.muted = false;
            }
        }
    }

    public RoundScreen(int value) {
        roundPanels = new ActionSequence[5];
        mode2 = value;
        pendingAction = -1;
        phase = -1;
    }

    public final void setActive(boolean flag) {
    }

    public final boolean isHandleReady() {
        // Ready only when the parent is ready and the second resource acquired in load is
        // available.
        if (super.isHandleReady()) {
            ResourceLoader cam = GameApp.current().getCamera().sequence;
            if (cam.isSecondReady()) {
                return true;
            }
        }
        return false;
    }

    public final void runController() {
        super.runController();
        startRound();
    }

    public final void setPaused(boolean paused) {
    }

    public final boolean onItemTouched(Widget widget, int key, int type) {
        boolean flag = false;

        // Key 1 carries the bound codes: 1001 from menuPanel, 1005 from resultPanel, 1006 from
        // title and round panels, and 1007 from scorePanel.
        if (1 == key) {
            if (type == 1001) {
                flag = true;
                if (!isMode(2)) {
                    StageState slot = SlotManager.getInstance().activeSlot;
                    titlePanel.stop();
                    // In mode 3, a score above the stored best also shows the timer and starts the
                    // result panel.
                    if (isMode(3) && slot.score > slot.best) {
                        timer.setVisible(true);
                        resultPanel.bind(controller, 1005);
                        resultPanel.stop();
                    }
                    if (hasRounds) {
                        advanceRound();
                    }
                }
            } else if (type == 1007) {
                if (isMode(2)) {
                    setupPanels();
                    resetRound();
                }
                flag = true;
            } else if (type == 1005) {
                flag = true;
                if (isMode(2) || isMode(3)) {
                    timer.setVisible(false);
                }
            } else if (type == 1006) {
                flag = true;
                // After the last round, mode 2 starts the score panel, whose 1007 leads back to
                // resetRound.
                if (roundIndex < roundCount) {
                    advanceRound();
                } else {
                    if (isMode(2)) {
                        scorePanel.stop();
                        scorePanel.bind(controller, 1007);
                    }
                }
            }
        } else if (3 == key) {
            // Acts only on type 1002 in phase 1004. It reveals the result and moves to phase 1006.
            if (type == 1002 && phase == 1004) {
                flag = true;
                titlePanel.stop();
                timer.setVisible(true);
                resultPanel.stop();
                phase = 1006;
            }
        } else if (4 == key) {
            // Either moves phase 1003 to 1004, or in phase 1006 finishes by advancing a round and
            // returning to -1.
            if (type == 1000 && phase == 1003) {
                flag = true;
                menuPanel.stop();
                phase = 1004;
            } else if (type == 1002 && phase == 1006) {
                flag = true;
                advanceRound();
                timer.setVisible(false);
                phase = -1;
            }
        } else if (2 == key) {
            if (type == 1000) {
                flag = true;
                // Mode-2 trace: phase 1003 becomes 1004 and pendingAction becomes 1002, so the
                // next onResize sends type 1002 under key 2, 3 or 4.
                if (isMode(2)) {
                    if (phase == 1003) {
                        menuPanel.stop();
                        phase = 1004;
                    }
                    ByteString name = new ByteString(ByteString.fromObject(reader.getObject(30)));
                    inputField.removeItem(name);
                    inputField.restart();
                    pendingAction = 1002;
                } else {
                    inputField.stop();
                    inputField.restart();
                }
            } else if (type == 1002 && phase == 1004) {
                // This route skips phase 1006. Binding titlePanel with 1006 lets the key-1 branch
                // continue the round chain, and both phase and pendingAction are cleared.
                flag = true;
                titlePanel.bind(controller, 1006);
                titlePanel.stop();
                timer.setVisible(true);
                resultPanel.stop();
                phase = -1;
                pendingAction = -1;
            }
        }

        // Returns true if either this class or the parent handled the event.
        if (!flag) {
            if (!super.onItemTouched(widget, key, type)) {
                return false;
            }
        }
        return true;
    }

    public final void load() {
        super.load();
        SoundController cam = GameApp.current().getCamera();
        cam.sequence.acquireSecond();
    }

    public final void onResize(int a, int b) {
        super.onResize(a, b);
        // Keys 3 and 4 are checked independently, so both can fire in one call.
        if (inputField.isActive()) {
            onItemTouched(inputField, 2, pendingAction);
        } else if (isMode(2)) {
            if (inputField.isNearEdge()) {
                onItemTouched(inputField, 3, pendingAction);
            }
            if (inputField.hasRoomX()) {
                onItemTouched(inputField, 4, pendingAction);
            }
        }
    }
}
