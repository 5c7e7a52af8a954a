/**
 * On selection, applies or releases stage two on the app timers by the component's flag 4, then
 * applies settings preset 1 (flag 4 or 2, index not 13) or preset 0.
 */
public final class ActionFeedback {
	public static void notifySelection(Widget2 component) {
		StateFlags flags = GameApp.current().getTimers();
		if (!component.hasFlag(4)) {
			flags.applyStageTwo();
		} else {
			flags.releaseStageTwo();
		}
		reportTurnResult(component);
	}

	private static void reportTurnResult(Widget2 component) {
		int value = GameApp.current().getRowCount();
		if ((component.hasFlag(4) || component.hasFlag(2)) && component.index != 13) {
			SettingsDefaults.applyPreset(1, value);
		} else {
			SettingsDefaults.applyPreset(0, value);
		}
	}
}
