package me.jessyan.autosize;

/**
 * Stand-in for AndroidAutoSize's configuration (not served here). Screen adaptation is a layout
 * concern of a device; the app only switches on adaptation of custom fragments, which is kept.
 */
public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean customFragment;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is kept but read nowhere, so nothing is resized.
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        this.customFragment = customFragment;
        return this;
    }
}
