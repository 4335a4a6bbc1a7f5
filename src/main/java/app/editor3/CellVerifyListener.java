package app.editor3;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// Lets only the characters of the field's input mask through
final class CellVerifyListener implements VerifyListener {
  private GridBuilderThread grid;
  private final String verifyRule;

  CellVerifyListener(GridBuilderThread grid, String verifyRule) {
    this.grid = grid;
    this.verifyRule = verifyRule;
  }

  public final void verifyText(VerifyEvent event) {
    RecordEditor.filterInput(event, this.verifyRule);
  }
}
