/*
 * Binds WalletCairkan's SPnominal field to the view with id SPnominal and clears it again on
 * unbind; the one-argument constructor searches the window's decor view.
 */
package valtevik.remocars;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WalletCairkan_ViewBinding implements Unbinder {
  private WalletCairkan target;

  @UiThread
  public WalletCairkan_ViewBinding(WalletCairkan target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalletCairkan_ViewBinding(WalletCairkan target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the view is missing, naming the field in its
    // message.
    target.SPnominal = Utils.findRequiredViewAsType(source, R.id.SPnominal, "field 'SPnominal'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletCairkan target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.SPnominal = null;
  }
}
