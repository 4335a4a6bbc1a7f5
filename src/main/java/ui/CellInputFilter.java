/*
 * Restricts what can be typed into a detail-grid cell according to a one-letter format code: 'u'
 * and 'l' change the case of the typed character, and the other codes reject any character outside
 * a fixed allowed set by clearing event.doit.
 */
package ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
		 * 明細框輸入限制（字元遮罩）：依格式字串限制 u、l、i、d、I、D、t、T、s、c。
		 */
		final class CellInputFilter implements VerifyListener {
			/**
			 * Compared with equals, so only an exact single-letter code has an effect; empty or
			 * unknown codes let all input through.
			 */
			private final String format;
			CellInputFilter(CellEditorBuilder parent, String format) {
				this.format = format;
			}
			@Override
			public final void verifyText(VerifyEvent event) {
				// Only single-character inserts are checked: deletions (empty text) and pastes of
				// several characters pass unchanged, so a pasted value can still contain other
				// characters.
				if (event.text.length() != 1)
					return;
				if (format.length() <= 0)
					return;
		        if (format.equals("u")) // 大寫
		           event.text = event.text.toUpperCase();
		        else
		        if (format.equals("l")) // 小寫
		           event.text = event.text.toLowerCase();
		        else
		        if (format.equals("i")) // 正整數
		        {
		           // indexOf on the allowed set returns -1 for a character outside it; with format
		           // 'i', typing 'a' gives -1 and the insert is cancelled, while '7' is kept.
		           if ("0123456789".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("d")) // 正浮點數
		        {
		           if ("0123456789.".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("I")) // 整數
		        {
		           if ("-0123456789".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("D")) // 浮點數
		        {
		           if ("-0123456789.".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("t")) // 時間
		        {
		           if ("0123456789:".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("T")) // 日期 + 時間
		        {
		           if ("0123456789:/ ".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("s")) // 數字與底線
		        {
		           if ("0123456789_".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
		        else
		        if (format.equals("c")) // 數字與斜線
		        {
		           if ("0123456789/".indexOf(event.text) < 0)
		               event.doit = false; // disallow the action
		        }
			}
		}
