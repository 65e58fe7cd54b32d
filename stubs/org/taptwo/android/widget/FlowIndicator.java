// Stand-in for the ViewFlow widget library (not served by any registry): an indicator following a ViewFlow.
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {
	void setViewFlow(ViewFlow viewFlow);

	void onSwitched(View view, int position);
}
