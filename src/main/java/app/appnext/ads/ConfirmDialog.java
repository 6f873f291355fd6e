/*
 * Shows the dialog_confirm layout and wires its confirm and cancel views to listeners supplied by
 * the caller.
 */
package app.appnext.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fast.charger.lite.R;

/**
 * A message with a confirm and a cancel button; the caller gives what each button does.
 */
public class ConfirmDialog extends Dialog {

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, and onCreate sets it later, so
        // this call sits in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // The listeners are read here, when the dialog is first shown, so they must be set before
        // show. A null listener leaves that view doing nothing, and neither click dismisses the
        // dialog by itself.
        findViewById(R.id.dialog_confirm).setOnClickListener(confirmListener);
        findViewById(R.id.dialog_cancel).setOnClickListener(cancelListener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }
}
