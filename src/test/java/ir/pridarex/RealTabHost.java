package ir.pridarex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own Android code under Robolectric: the built-in legacy ShadowTabHost adds each tab's indicator to
 * the TabHost instead of its TabWidget, so the TabWidget stays empty. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/** The same for TabHost.TabSpec, whose built-in shadow keeps the indicator where TabHost's own code does not look. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
