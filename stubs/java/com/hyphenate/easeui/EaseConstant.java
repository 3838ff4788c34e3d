// Stand-in for EaseUI's EaseConstant (not served): the base the app's chat Constant extends.
package com.hyphenate.easeui;

public class EaseConstant {
}
