/**
 * Builds the application's shared services in a single init call and registers nine preset blocks.
 * init constructs each service, binds the component factory to the event sink and node list, gets
 * the view slots and block array from ActorArrays and BlockRegistry, and fills the blocks before
 * creating the purchase catalog.
 */
public final class Bootstrap
{
    public EventSink eventSink;
    public EventDispatcher eventDispatcher;
    public ComponentFactory componentFactory;
    public FrameStats frameStats;
    public Settings settings;
    public SettingsToggle settingsToggle;
    public KeySlots keySlots;
    public SlotBank slotBank;
    public SlotManager slotManager;
    public GameController gameController;
    public Focus gameMap;
    public NodeList nodeList;
    public SoundController soundController;
    public StartupSequence startupSequence;
    /**
     * Read from SettingsDefaults.getVersion during init.
     */
    public int version;
    public StateFlags stateFlags;
    public LevelTable levelTable;
    public Hud hud;
    /**
     * Created by BlockRegistry.createBlockArray and filled by setupBlocks through
     * BlockRegistry.storeBlock.
     */
    public Block blocks[];
    public GameView views[];
    public PurchaseCatalog purchaseCatalog;

    /**
     * Order matters: bind needs eventSink and nodeList, and setupBlocks needs the blocks array.
     * The GameSession (Statistics) is registered in the context, not kept here.
     */
    public final void init()
    {
        levelTable = new LevelTable();
        soundController = new SoundController();
        settings = new Settings();
        frameStats = new FrameStats();
        GameSession.getInstance();
        keySlots = new KeySlots();
        settingsToggle = new SettingsToggle();
        gameMap = new Focus();
        startupSequence = new StartupSequence();
        gameController = new GameController();
        version = SettingsDefaults.getVersion();
        eventDispatcher = new EventDispatcher();
        stateFlags = new StateFlags();
        eventSink = new EventSink();
        nodeList = LinkedQueues.newQueue();
        componentFactory = new ComponentFactory();
        slotBank = new SlotBank();
        componentFactory.bind(eventSink, nodeList);
        slotManager = new SlotManager();
        views = ActorArrays.createSlots();
        blocks = BlockRegistry.createBlockArray();
        hud = new Hud();
        setupBlocks();
        purchaseCatalog = new PurchaseCatalog();
    }

    /**
     * Each block gets a fresh four-value array and a count of 4, so load copies all four values;
     * the first load argument becomes width and the last becomes height.
     */
    private void setupBlocks()
    {
        int[] blockData0 = new int[4];
        blockData0[0] = 9;
        blockData0[1] = 9;
        blockData0[2] = 9;
        blockData0[3] = 9;
        Block block0 = new ToggleScreen();

        // Width 1, height 1, four values of 9.
        block0.load(1, blockData0, 4, 1);
        BlockRegistry.storeBlock(block0, blocks);

        int[] blockData1 = new int[4];
        blockData1[0] = 8;
        blockData1[1] = 8;
        blockData1[2] = 8;
        blockData1[3] = 7;
        Block block1 = new PauseScene();
        // Width 2, height 0; the last value is 7 where the first three are 8.
        block1.load(2, blockData1, 4, 0);
        BlockRegistry.storeBlock(block1, blocks);

        // Blocks 2, 3, 6, 7 and 8 share the values 15, 14, 15 and differ in the fourth: 16, 8, 11,
        // 12 and 13.
        int[] blockData2 = new int[4];
        blockData2[0] = 0x0f;
        blockData2[1] = 0x0e;
        blockData2[2] = 0x0f;
        blockData2[3] = 0x10;
        Block block2 = new MenuScreen();
        // Width 4, height 2.
        block2.load(4, blockData2, 4, 2);
        BlockRegistry.storeBlock(block2, blocks);

        int[] blockData3 = new int[4];
        blockData3[0] = 0x0f;
        blockData3[1] = 0x0e;
        blockData3[2] = 0x0f;
        blockData3[3] = 0x08;
        Block block3 = new SoundTrack();
        // Width 6, height 0.
        block3.load(6, blockData3, 4, 0);
        BlockRegistry.storeBlock(block3, blocks);

        int[] blockData4 = new int[4];
        blockData4[0] = 0x10;
        blockData4[1] = 0x10;
        blockData4[2] = 0x10;
        blockData4[3] = 0x10;
        Block block4 = new RestartableTask();
        // Width 12 with all four values 16 (0x10).
        block4.load(12, blockData4, 4, 0);
        BlockRegistry.storeBlock(block4, blocks);

        int[] blockData5 = new int[4];
        blockData5[0] = 0x0b;
        blockData5[1] = 0x0a;
        blockData5[2] = 0x0b;
        blockData5[3] = 0x0a;
        Block block5 = new ScrollingScreen();
        // Width 13 and the only height of 3; the values alternate 11 and 10.
        block5.load(13, blockData5, 4, 3);
        BlockRegistry.storeBlock(block5, blocks);

        int[] blockData6 = new int[4];
        blockData6[0] = 0x0f;
        blockData6[1] = 0x0e;
        blockData6[2] = 0x0f;
        blockData6[3] = 0x0b;
        // Blocks 6, 7 and 8 are all StatSlider with height 1, differing only in width 14, 15, 16
        // and fourth value 11, 12, 13.
        Block block6 = new StatSlider();
        block6.load(14, blockData6, 4, 1);
        BlockRegistry.storeBlock(block6, blocks);

        int[] blockData7 = new int[4];
        blockData7[0] = 0x0f;
        blockData7[1] = 0x0e;
        blockData7[2] = 0x0f;
        blockData7[3] = 0x0c;
        Block block7 = new StatSlider();
        block7.load(15, blockData7, 4, 1);
        BlockRegistry.storeBlock(block7, blocks);

        int[] blockData8 = new int[4];
        blockData8[0] = 0x0f;
        blockData8[1] = 0x0e;
        blockData8[2] = 0x0f;
        blockData8[3] = 0x0d;
        Block block8 = new StatSlider();
        block8.load(16, blockData8, 4, 1);
        BlockRegistry.storeBlock(block8, blocks);

    }
}
