/*
 * Adapts a bridge object into a platform AccessibilityNodeProvider for API level 19, so code that
 * treats node objects as Object can still back a virtual view hierarchy. Every provider method,
 * including findFocus, passes its arguments straight to the bridge and casts the returned Object
 * to the platform type.
 */
package android.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

@TargetApi(value=19)
class AccessibilityNodeProviderCompatKitKat {

    /**
     * Each Object result must be an AccessibilityNodeInfo, and each list element one too, since
     * the provider casts them without conversion.
     */
    interface AccessibilityNodeInfoBridge {
        public Object createAccessibilityNodeInfo(int virtualViewId);

        public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        public Object findFocus(int focus);

        public boolean performAction(int virtualViewId, int action, Bundle arguments);
    }

    AccessibilityNodeProviderCompatKitKat() {
    }

    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        return new AccessibilityNodeProvider(){

            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo)bridge.createAccessibilityNodeInfo(virtualViewId);
            }

            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The raw List cast skips element checks; a wrong element type surfaces only when
                // the list is read.
                return (List<AccessibilityNodeInfo>)(List)bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return bridge.performAction(virtualViewId, action, arguments);
            }

            // The focus argument is passed through unchanged, so the bridge decides which focus
            // kind it means.
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo)bridge.findFocus(focus);
            }
        };
    }

}
