package app.common;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * 字型登錄: 每種大小只建立一次字型, 供各視窗共用.
 */
public final class FontRegistry {
	// 中文字型 (fontconfig 找不到時由系統代換)
	static final String FACE = "Noto Sans CJK TC";

	private final Hashtable<Integer, Font> fonts = new Hashtable<Integer, Font>();

	public final synchronized Font getFont(int size, int style) {
		// Style is an SWT bit set below 8 (NORMAL 0, BOLD 1, ITALIC 2), so size 14 bold gives key
		// 113 and no two size/style pairs share a key.
		Integer key = Integer.valueOf(size * 8 + style);
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), FACE, size, style);
			fonts.put(key, font);
		}
		return font;
	}

	public final Font getFont(int size) {
		return getFont(size, SWT.NORMAL);
	}

	public final Font getBoldFont(int size) {
		return getFont(size, SWT.BOLD);
	}
}
