/*
 * Applies one input mask to a Text editor by passing every verify event to
 * BomDemandDialog.applyVerifyMask, which may convert or cancel the inserted text.
 */
package app.table2;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class CellVerifyListener implements VerifyListener
{
	private CellEditorBuilder builder;

	private final String mask;

	CellVerifyListener(CellEditorBuilder cellEditorBuilder, final String mask)
	{
		super();
		this.builder = cellEditorBuilder;
		this.mask = mask;
	}

	public final void verifyText(VerifyEvent e)
	{
		BomDemandDialog.applyVerifyMask(e, mask);
	}
}
