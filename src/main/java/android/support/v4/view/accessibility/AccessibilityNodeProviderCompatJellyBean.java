package android.support.v4.view.accessibility;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

@TargetApi(value=16)
class AccessibilityNodeProviderCompatJellyBean {

    interface a {
        public Object a(int virtualViewId);

        public List<Object> a(String text, int virtualViewId);

        public boolean a(int virtualViewId, int action, Bundle arguments);
    }

    AccessibilityNodeProviderCompatJellyBean() {
    }

    public static Object a(final a bridge) {
        return new AccessibilityNodeProvider(){

            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo)bridge.a(virtualViewId);
            }

            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                return (List<AccessibilityNodeInfo>)(List)bridge.a(text, virtualViewId);
            }

            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return bridge.a(virtualViewId, action, arguments);
            }
        };
    }

}
