/*
 * Callback for a tab click, receiving the clicked tab's view.
 */
package com.elnemex.huibao.fragment.tabindicator;

import android.view.View;

public interface OnTabClickListener {

    void onClick(View v);
}
