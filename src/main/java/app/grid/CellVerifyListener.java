package app.grid;

/**
 * Restricts the text typed into a cell according to its pattern.
 */
final class CellVerifyListener implements org.eclipse.swt.events.VerifyListener {
    private EditorHolder state;
    private final String pattern;

    CellVerifyListener(EditorHolder holder, String pattern) {
        this.state = holder;
        this.pattern = pattern;
    }

    /**
     * Every edit of the cell is handed to restrictInput with the pattern fixed at construction.
     */
    @Override
    public final void verifyText(org.eclipse.swt.events.VerifyEvent verEvt) {
        DataEntryWindow window = state.window;
        window.restrictInput(verEvt, pattern);
    }
}
