package com.lordabex.horror.skullpro.object;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lordabex.horror.skullpro.service.LockServiceSkull;

public class ViewLockSkull extends FrameLayout {
  private LockServiceSkull lock;


  public ViewLockSkull(Context context) {
    super(context);
    // The cast throws ClassCastException unless the context is the service itself.
    this.lock = ((LockServiceSkull) context);
    // -1 is MATCH_PARENT in both directions, filling the parent.
    this.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
  }

}
