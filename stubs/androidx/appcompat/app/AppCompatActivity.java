// Stand-in for androidx.appcompat's AppCompatActivity (androidx is not served here): a plain
// Activity with the one AppCompat call the project makes.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Requests a window feature, e.g. Window.FEATURE_NO_TITLE; must come before setContentView.
     */
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
