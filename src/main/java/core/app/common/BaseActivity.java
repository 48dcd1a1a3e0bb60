package core.app.common;

import android.app.Activity;
import android.os.Handler;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;

/**
 * Holds the fragment bookkeeping that MainActivity's permission result reads: the fragments'
 * controller, and the fragment that made each pending request, by request index.
 */
public class BaseActivity extends Activity {
    public final FragmentController fragments = FragmentController.createController(
            new FragmentHostCallback<BaseActivity>(this, new Handler(), 0) {
                @Override
                public BaseActivity onGetHost() {
                    return BaseActivity.this;
                }
            });

    public final SparseArrayCompat<String> pendingRequests = new SparseArrayCompat<>();
}
