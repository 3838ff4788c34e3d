// Stand-in for android.test.AndroidTestCase (not in android-all 15): a test case holding a Context.
package android.test;

import android.content.Context;

public class AndroidTestCase {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
