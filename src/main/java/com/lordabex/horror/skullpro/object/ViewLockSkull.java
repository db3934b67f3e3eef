/*
 * A frame view that fills its parent and keeps a reference to the lock service it is created with.
 */
package com.lordabex.horror.skullpro.object;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lordabex.horror.skullpro.service.LockServiceSkull;

public class ViewLockSkull extends FrameLayout {
  private LockServiceSkull lock;


  public ViewLockSkull(Context context) {
    super(context);
    // The context passed in must be the lock service itself, since any other context makes this
    // cast throw ClassCastException.
    this.lock = ((LockServiceSkull) context);
    this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

}
