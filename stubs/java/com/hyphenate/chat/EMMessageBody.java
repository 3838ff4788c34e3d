// Stand-in for the Hyphenate chat SDK's EMMessageBody (served SDK needs its native library and cloud).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
