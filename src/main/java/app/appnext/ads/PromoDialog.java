/*
 * Shows the promo layout, whose allow button closes the dialog and opens the system usage-access
 * settings in a new task. shouldShow and hasUsageAccess read the usage-stats app op for this app's
 * uid and package. ChargeServiceManager polls the same check to learn when access has been
 * granted.
 */
package app.appnext.ads;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.fast.charger.lite.R;

/**
 * Explains why the optimiser needs usage access and opens the system's usage-access settings.
 */
public class PromoDialog extends Dialog {

    public PromoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promo);
        findViewById(R.id.promo_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the settings screen opens so that it is no longer showing when
                // the user comes back.
                dismiss();
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    public static boolean shouldShow() {
        // True while access is missing, so the dialog stops being offered once access is granted.
        return !hasUsageAccess();
    }

    static boolean hasUsageAccess() {
        Context context = AppContext.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as access. Any other mode, including MODE_DEFAULT, reads as not
        // granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
