/*
 * Restricts or changes characters typed into a detail cell according to a one-letter format code
 * from the column definition. "u" and "l" change the character's case. The other known codes block
 * any character outside their allowed set by setting doit to false. An empty or unknown code lets
 * everything through.
 */
package app.form;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// 输入字符验证监听器
final class CellInputFilter implements VerifyListener { 
    private final String pattern;

    // 構造函數
    CellInputFilter(CellEditorBuilder builder0, String pattern0){
        super();
        this.pattern = pattern0;
    }

    /**
     * Only single-character insertions are checked; a deletion has empty text and a paste usually
     * has several characters, so both return before any format test.
     */
    public final void verifyText(VerifyEvent event0){
        // 一次只處理一個字
        if (event0.text.length() != 1)
            return;

        if (pattern.length() <= 0) {
            return; 
        } else if (pattern.equals("u")) {
            event0.text = event0.text.toUpperCase();
        } else if (pattern.equals("l")) {
            event0.text = event0.text.toLowerCase();
        } else if (pattern.equals("i")) { // 非負整數
            String VALIDATE_CHARS = "0123456789";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("d")) { // 非負實數
            String VALIDATE_CHARS = "0123456789.";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("I")) { // 整數
            String VALIDATE_CHARS = "-0123456789";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("D")) { // 實數
            String VALIDATE_CHARS = "-0123456789.";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("t")) {
            // 封鎖錯误的時间字符輸入
            String VALIDATE_CHARS = "0123456789:";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("T")) {
            // "T" allows digits, colon, slash and space, a wider set than the time-only "t".
            String VALIDATE_CHARS = "0123456789:/ ";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("s")) {
            // 只允許數字與底線
            String VALIDATE_CHARS = "0123456789_";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        } else if (pattern.equals("c")) {
            // 只允許數字與斜線
            String VALIDATE_CHARS = "0123456789/";
            if (VALIDATE_CHARS.indexOf(event0.text) < 0)
                event0.doit = false;
        }
    }

}
