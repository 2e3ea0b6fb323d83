/*
 * Hides the soft keyboard shown for a given field, addressing the input method service by that
 * field's window token.
 */
package smart.cabs;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// Hides the soft keyboard of a field
public class CloseSoftKey {

    public static void close(EditText editText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
