/*
 * Connects each annotated view field of WalletTopup to its view in the layout by id, failing if a
 * view is missing or has another type. unbind nulls those fields again and can run only once per
 * binding.
 */
package valtevik.remocars;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WalletTopup_ViewBinding implements Unbinder {
    private WalletTopup target;

    @UiThread
    public WalletTopup_ViewBinding(WalletTopup target) {
        // Uses the window's decor view as the root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WalletTopup_ViewBinding(WalletTopup target, View source) {
        this.target = target;

        // The description string names the field in the exception thrown when the id is absent or
        // the view has the wrong class.
        target.ETnominal = Utils.findRequiredViewAsType(source, R.id.ETnominal, "field 'ETnominal'", TextView.class);
        target.SPtujuan = Utils.findRequiredViewAsType(source, R.id.SPtujuan, "field 'SPtujuan'", Spinner.class);
        target.TVtanggal = Utils.findRequiredViewAsType(source, R.id.TVtanggal, "field 'TVtanggal'", TextView.class);
        target.BTsubmit = Utils.findRequiredViewAsType(source, R.id.BTsubmit, "field 'BTsubmit'", Button.class);
        target.ETbank = Utils.findRequiredViewAsType(source, R.id.ETbank, "field 'ETbank'", EditText.class);
        target.ETrek = Utils.findRequiredViewAsType(source, R.id.ETrek, "field 'ETrek'", EditText.class);
        target.ETusername = Utils.findRequiredViewAsType(source, R.id.ETusername, "field 'ETusername'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WalletTopup target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the views are, so the binding no longer refers to the activity.
        this.target = null;

        target.ETnominal = null;
        target.SPtujuan = null;
        target.TVtanggal = null;
        target.BTsubmit = null;
        target.ETbank = null;
        target.ETrek = null;
        target.ETusername = null;
    }
}
